/*
 * Checks the app's checkout receiver and the payment SDK's wallet dialogs under Robolectric. The
 * receiver test sends the before-submit broadcast to CheckoutBroadcastReceiver. It expects
 * CheckoutActivity to start with the payment-method-selected action and the same brand and
 * checkout id. The dialog tests show each wallet dialog with an environment and a wallet in its
 * arguments and check the wallet fragment nested in it. They then press pay or cancel and read
 * back what the Listener recorded. Every show or click is followed by idling the main looper,
 * because broadcasts and fragment transactions only run when it does.
 */
package com.solvovel.ladycare;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.fragment.SupportWalletFragment;
import com.google.android.gms.wallet.fragment.WalletFragment;
import com.zentero.mobile.connect.checkout.dialog.AndroidPayDialogFragment;
import com.zentero.mobile.connect.checkout.dialog.AndroidPaySupportDialogFragment;
import com.zentero.mobile.connect.checkout.dialog.CheckoutActivity;
import com.zentero.mobile.connect.checkout.dialog.d;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The payment SDK's checkout receiver and wallet dialogs. */
public class PaymentSdkTest extends AppTest {
    /**
     * Prefix of every action and extra name the SDK uses; each name is built by appending to it.
     */
    static final String SDK = "com.zentero.mobile.connect.checkout.";

    @Test
    public void receiverHandsBrandAndCheckoutIdToCheckoutActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // the SDK broadcasts the pick to the receiver the checkout was started with
        app.sendBroadcast(new Intent(SDK + "ACTION_ON_BEFORE_SUBMIT")
                .setComponent(new ComponentName("com.solvovel.ladycare", CheckoutBroadcastReceiver.class.getCanonicalName()))
                .putExtra(SDK + "EXTRA_PAYMENT_BRAND", "VISA").putExtra(SDK + "EXTRA_CHECKOUT_ID", "c0ffee"));
        // Delivers the broadcast; the activity the receiver started is then read from the
        // application's shadow.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(SDK + "ACTION_PAYMENT_METHOD_SELECTED", started.getAction());
        assertEquals("VISA", started.getStringExtra(SDK + "EXTRA_PAYMENT_BRAND"));
        assertEquals("c0ffee", started.getStringExtra(SDK + "EXTRA_CHECKOUT_ID"));
    }

    /** Records the listener calls: the wallet for pay, "cancel" for cancel. */
    static class Listener implements d {
        /**
         * Keeps calls in the order they came, so a pay followed by a cancel gives the wallet, then
         * cancel.
         */
        final List<Object> calls = new ArrayList<>();

        public void a(MaskedWallet maskedWallet) {
            calls.add(maskedWallet);
        }

        public void a() {
            calls.add("cancel");
        }
    }

    /**
     * Environment 3 and the wallet go under the SDK's dialog keys; the nested fragment must show
     * the same 3 under its own environment key.
     */
    static Bundle args(MaskedWallet wallet) {
        Bundle args = new Bundle();
        args.putInt(SDK + "dialog.EXTRA_ENVIRONMENT", 3);
        args.putParcelable(SDK + "dialog.EXTRA_MASKED_WALLET", wallet);
        return args;
    }

    /**
     * Shows a platform-fragment wallet dialog and idles so the transaction commits and the dialog
     * exists before its buttons are looked up.
     */
    AndroidPayDialogFragment show(Activity host, MaskedWallet wallet, Listener listener) {
        AndroidPayDialogFragment dialog = new AndroidPayDialogFragment();
        dialog.setArguments(args(wallet));
        dialog.setListener(listener);
        dialog.show(host.getFragmentManager(), "pay");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void walletDialogPaysCancelsOrCloses() {
        Activity host = Robolectric.setupActivity(Activity.class);
        MaskedWallet wallet = new MaskedWallet();
        Listener listener = new Listener();
        AndroidPayDialogFragment dialog = show(host, wallet, listener);
        WalletFragment shown = (WalletFragment) dialog.getChildFragmentManager()
                .findFragmentById(com.zentero.mobile.connect.R.id.container);
        assertEquals(3, shown.getArguments().getInt("environment"));
        dialog.getDialog().findViewById(com.zentero.mobile.connect.R.id.pay_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pay dismisses the dialog, so a new one is shown for the cancel step.
        assertFalse(dialog.isAdded());
        dialog = show(host, wallet, listener);
        dialog.getDialog().findViewById(com.zentero.mobile.connect.R.id.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, listener.calls.size());
        // assertSame requires the very wallet given in the arguments to reach the listener.
        assertSame(wallet, listener.calls.get(0));
        assertEquals("cancel", listener.calls.get(1));
        // With no wallet, the dialog removes itself once the looper runs.
        assertFalse(show(host, null, listener).isAdded());
    }

    @Test
    public void supportWalletDialogPaysOrCloses() {
        // The same flow with the support-library dialog, which needs a FragmentActivity's support
        // fragment manager.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        MaskedWallet wallet = new MaskedWallet();
        Listener listener = new Listener();
        AndroidPaySupportDialogFragment dialog = new AndroidPaySupportDialogFragment();
        dialog.setArguments(args(wallet));
        dialog.setListener(listener);
        dialog.show(host.getSupportFragmentManager(), "pay");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getChildFragmentManager().findFragmentById(com.zentero.mobile.connect.R.id.container)
                instanceof SupportWalletFragment);
        dialog.getDialog().findViewById(com.zentero.mobile.connect.R.id.pay_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertSame(wallet, listener.calls.get(0));
        // A dialog with no arguments and no listener also removes itself.
        dialog = new AndroidPaySupportDialogFragment();
        dialog.show(host.getSupportFragmentManager(), "empty");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }
}
