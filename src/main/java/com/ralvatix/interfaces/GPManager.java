/*
 * Game-facing actions. login picks an account source by platform type and starts it, logout clears
 * the session, and the other methods forward banners, support, terms and push consent to the
 * platform API or support classes. Results are not returned here; they arrive later through
 * RALVATIX's main listener.
 */
package com.ralvatix.interfaces;

import android.app.Activity;

import com.ralvatix.authentication.GPFacebook;
import com.ralvatix.authentication.GPGooglePlay;
import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.promotion.GPPromotion;
import com.ralvatix.support.GPSupport;

public class GPManager {
    /**
     * Login types are RALVATIX's platform types. Returns -1 for an unknown type, 0 once the login
     * has started; its result comes through the main listener.
     */
    public static int login(int loginType) {
        GPLog.pushLog("[GPManager] login - loginType : " + loginType + " isLoginLink : " + RALVATIX.isLoginLink);
        // Accepts 1000 (device login), 0 (Facebook), and 1 or 1001 (Google sign-in). Any other
        // type returns -1 with no callback.
        if (loginType != 1000 && loginType != 0 && loginType != 1 && loginType != 1001) return -1;

        // For a link login the current user and platform name are saved first, because the server
        // reply overwrites the user.
        if (RALVATIX.isLoginLink) {
            RALVATIX.userInfoBefore = RALVATIX.getUser().copy();
            RALVATIX.oldPlatformName = RALVATIX.getPlatformName();
        }
        Activity activity = (Activity) RALVATIX.getContext();
        if (loginType == 1000) {
            // Device login uses provider "1" with the advertising id as the account id.
            GPPlatformAPI.login("1", RALVATIX.getDevice().advertisingId);
        } else if (loginType == 0) {
            GPFacebook.login(activity);
        } else {
            // Type 1 signs in under provider "5" and type 1001 under "4". The instance is kept so
            // that logout can sign it out.
            RALVATIX.mGooglePlay = new GPGooglePlay(loginType == 1 ? "5" : "4");
            RALVATIX.mGooglePlay.signIn(activity);
        }
        return 0;
    }

    public static boolean logout() {
        GPUser user = RALVATIX.getUser();
        // A null or empty token means there is no session: the game gets didFailedLogout and
        // nothing is signed out.
        if (user.accessTokenPlatform == null || user.accessTokenPlatform.length() <= 0) {
            GPLog.pushLog("[GPManager] logout - not logged in.");
            RALVATIX.getMainListener().didFailedLogout();
            return false;
        }
        // Social sign-outs run before the token and its cached copy are cleared.
        logoutForSocical();
        user.accessTokenPlatform = "";
        GPUtil.setCacheDataString("accesstoken", "");
        RALVATIX.getMainListener().didFinishedLogout();
        return true;
    }

    public static void logoutForSocical() {
        GPFacebook.logout();
        if (RALVATIX.mGooglePlay != null) RALVATIX.mGooglePlay.signOut();
    }

    public static void showBanner(String name) {
        GPPlatformAPI.getBanner(name, new RALVATIX.GPCommonResopnseMessageListener() {
            @Override
            public void didReceivedResponse(String code, String url) {
                // The banner is shown only on code "0", but didFinishedBanner receives the code in
                // every case, for example "-1" when the server is unreachable.
                if (code.equals("0")) GPPromotion.showBanner(url);
                RALVATIX.getMainListener().didFinishedBanner(code);
            }
        });
    }

    public static void showSupportView() {
        GPSupport.showSupportView();
    }

    public static void showAgreementView() {
        GPSupport.showAgreementView();
    }

    public static void agreePushNotification(boolean isAgreed) {
        // The choice is cached locally before the server call, so it stays even if that call
        // fails.
        GPUtil.setCacheDataBool("agreepush", isAgreed);
        GPPlatformAPI.agreePush("push", isAgreed);
    }

    public static void agreeNightPushNotification(boolean isAgreed) {
        GPUtil.setCacheDataBool("agreenightpush", isAgreed);
        GPPlatformAPI.agreePush("nightpush", isAgreed);
    }
}
