/*
 * Robolectric tests of RALVATIX outside login and billing: init and cache restore, server URLs by
 * service mode, runtime permissions, and the platform name and type tables. They also cover the
 * agreement, support, webview, coupon and banner screens, push agreement and local push. Screens
 * the SDK starts are built from the intent it started through Robolectric.buildActivity, and
 * dialogs are reached through ShadowDialog.getLatestDialog.
 */
package com.ralvatix;

import static com.ralvatix.example.ExampleMain.start;
import static com.ralvatix.example.ExampleMain.step;
import static com.ralvatix.example.ExampleMain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralvatix.core.GPUtil;
import com.ralvatix.example.ExampleActivity;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.AgreementActivity;
import com.ralvatix.layout.BannerTestActivity;
import com.ralvatix.layout.SupportActivity;
import com.ralvatix.support.GPSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    @Test
    public void initRestoresCacheAndLifeCycleEndsBilling() throws Exception {
        // Cache written to the RALVATIX preferences before start must come back as platform type
        // 1001 (Google Play) and the saved access token.
        RuntimeEnvironment.getApplication().getSharedPreferences("RALVATIX", 0).edit().putInt("platformtype", 1001).putString("accesstoken", "saved").commit();
        ExampleActivity activity = start();
        assertEquals("0.8.9", RALVATIX.getSdkVersion());
        assertTrue(RALVATIX.isUnityBuild);
        assertEquals("Google Play", RALVATIX.getPlatformName());
        assertEquals("saved", RALVATIX.getUser().accessTokenPlatform);
        assertNotNull(RALVATIX.getDevice().advertisingId);
        // A purchase left open when onCRDestroy runs is not completed afterwards: onActivityResult
        // for REQUEST_PURCHASE_IAP then returns false.
        RALVATIX.PurchaseItem("gem");
        RALVATIX.onCRDestroy(activity);
        assertFalse(RALVATIX.onActivityResult(RALVATIX.REQUEST_PURCHASE_IAP, 0, null));
    }

    @Test
    public void serverInfoFollowsServiceMode() throws Exception {
        // These are parallel arrays: service modes -1, 0, 1 and 100 map to the coupon path types
        // alpha-v1, beta-v1, real-v1 and test.
        String[] types = {"alpha-v1", "beta-v1", "real-v1", "test"};
        int[] modes = {-1, 0, 1, 100};
        // Service mode 5 is expected to give an empty platform base URL.
        RALVATIX.setServiceMode(5);
        assertEquals("", RALVATIX.getPlatformBaseUrl());
        for (int i = 0; i < modes.length; i++) {
            ExampleActivity.serviceMode = modes[i];
            start();
            assertEquals("https://apps.example/coupon/" + types[i], RALVATIX.getCouponBaseUrl());
        }
        // serviceMode is static on ExampleActivity, so it is set back to -1 for later tests.
        ExampleActivity.serviceMode = -1;
    }

    @Test
    public void permissions() throws Exception {
        ExampleActivity activity = start();
        Application app = RuntimeEnvironment.getApplication();
        // Storage is granted but CAMERA is not, so checkPermissions returns false and shows an
        // alert; the alert's positive button requests the missing permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(RALVATIX.checkPermissions());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null));
        // A result array holding any value other than 0 (PERMISSION_GRANTED) does not count as all
        // allowed, and the alert is left showing.
        assertFalse(RALVATIX.isAllowedAllPermissions(new int[]{0, 0, -1}));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(RALVATIX.checkPermissions());
        assertTrue(RALVATIX.isAllowedAllPermissions(new int[]{0, 0, 0}));
        RALVATIX.showPermissionAlert();
        assertEquals(3, activity.calls.size());
    }

    @Test
    public void platformNames() {
        // Parallel arrays pair each platform name with its provider code and type, and every
        // lookup is checked in both directions.
        String[] names = {"Guest", "Facebook", "Google Plus", "Google Play"};
        String[] providers = {"1", "3", "5", "4"};
        int[] types = {1000, 0, 1, 1001};
        for (int i = 0; i < types.length; i++) {
            RALVATIX.setPlatformType(types[i]);
            assertEquals(names[i], RALVATIX.getPlatformName());
            assertEquals(names[i], RALVATIX.getPlatformName(providers[i]));
            assertEquals(types[i], RALVATIX.getPlatformType(names[i]));
            assertEquals(types[i], RALVATIX.getPlatformTypeForProvider(providers[i]));
        }
        // Name lookup is case-sensitive, so "guest" gives -1, and provider "2" has no platform.
        assertEquals(-1, RALVATIX.getPlatformType("guest"));
        assertEquals("Not yet logined.", RALVATIX.getPlatformName("2"));
    }

    @Test
    public void agreementView() throws Exception {
        ExampleActivity activity = start();
        RALVATIX.ShowAgreementView();
        // The test waits for the agreement activity, because ShowAgreementView starts it
        // asynchronously.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        AgreementActivity terms = Robolectric.buildActivity(AgreementActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(GPSupport.termUrl2, shadowOf((WebView) terms.findViewById(R.id.term2)).getLastLoadedUrl());
        // Agree with no boxes checked leaves the screen open; with terms and night push checked,
        // it reports didAgreedTermsAndNightPush.
        terms.findViewById(R.id.agree).performClick();
        assertFalse(terms.isFinishing());
        ((CheckBox) terms.findViewById(R.id.agree_terms)).setChecked(true);
        ((CheckBox) terms.findViewById(R.id.agree_night_push)).setChecked(true);
        terms.findViewById(R.id.agree).performClick();
        assertEquals("didAgreedTermsAndNightPush", activity.calls.get(0));
        assertFalse(RALVATIX.isShowAgreemnet);
        // Once agreed, a second ShowAgreementView answers didAgreedTerms at once and starts no
        // screen.
        assertEquals("didAgreedTerms", step(activity, "", RALVATIX::ShowAgreementView));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void agreementViewOpensNothingWithoutServer() throws Exception {
        ExampleActivity activity = start();
        // Service mode 5 leaves the server base URL empty, and the agreement screen never opens.
        RALVATIX.setServiceMode(5);
        RALVATIX.ShowAgreementView();
        assertFalse(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
    }

    @Test
    public void supportView() throws Exception {
        ExampleActivity activity = start();
        RALVATIX.ShowSupportView();
        // isShowActivity is set when the support screen is started, and it is cleared by
        // SupportActivity.onDestroy, reached here through the controller's destroy.
        assertTrue(RALVATIX.isShowActivity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<SupportActivity> support = Robolectric.buildActivity(SupportActivity.class, intent).setup();
        // With no login the token is empty, so the URL ends in ?token=.
        assertEquals("https://apps.example:443/v1.0?token=", shadowOf((WebView) support.get().findViewById(R.id.webview)).getLastLoadedUrl());
        support.pause().stop().destroy();
        assertFalse(RALVATIX.isShowActivity);
    }

    @Test
    public void pushAgreement() throws Exception {
        ExampleActivity activity = start();
        // Push and night-push choices reach the server as "1" and "0", and the push choice is also
        // cached under agreepush.
        assertEquals("didFinishedAgreedPush", step(activity, "", () -> RALVATIX.AgreePushNotification(true)));
        assertEquals("didFinishedAgreedPush", step(activity, "", () -> RALVATIX.AgreeNightPushNotification(false)));
        assertTrue(GPUtil.getCacheDataBool("agreepush"));
        assertEquals("1", PlatformServer.pushChoices.get(":push"));
        assertEquals("0", PlatformServer.pushChoices.get(":nightpush"));
    }

    /**
     * The webview is the first child of the latest dialog's content view, which is where
     * GPPromotion places it.
     */
    private static WebView shownWebView() {
        return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void localPushReopensTheGameWithItsMessage() throws Exception {
        ExampleActivity activity = start();
        RALVATIX.initPush(activity);
        // Keys 3 and 4 become notification ids, and the second call also names the raw sound
        // "bell".
        RALVATIX.SendLocalPushNotification(3, "Energy is full.");
        RALVATIX.SendLocalPushNotification(4, "bell", "Come back!");
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(3);
        assertEquals("Energy is full.", shadowOf(notification).getContentText());
        assertEquals("android.resource://com.ralvatix/raw/bell", shadowOf(manager).getNotification(4).sound.toString());

        // The tap intent is the one saved in the PendingIntent, with a url extra added. Building
        // ExampleActivity from it must put the message into pushAlertMessage and pass the url to
        // didReceivePushUrl.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent().putExtra("url", "https://apps.example/event");
        assertEquals(ExampleActivity.class.getName(), tap.getComponent().getClassName());
        ExampleActivity reopened = Robolectric.buildActivity(ExampleActivity.class, tap).setup().get();
        assertEquals("Energy is full.", RALVATIX.pushAlertMessage);
        assertEquals("didReceivePushUrl https://apps.example/event", reopened.calls.get(0));
    }

    @Test
    public void webviewAndCoupon() throws Exception {
        start();
        RALVATIX.ShowWebview("https://apps.example/notice", false);
        assertEquals("https://apps.example/notice", shadowOf(shownWebView()).getLastLoadedUrl());
        // A webview shown without full screen has no FLAG_FULLSCREEN, while the coupon popup is
        // full screen and loads the coupon URL with the token.
        assertEquals(0, ShadowDialog.getLatestDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RALVATIX.ShowCouponPopup();
        assertEquals("https://apps.example/coupon/alpha-v1?token=", shadowOf(shownWebView()).getLastLoadedUrl());
        assertNotEquals(0, ShadowDialog.getLatestDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Dialog coupon = ShadowDialog.getLatestDialog();
        // With service mode 5, ShowCouponPopup shows no new dialog, so the latest dialog is still
        // the coupon.
        RALVATIX.setServiceMode(5);
        RALVATIX.ShowCouponPopup();
        assertSame(coupon, ShadowDialog.getLatestDialog());
    }

    @Test
    public void bannerReportsItsCodeAndLinks() throws Exception {
        ExampleActivity activity = start();
        PlatformServer.banners.put("event", "https://apps.example/banner/event.html");
        // A known banner name reports code 0 and loads its URL; an unknown name reports 5.
        assertEquals("didFinishedBanner 0", step(activity, "", () -> RALVATIX.ShowBanner("event")));
        WebView banner = shownWebView();
        assertEquals("https://apps.example/banner/event.html", shadowOf(banner).getLastLoadedUrl());
        // Calling the client's shouldOverrideUrlLoading directly acts as a tapped link, which must
        // reach didReceivedBannerLink as the second call.
        shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "https://apps.example/shop");
        assertEquals("didReceivedBannerLink https://apps.example/shop", activity.calls.get(1));
        assertEquals("didFinishedBanner 5", step(activity, "", () -> RALVATIX.ShowBanner("unknown")));
    }

    @Test
    public void bannerTestPopup() throws Exception {
        ExampleActivity activity = start();
        PlatformServer.banners.put("sale", "https://apps.example/banner/sale.html");
        RALVATIX.ShowBannerTestPopup();
        BannerTestActivity popup = Robolectric.buildActivity(BannerTestActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) popup.findViewById(R.id.banner_name)).setText("sale");
        // Typing "sale" and clicking show_banner goes through BannerTestActivity.onShowBanner to
        // ShowBanner, and the alert then appears over the open popup.
        assertEquals("didFinishedBanner 0", step(activity, "", () -> popup.findViewById(R.id.show_banner).performClick()));
        RALVATIX.ShowAlertForBannerTestPopup("Banner shown.");
        assertEquals("Banner shown.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }
}
