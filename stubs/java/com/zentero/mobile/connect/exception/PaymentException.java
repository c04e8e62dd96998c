// Stand-in for the payment SDK (billing, not served by any registry): the provider could not start.
package com.zentero.mobile.connect.exception;

public class PaymentException extends Exception {
}
