// Stand-in for Google sign-in (Play services), which needs Play services and a Google account on a
// device. The sign-in screen signs in the account that a test or the example puts in signedInAccount.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    public static GoogleSignInAccount signedInAccount = null;

    public static GoogleSignInClient getClient(Context context) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }
}
