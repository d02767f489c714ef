/*
 * Opens a URL in a WebView inside a Dialog built on RALVATIX.getContext(), and nothing is shown
 * while that context is null. ShowWebview chooses a full-screen or dialog theme. showBanner always
 * uses the dialog theme and intercepts every navigation.
 */
package com.ralvatix.promotion;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

public class GPPromotion {
    public static void ShowWebview(String url, boolean isFullScreen) {
        show(url, isFullScreen, false);
    }

    /**
     * A banner page: a link tapped in it goes to didReceivedBannerLink and closes the banner.
     */
    public static void showBanner(String url) {
        show(url, false, true);
    }

    private static void show(String url, boolean isFullScreen, final boolean isBanner) {
        GPLog.pushLog("[GPPromotion] show : " + url + " isFullScreen : " + isFullScreen + " isBanner : " + isBanner);
        Context context = RALVATIX.getContext();
        if (context == null) return;

        final Dialog dialog = new Dialog(context, isFullScreen ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Dialog);
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // For a plain webview, returning false lets the WebView load the link itself. For
                // a banner, returning true cancels that load, because the dialog is dismissed and
                // the link goes to the listener instead.
                if (isBanner == false) return false;
                dialog.dismiss();
                RALVATIX.getMainListener().didReceivedBannerLink(link);
                return true;
            }
        });
        webView.loadUrl(url);
        dialog.setContentView(webView);
        dialog.show();
    }
}
