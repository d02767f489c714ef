// Stand-in for Google sign-in's client (Play services); see GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /**
     * Gives no Task, unlike Play services.
     */
    public void signOut() {
        GoogleSignIn.signedInAccount = null;
    }
}
