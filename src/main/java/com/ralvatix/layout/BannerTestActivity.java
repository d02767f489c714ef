/*
 * Test screen for showing a banner by name: its button sends the typed text to
 * RALVATIX.ShowBanner. The static showAlert shows a message over whichever instance is open, and
 * does nothing when none is.
 */
package com.ralvatix.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralvatix.R;
import com.ralvatix.interfaces.RALVATIX;

public class BannerTestActivity extends Activity {
    private static BannerTestActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_test);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared only while it still points here, so a newer instance
        // created before this one is destroyed keeps getting alerts.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    public void onShowBanner(View button) {
        RALVATIX.ShowBanner(((EditText) findViewById(R.id.banner_name)).getText().toString());
    }

    public static void showAlert(String message) {
        if (instance == null) return;
        new AlertDialog.Builder(instance).setMessage(message).setPositiveButton("확인", null).show();
    }
}
