/*
 * Support page in a WebView that loads the support base URL with the user's platform access token
 * as the token query parameter; onDestroy clears RALVATIX.isShowActivity.
 */
package com.ralvatix.layout;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvatix.R;
import com.ralvatix.interfaces.RALVATIX;

public class SupportActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        WebView webView = findViewById(R.id.webview);
        // A plain WebViewClient keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(String.format("%s?token=%s", RALVATIX.getSupportBaseUrl(), RALVATIX.getUser().accessTokenPlatform));
    }

    @Override
    protected void onDestroy() {
        RALVATIX.isShowActivity = false;
        super.onDestroy();
    }
}
