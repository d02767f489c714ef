/*
 * Login choice screen: each button's tag holds a platform type number, which is parsed and passed
 * to RALVATIX.Login after the screen closes; a tag that is not numeric throws
 * NumberFormatException.
 */
package com.ralvatix.layout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ralvatix.R;
import com.ralvatix.interfaces.RALVATIX;

public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    public void onLogin(View button) {
        finish();
        RALVATIX.Login(Integer.parseInt((String) button.getTag()));
    }
}
