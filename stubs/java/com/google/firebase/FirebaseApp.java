// Stand-in for the push service's client library (not served by any registry): app setup, keeps the
// application context the instance id needs.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static Context context;

    public static void initializeApp(Context context) {
        FirebaseApp.context = context.getApplicationContext();
    }
}
