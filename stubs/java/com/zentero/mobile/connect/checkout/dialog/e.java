// Stand-in for the payment SDK (billing, not served by any registry): makes the wallet fragment the
// wallet dialogs show.
package com.zentero.mobile.connect.checkout.dialog;

import android.os.Bundle;

import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.fragment.SupportWalletFragment;
import com.google.android.gms.wallet.fragment.WalletFragment;

public class e {
    public static WalletFragment a(int environment, MaskedWallet maskedWallet) {
        WalletFragment fragment = new WalletFragment();
        fragment.setArguments(args(environment, maskedWallet));
        return fragment;
    }

    public static SupportWalletFragment b(int environment, MaskedWallet maskedWallet) {
        SupportWalletFragment fragment = new SupportWalletFragment();
        fragment.setArguments(args(environment, maskedWallet));
        return fragment;
    }

    private static Bundle args(int environment, MaskedWallet maskedWallet) {
        Bundle args = new Bundle();
        args.putInt("environment", environment);
        args.putParcelable("maskedWallet", maskedWallet);
        return args;
    }
}
