// Stand-in for the payment SDK (billing, not served by any registry): a failed checkout's error.
package com.zentero.mobile.connect.exception;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentError implements Parcelable {
    public static final Creator<PaymentError> CREATOR = new Creator<PaymentError>() {
        public PaymentError createFromParcel(Parcel in) {
            return new PaymentError(in.readString());
        }

        public PaymentError[] newArray(int size) {
            return new PaymentError[size];
        }
    };

    private final String errorMessage;

    public PaymentError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(errorMessage);
    }
}
