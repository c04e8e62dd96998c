/*
 * When Firebase refreshes the instance ID token, the token is fetched and the app's current
 * activity is told through petertoken(1). Any failure, including a missing current activity, is
 * reported through Functions.error.
 */
package com.solvovel.ladycare;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class PushNotiInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        FirebaseInstanceId.getInstance().getToken();
        try {
            ((LadyCareApp) getApplicationContext()).getCurrentActivity().petertoken(1);
        } catch (Exception e) {
            Functions.error(getApplicationContext(), "InstanceID", "43", e.getMessage());
        }
    }
}
