// Stand-in for the payment SDK (billing, not served by any registry): what the checkout screen is
// started with.
package com.zentero.mobile.connect.checkout.meta;

import java.io.Serializable;
import java.util.Set;

public class CheckoutSettings implements Serializable {
    private final String checkoutId;
    private final Set<String> paymentBrands;
    private boolean webViewEnabledFor3DSecure;

    public CheckoutSettings(String checkoutId, Set<String> paymentBrands) {
        this.checkoutId = checkoutId;
        this.paymentBrands = paymentBrands;
    }

    public void setWebViewEnabledFor3DSecure(boolean enabled) {
        webViewEnabledFor3DSecure = enabled;
    }
}
