/*
 * Writes SDK messages to the Android debug log under RALVATIX.TAG.
 */
package com.ralvatix.interfaces;

import android.util.Log;

public class GPLog {
    public static void pushLog(String log) {
        Log.d(RALVATIX.TAG, log);
    }
}
