// Stand-in for the payment SDK (billing, not served by any registry): the payment service's binder.
package com.zentero.mobile.connect.service;

import com.zentero.mobile.connect.exception.PaymentException;
import com.zentero.mobile.connect.provider.Connect;

public interface IProviderBinder {
    void initializeProvider(Connect.ProviderMode mode) throws PaymentException;
}
