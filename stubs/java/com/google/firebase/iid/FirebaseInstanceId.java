// Stand-in for the push service's client library (not served by any registry): the install's token,
// made once and kept in the app's preferences.
package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** null while the app is not initialized */
    public synchronized String getToken() {
        if (FirebaseApp.context == null) return null;
        SharedPreferences prefs = FirebaseApp.context.getSharedPreferences("instance_id", 0);
        if (!prefs.contains("token")) prefs.edit().putString("token", UUID.randomUUID().toString()).commit();
        return prefs.getString("token", null);
    }
}
