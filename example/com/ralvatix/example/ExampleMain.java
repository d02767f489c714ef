package com.ralvatix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.SkuDetails;
import com.ralvatix.R;
import com.ralvatix.core.GPDevice;
import com.ralvatix.core.GPUser;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.AgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import server.PlatformServer;

/**
 * Runs the example under Robolectric (README: mvn test -Dtest=ExampleMain): the platform server
 * stand-in up, ExampleActivity started as the game's activity, then the calls a game's script
 * makes, each followed by what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {
    /**
     * Runs the main looper until condition holds, for 10 seconds at most.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; LockSupport.parkNanos(10000000)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /**
     * Starts the server and the game's activity as a new process would, and waits for the server
     * info and the advertising id.
     */
    public static ExampleActivity start() throws Exception {
        PlatformServer.start();
        RALVATIX.setDeviceInfo(new GPDevice());
        GPUser user = RALVATIX.getUser();
        user.userKey = user.provider = user.cachedProvider = user.accessTokenPlatform = "";
        RALVATIX.setPlatformType(-1);
        RALVATIX.mGooglePlay = null;
        RALVATIX.isShowAgreemnet = false;
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        waitFor(() -> RALVATIX.isGetServerInfo && RALVATIX.getDevice().advertisingId != null);
        return activity;
    }

    private static void step(ExampleActivity activity, String call, Runnable runnable) {
        System.out.println("> " + call);
        int count = activity.calls.size();
        runnable.run();
        waitFor(() -> activity.calls.size() > count);
    }

    @Test
    public void run() throws Exception {
        ExampleActivity activity = start();
        System.out.println("platform : " + RALVATIX.getPlatformBaseUrl() + " support : " + RALVATIX.getSupportBaseUrl() + " coupon : " + RALVATIX.getCouponBaseUrl());
        step(activity, "Login(1000)", () -> RALVATIX.Login(1000));
        System.out.println("getPlatformName : " + RALVATIX.getPlatformName() + ", user : " + RALVATIX.getUser());
        step(activity, "GetAccountLinkStatus()", RALVATIX::GetAccountLinkStatus);
        PlatformServer.allowedBuilds.add("100");
        step(activity, "CheckAppPermission(\"100\")", () -> RALVATIX.CheckAppPermission("100"));
        step(activity, "ShowAgreementView(), agreed on its screen", () -> {
            RALVATIX.ShowAgreementView();
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Activity terms = Robolectric.buildActivity(AgreementActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            ((CheckBox) terms.findViewById(R.id.agree_terms)).setChecked(true);
            terms.findViewById(R.id.agree).performClick();
        });
        step(activity, "AgreePushNotification(true)", () -> RALVATIX.AgreePushNotification(true));
        IabHelper.catalog.put("gem_100", new SkuDetails("gem_100", "₩1,200", "KRW"));
        step(activity, "GetAllProducts(\"gem_100\")", () -> RALVATIX.GetAllProducts("gem_100"));
        step(activity, "PurchaseItem(\"gem_100\"), bought on the store's screen", () -> {
            RALVATIX.PurchaseItem("gem_100");
            activity.onActivityResult(RALVATIX.REQUEST_PURCHASE_IAP, Activity.RESULT_OK, new Intent()
                    .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem_100\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"token-1\"}"));
        });
        step(activity, "ShowBanner(\"none\")", () -> RALVATIX.ShowBanner("none"));
        RALVATIX.SendLocalPushNotification(7, "Your energy is full.");
        System.out.println("notification 7 : " + shadowOf(activity.getSystemService(android.app.NotificationManager.class)).getNotification(7));
        step(activity, "Logout()", RALVATIX::Logout);
    }
}
