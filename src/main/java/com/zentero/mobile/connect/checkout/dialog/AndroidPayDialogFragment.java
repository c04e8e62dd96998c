/*
 * Non-cancelable dialog, built on the framework fragment API, that hosts a Google Wallet fragment
 * for a masked wallet read from the arguments. onCreate picks a dialog theme and reads the
 * environment and wallet, and it dismisses the dialog if no wallet is present. onViewCreated
 * builds the wallet fragment from them and wires the pay and cancel buttons. A click on either
 * button is passed to the listener, if one is set, and always dismisses the dialog.
 */
package com.zentero.mobile.connect.checkout.dialog;

import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.fragment.WalletFragment;
import com.zentero.mobile.connect.R;

/**
 * A dialog that displays the Android Pay {@link com.google.android.gms.wallet.fragment.WalletFragment}.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class AndroidPayDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Read with Bundle.getInt, so it is 0 when the argument is missing.
     */
    private int environment;
    /**
     * Must be non-null for the dialog to stay open; it is passed both to the wallet fragment and
     * to the pay callback.
     */
    private MaskedWallet maskedWallet;
    /**
     * Set through setListener; while it is null, clicks only dismiss the dialog.
     */
    private d listener;

    private void applyDialogTheme() {
        int themeResId;
        // Lollipop and later use the Material light dialog theme, and older versions use Holo.
        // Both have no title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            themeResId = android.R.style.Theme_Material_Light_Dialog;
        } else {
            themeResId = android.R.style.Theme_Holo_Light_Dialog;
        }
        setStyle(STYLE_NO_TITLE, themeResId);
    }

    private void showWalletFragment(final MaskedWallet maskedWallet) {
        WalletFragment walletFragment = e.a(environment, maskedWallet);
        // The fragment goes into R.id.container through the child fragment manager, which is why
        // the class requires API 17.
        getChildFragmentManager().beginTransaction().replace(R.id.container, walletFragment).commit();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            int viewId = v.getId();
            // Pay sends the masked wallet to the listener and cancel calls its no-argument method.
            // Any other view just dismisses.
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
        // Set before the theme so that back presses and outside touches cannot close the dialog
        // without going through onClick.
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
        // The wallet fragment must be added before the buttons become usable, and it relies on the
        // fields that onCreate filled.
        showWalletFragment(maskedWallet);

        view.findViewById(R.id.pay_button).setOnClickListener(this);
        view.findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    public void setListener(d listener) {
        this.listener = listener;
    }
}
