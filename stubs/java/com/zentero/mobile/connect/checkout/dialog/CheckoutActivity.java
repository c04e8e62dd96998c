// Stand-in for the payment SDK (billing, not served by any registry): the checkout screen. It charges
// nothing: it answers 100 (submitted) with the intent it got, and the payment service's status says
// whether anything was paid.
package com.zentero.mobile.connect.checkout.dialog;

import android.app.Activity;
import android.os.Bundle;

public class CheckoutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(100, getIntent());
        finish();
    }
}
