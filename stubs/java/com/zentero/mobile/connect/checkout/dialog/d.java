// Stand-in for the payment SDK (billing, not served by any registry): listener of the wallet dialogs.
package com.zentero.mobile.connect.checkout.dialog;

import com.google.android.gms.wallet.MaskedWallet;

public interface d {
    /** pay */
    void a(MaskedWallet maskedWallet);

    /** cancel */
    void a();
}
