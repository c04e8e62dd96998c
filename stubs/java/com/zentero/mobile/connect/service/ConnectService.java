// Stand-in for the payment SDK (billing, not served by any registry): the payment service; it only
// keeps the provider mode it is started in.
package com.zentero.mobile.connect.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zentero.mobile.connect.provider.Connect;

public class ConnectService extends Service {
    private Connect.ProviderMode mode;

    private class ProviderBinder extends Binder implements IProviderBinder {
        public void initializeProvider(Connect.ProviderMode mode) {
            ConnectService.this.mode = mode;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ProviderBinder();
    }
}
