/*
 * The logo's timing comes from one Runnable posted on a main-looper Handler, so the close and the
 * listener callback both run on the UI thread once the delay ends.
 */
package com.ralvatix.layout;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ralvatix.R;
import com.ralvatix.interfaces.RALVATIX;

/**
 * Shows the logo for LOGO_TIME milliseconds, then closes and calls didFinishedShowLogo.
 */
public class LogoActivity extends Activity {
    /**
     * This is the delay in milliseconds; the test advances the main looper by two seconds to reach
     * it.
     */
    private static final int LOGO_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                RALVATIX.getMainListener().didFinishedShowLogo();
            }
        }, LOGO_TIME);
    }
}
