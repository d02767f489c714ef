/*
 * Opens the support screen, or gates the terms agreement screen on a cached agreement flag,
 * launching activities from the RALVATIX context. Showing agreement first reads the cache, then
 * either notifies the main listener or fetches term URLs before launching.
 */
package com.ralvatix.support;

import android.content.Context;
import android.content.Intent;

import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.AgreementActivity;
import com.ralvatix.layout.SupportActivity;

public class GPSupport {

    public static String TAG = "GPSupport";
    public static boolean isFirst = false;
    public static boolean isAgreedNightPush = false;

    public static String termUrl1 = "";
    public static String termUrl2 = "";

    public static void showSupportView() {
        Context con = RALVATIX.getContext();
        // Without a context nothing launches and isShowActivity stays unchanged.
        if (con == null) {
            return;
        }

        RALVATIX.isShowActivity = true;
        con.startActivity(new Intent(con, SupportActivity.class));
    }

    public static void showAgreementView() {
        String strAgree = GPUtil.getCacheDataString("agreeterms");
        // Only the cached string "1" counts as agreed; null or any other value marks a first run.
        if (strAgree != null && strAgree.equals("1")) {
            isFirst = false;
        } else {
            isFirst = true;
        }

        if (isFirst == false) {
            RALVATIX.getMainListener().didAgreedTerms();
            return;
        }

        // The agreement screen opens only after the terms URLs request succeeds.
        GPPlatformAPI.getTermsUrls(new RALVATIX.GPCommonListener() {
            @Override
            public void didSuccessed() {
                Context con = RALVATIX.getContext();
                if (con == null) {
                    return;
                }

                RALVATIX.isShowAgreemnet = true;
                con.startActivity(new Intent(con, AgreementActivity.class));
            }

            @Override
            public void didFailed() {

            }
        });
    }
}
