/*
 * Application object that holds one ReceiverActivity reference, set and read through its setter
 * and getter; it starts as null.
 */
package com.solvovel.ladycare;

import android.app.Application;

public class LadyCareApp extends Application {
    private ReceiverActivity mCurrentActivity = null;

    public ReceiverActivity getCurrentActivity() {
        return mCurrentActivity;
    }
    public void setCurrentActivity(ReceiverActivity activity) {
        mCurrentActivity = activity;
    }
}
