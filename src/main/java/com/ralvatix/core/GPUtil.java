/*
 * Shared helpers: typed reads and writes on one SharedPreferences file named RALVATIX.TAG, an
 * alert dialog, and a background advertising-id lookup. Every cache call goes through
 * RALVATIX.getContext(), so a context must be set before any of them run.
 */
package com.ralvatix.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

public class GPUtil {
    private static SharedPreferences getCache() {
        return RALVATIX.getContext().getSharedPreferences(RALVATIX.TAG, Context.MODE_PRIVATE);
    }

    public static String getCacheDataString(String key) {
        // Missing keys read as null for strings, -1 for ints and false for booleans.
        return getCache().getString(key, null);
    }

    public static void setCacheDataString(String key, String value) {
        // apply writes to disk in the background, but the next read already sees the new value.
        getCache().edit().putString(key, value).apply();
    }

    public static int getCacheDataInt(String key) {
        return getCache().getInt(key, -1);
    }

    public static void setCacheDataInt(String key, int value) {
        getCache().edit().putInt(key, value).apply();
    }

    public static boolean getCacheDataBool(String key) {
        return getCache().getBoolean(key, false);
    }

    public static void setCacheDataBool(String key, boolean value) {
        getCache().edit().putBoolean(key, value).apply();
    }

    public static void showAlert(String message) {
        Context context = RALVATIX.getContext();
        // With no context there is no dialog, and the message is dropped.
        if (context == null) return;
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("확인", null).show();
    }

    public static void getAdvertisingId(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the main thread because the lookup blocks. On failure advertisingId
                    // keeps its earlier value, which is null on a new GPDevice.
                    RALVATIX.getDevice().advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    GPLog.pushLog("[GPUtil] getAdvertisingId : " + RALVATIX.getDevice().advertisingId);
                } catch (Exception e) {
                    GPLog.pushLog("[GPUtil] getAdvertisingId failed : " + e);
                }
            }
        }).start();
    }
}
