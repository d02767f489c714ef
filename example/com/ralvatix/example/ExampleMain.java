/*
 * Drives the SDK as a game would, under Robolectric. start brings up PlatformServer, resets
 * RALVATIX's shared user, platform type and sign-in state, builds ExampleActivity through its
 * whole startup, then waits for initialization. run then calls the SDK one step at a time, and
 * step runs a call and waits for the first callback that arrives after it. SDK answers are posted
 * to the main looper, so waitFor must idle that looper or no callback would ever run.
 */
package com.ralvatix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.SkuDetails;
import com.ralvatix.core.GPDevice;
import com.ralvatix.core.GPUser;
import com.ralvatix.interfaces.RALVATIX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import server.PlatformServer;

/**
 * The example (mvn test -Dtest=ExampleMain): the game's activity, then a game script's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {
    /**
     * Runs the main looper until condition holds, for 10 seconds at most.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        // Polls every 10 ms (parkNanos of 10,000,000 ns) for up to 10,000 ms. Each pass first runs
        // the tasks posted to the main looper, then tests the condition.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; LockSupport.parkNanos(10000000)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
        }
        // Reached only when the 10 seconds pass without the condition holding.
        return false;
    }

    public static ExampleActivity start() throws Exception {
        PlatformServer.start();
        RALVATIX.setDeviceInfo(new GPDevice());
        GPUser user = RALVATIX.getUser();
        // An empty token makes the session look logged out, so the later Logout step succeeds only
        // if Login has set a new token.
        user.userKey = user.provider = user.cachedProvider = user.accessTokenPlatform = "";
        RALVATIX.setPlatformType(-1);
        RALVATIX.mGooglePlay = null;
        RALVATIX.isShowAgreemnet = false;
        // setup() runs create, start and resume, so onCreate's initSDK call happens here.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Login(1000) sends the advertisingId as the account id, so it must be set before the
        // script runs.
        waitFor(() -> RALVATIX.isGetServerInfo && RALVATIX.getDevice().advertisingId != null);
        return activity;
    }

    public static String step(ExampleActivity activity, String call, Runnable runnable) {
        System.out.println("> " + call);
        // The size taken before the call marks where the call's answer will appear. For example,
        // with 2 recorded calls the answer is calls.get(2), or null if none arrives within 10
        // seconds.
        int count = activity.calls.size();
        runnable.run();
        return waitFor(() -> activity.calls.size() > count) ? activity.calls.get(count) : null;
    }

    @Test
    public void run() throws Exception {
        ExampleActivity activity = start();
        System.out.println("getPlatformBaseUrl : " + RALVATIX.getPlatformBaseUrl());
        step(activity, "Login(1000)", () -> RALVATIX.Login(1000));
        System.out.println("getPlatformName : " + RALVATIX.getPlatformName() + ", user : " + RALVATIX.getUser());
        PlatformServer.allowedBuilds.add("100");
        step(activity, "CheckAppPermission(\"100\")", () -> RALVATIX.CheckAppPermission("100"));
        IabHelper.catalog.put("gem_100", new SkuDetails("gem_100", "₩1,200", "KRW"));
        step(activity, "GetAllProducts(\"gem_100\")", () -> RALVATIX.GetAllProducts("gem_100"));
        step(activity, "PurchaseItem(\"gem_100\"), bought on the store's screen", () -> {
            RALVATIX.PurchaseItem("gem_100");
            // The store's answer is fed straight to RALVATIX.onActivityResult with the purchase
            // request code and the purchase JSON. The step's answer is then the billing callback
            // that follows.
            RALVATIX.onActivityResult(RALVATIX.REQUEST_PURCHASE_IAP, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem_100\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"token-1\"}"));
        });
        step(activity, "Logout()", RALVATIX::Logout);
    }
}
