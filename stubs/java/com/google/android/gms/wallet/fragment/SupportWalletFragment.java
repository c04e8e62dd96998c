// Stand-in for the wallet library (not served by any registry): the wallet's support-library
// fragment; its arguments hold the environment and the masked wallet; it shows nothing.
package com.google.android.gms.wallet.fragment;

import android.support.v4.app.Fragment;

public class SupportWalletFragment extends Fragment {
}
