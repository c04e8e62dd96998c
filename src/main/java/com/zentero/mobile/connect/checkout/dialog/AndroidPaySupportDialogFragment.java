/*
 * Same wallet dialog as the framework version, built on the support library DialogFragment and
 * SupportWalletFragment, so it has no API-level requirement. onCreate reads the environment and
 * masked wallet from the arguments and dismisses the dialog when the wallet is missing.
 * onViewCreated places the wallet fragment and wires the two buttons. Each click reaches the
 * listener when one is set, then dismisses the dialog.
 */
package com.zentero.mobile.connect.checkout.dialog;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.fragment.SupportWalletFragment;
import com.zentero.mobile.connect.R;

/**
 * A dialog that displays the Android Pay {@link com.google.android.gms.wallet.fragment.SupportWalletFragment}.
 */
public class AndroidPaySupportDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Bundle.getInt returns 0 when the environment argument is absent.
     */
    private int environment;
    private MaskedWallet maskedWallet;
    /**
     * Stays null until setListener is called, and in that case button clicks only dismiss the
     * dialog.
     */
    private d listener;

    private void applyDialogTheme() {
        int themeResId;
        // Lollipop and newer use the Material light dialog theme, older releases Holo light. No
        // title is shown either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            themeResId = android.R.style.Theme_Material_Light_Dialog;
        } else {
            themeResId = android.R.style.Theme_Holo_Light_Dialog;
        }
        setStyle(STYLE_NO_TITLE, themeResId);
    }

    private void showWalletFragment(final MaskedWallet maskedWallet) {
        SupportWalletFragment walletFragment = e.b(environment, maskedWallet);
        // The child fragment manager here is the support one, matching the support wallet fragment
        // it inserts into R.id.container.
        getChildFragmentManager().beginTransaction().replace(R.id.container, walletFragment).commit();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            int viewId = v.getId();
            // The pay button hands over the masked wallet and cancel makes the no-argument call.
            // Every click ends in dismiss.
            if (viewId == R.id.pay_button) {
                listener.a(maskedWallet);
            } else if (viewId == R.id.cancel_button) {
                listener.a();
            }
        }
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made non-cancelable so the only ways out are the two buttons.
        setCancelable(false);
        applyDialogTheme();
        if (getArguments() != null) {
            environment = getArguments().getInt("com.zentero.mobile.connect.checkout.dialog.EXTRA_ENVIRONMENT");
            maskedWallet = getArguments().getParcelable("com.zentero.mobile.connect.checkout.dialog.EXTRA_MASKED_WALLET");
        }
        if (maskedWallet == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.android_pay_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreate has read the arguments, so the environment and wallet are already
        // set when the fragment is built.
        showWalletFragment(maskedWallet);

        view.findViewById(R.id.pay_button).setOnClickListener(this);
        view.findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    public void setListener(d listener) {
        this.listener = listener;
    }
}
