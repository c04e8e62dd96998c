/*
 * For each incoming Firebase data message, passes its json_data field to Functions.receiveNoti
 * along with the current time as text. This happens only when a user id is stored; messages
 * without data are ignored.
 */
package com.solvovel.ladycare;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

public class PushNotiRecv extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (Functions.getUserId(this.getApplicationContext()) == null) return;

        if (remoteMessage.getData().size() > 0) {
            Functions.receiveNoti(remoteMessage.getData().get("json_data"), PushNotiRecv.this.getApplicationContext(), "0", new Date().toString());
        }
    }
}
