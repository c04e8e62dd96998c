// Stand-in for the wallet library (not served by any registry): the wallet's fragment; its arguments
// hold the environment and the masked wallet; it shows nothing.
package com.google.android.gms.wallet.fragment;

import android.app.Fragment;

public class WalletFragment extends Fragment {
}
