/*
 * Google sign-in for the platform. signIn opens Google's sign-in screen and marks a sign-in as
 * pending. When the activity starts again, onStartHelper takes the last signed-in account and logs
 * it in to the platform server under the provider given at construction.
 */
package com.ralvatix.authentication;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;

public class GPGooglePlay {
    private static final int REQUEST_GPGS = 9001;
    private String provider;
    /**
     * Set by signIn and cleared once its account has been sent, so only a sign-in started here
     * leads to a platform login.
     */
    private boolean isSigningIn = false;

    public GPGooglePlay(String provider) {
        this.provider = provider;
    }

    public void signIn(Activity activity) {
        isSigningIn = true;
        activity.startActivityForResult(GoogleSignIn.getClient(activity).getSignInIntent(), REQUEST_GPGS);
    }

    public void onStartHelper() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(RALVATIX.getContext());
        GPLog.pushLog("[GPGooglePlay] onStartHelper - account : " + account + " isSigningIn : " + isSigningIn);
        // Without a pending sign-in, an account that is already signed in is not logged in again
        // on each start.
        if (account == null || isSigningIn == false) return;

        isSigningIn = false;
        GPPlatformAPI.login(provider, account.getId());
    }

    public void onStopHelper() {
        GPLog.pushLog("[GPGooglePlay] onStopHelper");
    }

    public void signOut() {
        GoogleSignIn.getClient(RALVATIX.getContext()).signOut();
    }
}
