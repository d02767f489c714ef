/*
 * Robolectric tests of RALVATIX login, account linking, logout, popups, app permission and in-app
 * billing. They run on an ExampleActivity from ExampleMain.start, against PlatformServer and the
 * library classes IabHelper, PurchaseClient, AccessToken and GoogleSignIn. Each step is run
 * through ExampleMain.step, and what it returns is compared with the expected callback name and
 * code. Social and store flows are finished by hand: the test reads the request code of the
 * activity the SDK started, then calls RALVATIX.onActivityResult with a chosen result code and
 * intent.
 */
package com.ralvatix;

import static com.ralvatix.example.ExampleMain.start;
import static com.ralvatix.example.ExampleMain.step;
import static com.ralvatix.example.ExampleMain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.SkuDetails;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.example.ExampleActivity;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.LoginActivity;
import com.ralvatix.layout.LogoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LoginAndBillingTest {
    /**
     * Runs Login for the given type inside a step, asserts that Login returned 0, and hands the
     * step's result back for the caller to check.
     */
    private static String login(ExampleActivity activity, int type) {
        return step(activity, "", () -> assertEquals(0, RALVATIX.Login(type)));
    }

    /**
     * Takes the next recorded activity-for-result (so each one is read once) and checks its
     * request code. It then completes the flow through onActivityResult with the given result code
     * and no data.
     */
    private static String signIn(ExampleActivity activity, int requestCode, int resultCode) {
        assertEquals(requestCode, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        return step(activity, "", () -> RALVATIX.onActivityResult(requestCode, resultCode, null));
    }

    @Test
    public void guestLoginFindsOrMakesTheDevicesUser() throws Exception {
        ExampleActivity activity = start();
        // Type 1000 is the guest login; the test expects provider "1" and the type cached under
        // platformtype.
        assertEquals("didFinishedLogin", login(activity, 1000));
        GPUser user = RALVATIX.getUser().copy();
        assertEquals("1", user.provider);
        assertEquals(1000, GPUtil.getCacheDataInt("platformtype"));
        // A second guest login on the same device must leave the cached access token equal to the
        // first login's, meaning it finds the same user rather than making another.
        login(activity, 1000);
        assertEquals(user.accessTokenPlatform, GPUtil.getCacheDataString("accesstoken"));
        // An unknown type such as 7 makes Login return -1 and starts no activity.
        assertEquals(-1, RALVATIX.Login(7));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void socialLoginsComeBackThroughActivityResult() throws Exception {
        ExampleActivity activity = start();
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-user"));
        GoogleSignIn.signedInAccount = new GoogleSignInAccount("google-user");
        // These are parallel arrays: Facebook (type 0, request code 64206, provider "3"), Google
        // Play (1001, 9001, "4") and Google Plus (1, 9001, "5").
        int[] types = {0, 1001, 1};
        int[] requestCodes = {64206, 9001, 9001};
        String[] providers = {"3", "4", "5"};
        for (int i = 0; i < types.length; i++) {
            assertEquals(0, RALVATIX.Login(types[i]));
            assertEquals("didFinishedLogin", signIn(activity, requestCodes[i], Activity.RESULT_OK));
            assertEquals(providers[i], RALVATIX.getUser().provider);
            assertEquals(types[i], RALVATIX.getPlatformType());
            // A repeat Login answered with RESULT_CANCELED must report didFailedLogin with code
            // -3.
            assertEquals(0, RALVATIX.Login(types[i]));
            assertEquals("didFailedLogin -3", signIn(activity, requestCodes[i], Activity.RESULT_CANCELED));
        }
    }

    @Test
    public void linkStatusAndRestoreLogin() throws Exception {
        ExampleActivity activity = start();
        login(activity, 1000);
        GPUser guest = RALVATIX.getUser().copy();
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-linked"));
        RALVATIX.LoginForLink(0, false);
        assertEquals("didFinishedLoginForLink", signIn(activity, 64206, Activity.RESULT_OK));
        // After the link, the previous and new platform names are available as oldPlatformName and
        // curPlatformName.
        assertEquals("Guest", RALVATIX.oldPlatformName);
        assertEquals("Facebook", RALVATIX.curPlatformName);
        // cachedProvider is emptied first to show that GetAccountLinkStatus fills it again, with
        // "3" for Facebook.
        RALVATIX.getUser().cachedProvider = "";
        assertEquals("didFinishedGetAccountLinkStatus", step(activity, "", RALVATIX::GetAccountLinkStatus));
        assertEquals("3", RALVATIX.getUser().cachedProvider);

        // A different advertising id makes the next guest login create a second user, whose
        // Facebook link then collides with the link made above.
        RALVATIX.getDevice().advertisingId = "another-device";
        login(activity, 1000);
        GPUser other = RALVATIX.getUser().copy();
        // With false, linking a Facebook id that already belongs to another user fails with code
        // 3. With true, the SDK switches to the user owning that link and keeps the one before it
        // in userInfoBefore.
        RALVATIX.LoginForLink(0, false);
        assertEquals("didFailedLogin 3", signIn(activity, 64206, Activity.RESULT_OK));
        RALVATIX.LoginForLink(0, true);
        assertEquals("didFinishedLoginForLink", signIn(activity, 64206, Activity.RESULT_OK));
        assertEquals(guest.userKey, RALVATIX.getUser().userKey);
        assertEquals(other.userKey, RALVATIX.userInfoBefore.userKey);

        // RestoreLogin returns to the user held before the switch and clears the Facebook token,
        // as the token and AccessToken checks show.
        assertEquals("didFinishedGetAccountLinkStatus", step(activity, "", RALVATIX::RestoreLogin));
        assertEquals(other.accessTokenPlatform, RALVATIX.getUser().accessTokenPlatform);
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void logout() throws Exception {
        ExampleActivity activity = start();
        // Without a login, Logout returns false and reports didFailedLogout. After a login, it
        // returns true and empties the cached access token.
        assertEquals("didFailedLogout", step(activity, "", () -> assertFalse(RALVATIX.Logout())));
        login(activity, 1000);
        assertEquals("didFinishedLogout", step(activity, "", () -> assertTrue(RALVATIX.Logout())));
        assertEquals("", GPUtil.getCacheDataString("accesstoken"));
    }

    @Test
    public void loginAndLogoPopups() throws Exception {
        ExampleActivity activity = start();
        RALVATIX.ShowLoginPopup(activity);
        // The intent the SDK started is built into a real LoginActivity, so its button tagged
        // "1000" can be clicked; the click logs in as guest and finishes the popup.
        LoginActivity popup = Robolectric.buildActivity(LoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("didFinishedLogin", step(activity, "", () -> popup.getWindow().getDecorView().findViewWithTag("1000").performClick()));
        assertTrue(popup.isFinishing());

        RALVATIX.ShowLogoPopup(activity);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(logo.isFinishing());
        assertEquals("didFinishedShowLogo", activity.calls.get(activity.calls.size() - 1));
    }

    @Test
    public void appPermissionAnswersTheServersCode() throws Exception {
        ExampleActivity activity = start();
        // Only builds listed in allowedBuilds pass: "200" reports code 0, and the unlisted "201"
        // reports code 2.
        PlatformServer.allowedBuilds.add("200");
        assertEquals("didReceivedResponseCode 0", step(activity, "", () -> RALVATIX.CheckAppPermission("200")));
        assertEquals("didReceivedResponseCode 2", step(activity, "", () -> RALVATIX.CheckAppPermission("201")));
    }

    /**
     * Starts a purchase of "gem", checks the store's request code (1001 for Google Play, 2001 for
     * ONE store here), then answers with the given intent. The intent's resultCode extra,
     * defaulting to RESULT_OK, is used as the activity result code.
     */
    private static String buy(ExampleActivity activity, int requestCode, Intent result) {
        return step(activity, "", () -> {
            RALVATIX.PurchaseItem("gem");
            assertEquals(requestCode, shadowOf(activity).getNextStartedActivityForResult().requestCode);
            RALVATIX.onActivityResult(requestCode, result.getIntExtra("resultCode", Activity.RESULT_OK), result);
        });
    }

    /**
     * ONE store result intent carrying gem purchase JSON and the signature "signed"; the init test
     * shows that an owned item with an empty signature is not consumed.
     */
    private static Intent onestore(String purchaseId) {
        return new Intent().putExtra("purchaseData", "{\"productId\":\"gem\",\"purchaseId\":\"" + purchaseId + "\"}").putExtra("purchaseSignature", "signed");
    }

    private static Intent google(String token) {
        return new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem\",\"orderId\":\"GPA." + token + "\",\"purchaseToken\":\"" + token + "\"}");
    }

    /**
     * Tests that switch to ONE store set the static isGoogleStore to false, so it is reset after
     * each test.
     */
    @After
    public void useGooglePlay() {
        ExampleActivity.isGoogleStore = true;
    }

    @Test
    public void onestoreInitConsumesVerifiedOwnedItems() throws Exception {
        start();
        ExampleActivity.isGoogleStore = false;
        PurchaseClient.ownedItems.clear();
        PurchaseClient.ownedItems.add(new PurchaseData("{\"purchaseId\":\"owned-1\"}", "signed"));
        PurchaseClient.ownedItems.add(new PurchaseData("{\"purchaseId\":\"unsigned\"}", ""));
        ExampleActivity activity = start();
        // Init consumes only the signed owned item, then reports didFinishedBilling 0; the
        // unsigned item stays first in ownedItems.
        assertTrue(waitFor(() -> activity.calls.contains("didFinishedBilling 0")));
        assertEquals("unsigned", PurchaseClient.ownedItems.get(0).getPurchaseId());
    }

    @Test
    public void onestorePurchaseIsConsumedAndVerifiedOnce() throws Exception {
        ExampleActivity.isGoogleStore = false;
        ExampleActivity activity = start();
        // Buying the same purchase id twice gives 0 the first time and -1 on the repeat.
        // responseCode 1 must report -2 and responseCode 3 must report -1, and code 1 is logged to
        // the server as "Purchase failed: 1".
        assertEquals("didFinishedBilling 0", buy(activity, 2001, onestore("one-1")));
        assertEquals("didFinishedBilling -1", buy(activity, 2001, onestore("one-1")));
        assertEquals("didFinishedBilling -2", buy(activity, 2001, new Intent().putExtra("responseCode", 1)));
        assertEquals("didFinishedBilling -1", buy(activity, 2001, new Intent().putExtra("responseCode", 3)));
        assertTrue(waitFor(() -> PlatformServer.iapLogs.contains("1 Purchase failed: 1")));
    }

    @Test
    public void googlePurchaseSubscriptionAndProducts() throws Exception {
        ExampleActivity activity = start();
        assertEquals("didFinishedBilling 0", buy(activity, 1001, google("g-1")));
        // A cancelled Google purchase (resultCode 0) reports -2 and logs IabHelper's "-1005 User
        // canceled." to the server.
        assertEquals("didFinishedBilling -2", buy(activity, 1001, new Intent().putExtra("resultCode", 0)));
        assertTrue(waitFor(() -> PlatformServer.iapLogs.contains("-1005 User canceled.")));
        assertEquals("didFinishedBilling 0", step(activity, "", () -> {
            RALVATIX.SubscribeItem("vip");
            RALVATIX.onActivityResult(1001, -1, google("g-sub"));
        }));

        IabHelper.catalog.put("gem", new SkuDetails("gem", "₩1,200", "KRW"));
        // Only skus found in IabHelper.catalog come back, so "unknown" is dropped and the result
        // is a one-item JSON array.
        assertEquals("didFinishedGetAllProducts [{\"productId\":\"gem\",\"price\":\"₩1,200\",\"currency\":\"KRW\"}]", step(activity, "", () -> RALVATIX.GetAllProducts("gem,unknown")));
    }

    @Test
    public void destroyEndsTheStoreConnection() throws Exception {
        ExampleActivity.isGoogleStore = false;
        ExampleActivity activity = start();
        // After onCRDestroy the ONE store connection is closed, so a purchase reports -1 at once.
        RALVATIX.onCRDestroy(activity);
        assertEquals("didFinishedBilling -1", step(activity, "", () -> RALVATIX.PurchaseItem("gem")));
    }
}
