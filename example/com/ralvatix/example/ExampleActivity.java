/*
 * Acts as the game's host activity. It forwards each lifecycle step to the matching RALVATIX onCR*
 * call and registers itself as the main listener before initSDK, so every SDK callback lands in
 * one of the did* methods. Each callback is recorded in calls and printed, which lets a driver
 * count callbacks to see when an asynchronous step has answered. The static serviceMode and
 * isGoogleStore are read in onCreate, so they must be set before the activity is built.
 */
package com.ralvatix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvatix.interfaces.RALVATIX;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part, in place of the Unity game's activity; prints and keeps each callback.
 */
public class ExampleActivity extends Activity implements RALVATIX.GPMainListener {
    public static final String GAME_KEY = "example-game";
    public static int serviceMode = -1;
    public static boolean isGoogleStore = true;
    /**
     * Grows by one entry per callback, in arrival order. Callers compare its size before and after
     * a call to find the new answer.
     */
    public final List<String> calls = new ArrayList<>();

    private void print(String call) {
        calls.add(call);
        System.out.println("[ExampleActivity] " + call);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set before initSDK so that any callback from initSDK onward already has
        // a receiver.
        RALVATIX.setMainListener(this);
        RALVATIX.initSDK(GAME_KEY, serviceMode, isGoogleStore, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        RALVATIX.onCRStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RALVATIX.onCRResume(this);
    }

    @Override
    protected void onPause() {
        // The SDK hears of pause, stop and destroy before the superclass call, while start and
        // resume reach it after the superclass call.
        RALVATIX.onCRPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        RALVATIX.onCRStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        RALVATIX.onCRDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK sees the result first. The activity's default handling runs only when the SDK
        // returns false for the request.
        if (!RALVATIX.onActivityResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RALVATIX.isAllowedAllPermissions(grantResults);
    }

    /**
     * Each did* method only records its own name and the argument it was given, unchanged, so the
     * recorded text shows exactly what the SDK reported.
     */
    public void didReceivedResponseCode(int code) { print("didReceivedResponseCode " + code); }

    public void didReceivePushUrl(String url) { print("didReceivePushUrl " + url); }

    public void didFinishedGetAllProducts(String products) { print("didFinishedGetAllProducts " + products); }

    public void didFinishedLogin() { print("didFinishedLogin"); }

    public void didFailedLogin(int code) { print("didFailedLogin " + code); }

    public void didFinishedLoginForLink() { print("didFinishedLoginForLink"); }

    public void didFinishedLogout() { print("didFinishedLogout"); }

    public void didFailedLogout() { print("didFailedLogout"); }

    public void didFinishedShowLogo() { print("didFinishedShowLogo"); }

    public void didFinishedGetAccountLinkStatus() { print("didFinishedGetAccountLinkStatus"); }

    public void didFinishedBilling(int code) { print("didFinishedBilling " + code); }

    public void didFinishedBanner(String code) { print("didFinishedBanner " + code); }

    public void didReceivedBannerLink(String url) { print("didReceivedBannerLink " + url); }

    public void didAgreedTerms() { print("didAgreedTerms"); }

    public void didAgreedTermsAndNightPush() { print("didAgreedTermsAndNightPush"); }

    public void didFinishedAgreedPush() { print("didFinishedAgreedPush"); }

    public void didAllowedPermissions() { print("didAllowedPermissions"); }
}
