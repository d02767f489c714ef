/*
 * Facebook login for the platform. login opens Facebook's read-permission login, and the callback
 * registered in the static block sends a successful account's user id to the platform server as
 * provider "3". On cancel it reports -3 through didFailedLogin.
 */
package com.ralvatix.authentication;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;

import java.util.Arrays;

public class GPFacebook {
    public static CallbackManager callbackManager = CallbackManager.Factory.create();

    static {
        // Registered once, when the class loads, so every later login reports through this same
        // callback.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GPLog.pushLog("[GPFacebook] onSuccess - userId : " + loginResult.getAccessToken().getUserId());
                GPPlatformAPI.login("3", loginResult.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                GPLog.pushLog("[GPFacebook] onCancel");
                RALVATIX.getMainListener().didFailedLogin(-3);
            }
        });
    }

    public static void login(Activity activity) {
        // Asks only for public_profile. The outcome arrives asynchronously at the callback
        // registered above.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    public static void logout() {
        LoginManager.getInstance().logOut();
    }
}
