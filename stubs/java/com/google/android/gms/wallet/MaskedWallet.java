// Stand-in for the wallet library (not served by any registry): the wallet the buyer picked, with
// nothing in it to show.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public class MaskedWallet implements Parcelable {
    public static final Creator<MaskedWallet> CREATOR = new Creator<MaskedWallet>() {
        public MaskedWallet createFromParcel(Parcel in) {
            return new MaskedWallet();
        }

        public MaskedWallet[] newArray(int size) {
            return new MaskedWallet[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    }
}
