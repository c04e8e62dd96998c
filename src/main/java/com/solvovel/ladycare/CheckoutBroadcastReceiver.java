/*
 * Relays a payment-method choice back to the checkout library. onReceive copies the payment brand
 * and checkout id extras from the broadcast into an intent with the payment-method-selected
 * action, then starts the library's CheckoutActivity with it.
 */
package com.solvovel.ladycare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zentero.mobile.connect.checkout.dialog.CheckoutActivity;

public class CheckoutBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    String brand = intent.getStringExtra("com.zentero.mobile.connect.checkout.EXTRA_PAYMENT_BRAND");
    String checkoutId = intent.getStringExtra("com.zentero.mobile.connect.checkout.EXTRA_CHECKOUT_ID");

    Intent callbackIntent = new Intent(context, CheckoutActivity.class);
    callbackIntent.setAction("com.zentero.mobile.connect.checkout.ACTION_PAYMENT_METHOD_SELECTED");
    callbackIntent.putExtra("com.zentero.mobile.connect.checkout.EXTRA_CHECKOUT_ID", checkoutId);
    callbackIntent.putExtra("com.zentero.mobile.connect.checkout.EXTRA_PAYMENT_BRAND", brand);
    // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an Activity, and
    // starting an activity from such a context needs this flag.
    callbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    Log.d("request_reader","receive");

    context.startActivity(callbackIntent);

  }
}
