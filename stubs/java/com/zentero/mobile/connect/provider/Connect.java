// Stand-in for the payment SDK (billing, not served by any registry): payment provider modes.
package com.zentero.mobile.connect.provider;

public class Connect {
    public enum ProviderMode { TEST }
}
