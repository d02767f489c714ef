/*
 * Acts as the static entry point of the SDK: it holds the context, game key, service mode, store
 * type, platform type and login state, and routes every public call to the login, billing, push,
 * promotion and platform helpers. A host first calls initSDK, which caches settings and starts an
 * asynchronous fetch of a JSON server list; that response fills per-mode platform, support and
 * coupon base URLs. The lifecycle hooks (onCRStart, onCRResume, onCRStop, onCRDestroy) and
 * onActivityResult must be forwarded from the host activity so that store, social-login and Google
 * Play Games results reach their handlers. Outcomes flow back to the game through one
 * GPMainListener, which must be set before any path that calls it.
 */
package com.ralvatix.interfaces;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.ralvatix.R;
import com.ralvatix.authentication.GPFacebook;
import com.ralvatix.authentication.GPGooglePlay;
import com.ralvatix.core.GPDevice;
import com.ralvatix.core.GPNetwork;
import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.iap.GPBilling;
import com.ralvatix.iap.GPGoogleIAP;
import com.ralvatix.iap.GPOnestoreIAP;
import com.ralvatix.layout.BannerTestActivity;
import com.ralvatix.layout.LoginActivity;
import com.ralvatix.layout.LogoActivity;
import com.ralvatix.notification.GPPush;
import com.ralvatix.promotion.GPPromotion;
import com.unity3d.player.UnityPlayer;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so every call site shares one configuration and one current user per
 * process; the single instance exists only to be returned from initSDK.
 */
public class RALVATIX {
    public static String TAG = "RALVATIX";
    /**
     * Created eagerly at class load and returned by initSDK; it carries no state of its own.
     */
    private static RALVATIX instance = new RALVATIX();
    /**
     * Set by initSDK or setContext; several methods cast it to Activity, so it must be an
     * activity, not an application context, when permissions or popups are used.
     */
    private static Context mContext; // activity context
    private static String mGameKey = ""; // user game key

    private static String mOnestoreID = ""; // onestore id

    /**
     * Derived in initSDK from a boolean, so outside setStoreType only 0 or 1 occur.
     */
    private static int mStoreType = 0;// 0 : Google Play, 1 : Onestore
    /**
     * Values read elsewhere in this class are -1 (alpha), 0 (beta), 1 (real) and 100 (test); any
     * other value makes the three base-URL getters return an empty string.
     */
    private static int mServiceMode = -1; // service run mode

    private static GPMainListener mMainListener;
    private static GPDevice deviceInfo = null;
    private static GPUser userInfo = null;
    /**
     * Snapshot of the user taken before a link attempt; RestoreLogin copies it back into the
     * current user.
     */
    public static GPUser userInfoBefore = null;
    private static int platformType = -1;
    /**
     * True only between LoginForLink and the next plain Login, so the login helpers can tell a
     * linking flow from a normal one.
     */
    public static boolean isLoginLink = false;
    public static boolean isCheckLinked = false;
    public static boolean isUnityBuild = false;
    public static String oldPlatformName = "";
    public static String curPlatformName = "";
    public static String pushAlertMessage = "";
    public static boolean isSupportAllStores = false;
    public static boolean isShowAgreemnet = false;
    /**
     * Set true only after a server-list response with a ServerInfo key parses; ShowAgreementView
     * refetches while it is false.
     */
    public static boolean isGetServerInfo = false;
    private static String sdkVersion;
    private static int versionCode;
    public static GPGooglePlay mGooglePlay = null;
    public static boolean isCallAccountInfoActivity = false;
    public static boolean isShowAccountInfoActivity = false;
    public static UnityPlayer mUnityPlayer = null;
    public static boolean isShowActivity = false;

    /**
     * Number of permissions last requested by the dialog; isAllowedAllPermissions compares the
     * granted count against it.
     */
    private static int permissionCounts = 0;
    /**
     * Request codes used to route onActivityResult to the Facebook callback manager and the Google
     * Play Games path respectively.
     */
    private static final int REQUEST_FACEBOOK = 64206;
    private static final int REQUEST_GPGS = 9001;

    /**
     * Public so billing code can start purchase flows with the same codes that onActivityResult
     * later matches: 1001 for Google IAP, 2001 for Onestore.
     */
    public static final int REQUEST_PURCHASE_IAP = 1001;
    public static final int PURCHASE_REQUEST_CODE = 2001;

    private static final String serverInfoUrl = "https://apps.example/config/info.json";

    /**
     * Per-mode platform base URLs, empty until checkServerInfo fills them from an entry of the
     * matching type; getPlatformBaseUrl picks one by service mode.
     */
    private static String platformUrlAlpha = "";
    private static String platformUrlBeta = "";
    private static String platformUrlReal = "";
    private static String platformUrlTest = "";

    private static String supportUrlAlpha = "";
    private static String supportUrlBeta = "";
    private static String supportUrlReal = "";
    private static String supportUrlTest = "";

    /**
     * Coupon URLs are copied verbatim from each entry's couponurl field, or left empty when the
     * field is absent.
     */
    private static String couponUrlAlpha = "";
    private static String couponUrlBeta = "";
    private static String couponUrlReal = "";
    private static String couponUrlTest = "";

    public static boolean isGoogleStore() {
        return mStoreType == 0;
    }

    public static Context getContext() {
        return mContext;
    }

    public static int getServiceMode() {
        return mServiceMode;
    }

    public static void setStoreType(int type) {
        mStoreType = type;
    }

    public static int getStoreType() {
        return mStoreType;
    }

    public static int getPlatformType() {
        return platformType;
    }

    public static void setPlatformType(int type) {
        platformType = type;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Lazily creates the device holder on first access, so callers never receive null from this
     * getter.
     */
    public static GPDevice getDevice() {
        if (RALVATIX.deviceInfo == null) {
            RALVATIX.deviceInfo = new GPDevice();
        }

        return RALVATIX.deviceInfo;
    }

    /**
     * Maps the numeric platform type to a display name: 1000 Guest, 0 Facebook, 1 Google Plus,
     * 1001 Google Play; -1 or any other value yields the not-logged-in text.
     */
    public static String getPlatformName() {
        String name = "Not yet logined.";
        if (platformType == 1000) {
            name = "Guest";
        } else if (platformType == 0) {
            name = "Facebook";
        } else if (platformType == 1) {
            name = "Google Plus";
        } else if (platformType == 1001) {
            name = "Google Play";
        }
        return name;
    }

    /**
     * Same names keyed by server provider codes instead: "1" Guest, "3" Facebook, "5" Google Plus,
     * "4" Google Play; a null provider throws because equals is called on it.
     */
    public static String getPlatformName(String provider) {
        String name = "Not yet logined.";
        if (provider.equals("1")) {
            name = "Guest";
        } else if (provider.equals("3")) {
            name = "Facebook";
        } else if (provider.equals("5")) {
            name = "Google Plus";
        } else if (provider.equals("4")) {
            name = "Google Play";
        }
        return name;
    }

    /**
     * Inverse of getPlatformName(): an exact, case-sensitive name match returns its type, anything
     * else returns -1.
     */
    public static int getPlatformType(String name) {
        int platformtype = -1;
        if (name.equals("Guest")) {
            platformtype = 1000;
        } else if (name.equals("Facebook")) {
            platformtype = 0;
        } else if (name.equals("Google Plus")) {
            platformtype = 1;
        } else if (name.equals("Google Play")) {
            platformtype = 1001;
        }

        return platformtype;
    }

    /**
     * Converts provider codes straight to platform types, e.g. "4" gives 1001 (Google Play);
     * RestoreLogin relies on this to rebuild platformType from the restored user.
     */
    public static int getPlatformTypeForProvider(String provider) {
        int platformtype = -1;
        if (provider.equals("1")) {
            platformtype = 1000;
        } else if (provider.equals("3")) {
            platformtype = 0;
        } else if (provider.equals("5")) {
            platformtype = 1;
        } else if (provider.equals("4")) {
            platformtype = 1001;
        }

        return platformtype;
    }

    /**
     * Lazily creates the user holder, so callers always get a non-null object even before login.
     */
    public static GPUser getUser() {
        if (RALVATIX.userInfo == null) {
            RALVATIX.userInfo = new GPUser();
        }

        return RALVATIX.userInfo;
    }

    public static String getGameKey() {
        return mGameKey;
    }

    public static String getOnestoreID() {
        return mOnestoreID;
    }

    /**
     * A null context is ignored and the previous one kept; a non-null one also triggers the
     * advertising-id lookup in GPUtil.
     */
    public static void setContext(Context context) {
        if (context == null) return;

        RALVATIX.mContext = context;
        GPUtil.getAdvertisingId(context);
    }

    public static void setServiceMode(int serviceMode) {
        mServiceMode = serviceMode;
    }

    public static void setDeviceInfo(GPDevice deviceInfo) {
        RALVATIX.deviceInfo = deviceInfo;
    }

    public static GPMainListener getMainListener() {
        return mMainListener;
    }

    public static void setMainListener(GPMainListener mainListener) {
        mMainListener = mainListener;
    }

    /**
     * Must be forwarded from the host's onStart: it re-binds the context, makes sure the device
     * and user holders exist, sets up push, restarts the Play Games helper if present and handles
     * a pending notification.
     */
    public static void onCRStart(Activity activity) {
        GPLog.pushLog("[RALVATIX] onCRStart - activity : " + activity);

        setContext(activity);

        initInstances();

        GPPush.initPush(activity);

        if (mGooglePlay != null) mGooglePlay.onStartHelper();
        GPPush.receiveNotification(activity);

        // Restores the cached platform access token into the in-memory user so calls after a
        // process restart, such as the coupon URL, still carry a token; an empty cache leaves the
        // user untouched.
        String token = GPUtil.getCacheDataString("accesstoken");
        if (token != null && token.length() > 0) {
            GPUser user = RALVATIX.getUser();
            if (user == null) return;

            user.accessTokenPlatform = token;

            GPLog.pushLog("[RALVATIX] initSDK - accessTokenPlatform restored.");
        }
    }

    /**
     * Pairs with onCRStart to stop the Play Games helper when the activity is no longer visible.
     */
    public static void onCRStop(Activity activity) {
        if (mGooglePlay != null) mGooglePlay.onStopHelper();
        GPLog.pushLog("[RALVATIX] onCRStop - activity : " + activity);
    }

    /**
     * When the agreement flag is set, each resume re-enters ShowAgreementView, which may trigger a
     * server-info fetch first.
     */
    public static void onCRResume(Activity activity) {
        if (activity == null) return;

        if (isShowAgreemnet == true) {
            ShowAgreementView();
        }
        GPLog.pushLog("[RALVATIX] onCRResume - activity : " + activity);
    }

    public static void onCRPause(Activity activity) {
        if (activity == null) return;

        GPLog.pushLog("[RALVATIX] onCRPause - activity : " + activity);
    }

    /**
     * Releases the billing connection via GPBilling; the activity argument is not used.
     */
    public static void onCRDestroy(Activity activity) {
        GPBilling.finishIAP();
    }

    /**
     * Dispatches by request code; the return value is true unless the Google IAP handler reports
     * otherwise, so unrelated request codes also return true.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean bResult = true;
        GPLog.pushLog("[onActivityResult] requestCode : " + requestCode + " resultCode : " + resultCode + " data : " + data);

        if (requestCode == REQUEST_PURCHASE_IAP) {
            bResult = GPGoogleIAP.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_FACEBOOK) {
            GPFacebook.callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_GPGS) {
            // Activity.RESULT_OK is -1, so a successful sign-in falls outside 0..10005 and takes
            // the else branch; 0 (RESULT_CANCELED) and sign-in error codes in this range are
            // reported as login failures.
            if (resultCode >= 0 && resultCode <= 10005) { // GPGS error code
                GPLog.pushLog("[onActivityResult] resultCode : " + resultCode);
                GPLog.pushLog("[onActivityResult] GPGS is not logged in.");

                // A cancel (resultCode 0) is reported as -3 so the game can tell it from other
                // codes; e.g. resultCode 10002 is passed through unchanged. mMainListener must be
                // set here or this throws.
                if (resultCode == 0) {
                    mMainListener.didFailedLogin(-3);
                } else {
                    mMainListener.didFailedLogin(resultCode);
                }
            } else {
                // On success the helper is started again so it can complete the Play Games
                // connection.
                if (mGooglePlay != null) mGooglePlay.onStartHelper();
            }
        } else if (requestCode == PURCHASE_REQUEST_CODE) {
            GPOnestoreIAP.onActivityResult(requestCode, resultCode, data);
        }

        return bResult;
    }

    /**
     * Only fills holders that are still null, so existing user data survives repeated onCRStart
     * calls.
     */
    private static void initInstances() {
        if (deviceInfo == null) deviceInfo = new GPDevice();
        if (userInfo == null) userInfo = new GPUser();
        if (userInfoBefore == null) userInfoBefore = new GPUser();
    }

    /**
     * Reads the installed package's versionCode; on lookup failure or null context versionCode
     * keeps its prior value.
     */
    private static void setVersion(Context context) {
        if (context == null) return;
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) return;
        versionCode = packageInfo.versionCode;
    }

    /**
     * Logs a banner with the SDK version and a readable service-mode name; an unknown mode prints
     * an empty name. Requires mContext to be non-null.
     */
    private static void showSDKVersionInfo() {
        String runmode = "";
        if (mServiceMode == -1) {
            runmode = "EServiceModeAlpha";
        } else if (mServiceMode == 0) {
            runmode = "EServiceModeBeta";
        } else if (mServiceMode == 1) {
            runmode = "EServiceModeReal";
        } else if (mServiceMode == 100) {
            runmode = "EServiceModeTest";
        }
        Resources resource = mContext.getResources();
        // Overwrites versionCode with the sdk_version string resource, which must hold an integer
        // or parseInt throws NumberFormatException.
        versionCode = Integer.parseInt(resource.getString(R.string.sdk_version));
        int majorVersion = 0;
        int minorVersion = 8;
        int revisionVersion = 9;
        // The public version string is fixed here, so getSdkVersion returns "0.8.9" and stays null
        // until initSDK runs this method.
        sdkVersion = String.format("%d.%d.%d", majorVersion, minorVersion, revisionVersion);
        GPLog.pushLog("--------------------- RALVATIX -----------------------");
        GPLog.pushLog(String.format("SDK Version : %d.%d.%d(%d)", majorVersion, minorVersion, revisionVersion, versionCode));
        GPLog.pushLog(String.format("Service Mode : %s", runmode));
        GPLog.pushLog("---------------------------------------------------");
    }

    /**
     * Returns null and changes nothing when context is null; otherwise stores settings, starts
     * billing and kicks off the asynchronous server-list fetch, so base URLs stay empty until that
     * response arrives.
     */
    public static RALVATIX initSDK(String gameKey, int serviceMode, boolean storeType, Context context) {
        if (context == null) return null;
        mGameKey = gameKey;// user game key
        mContext = context; // activity context
        mServiceMode = serviceMode; // service run mode
        // true selects Google Play (0), false selects Onestore (1).
        mStoreType = storeType == true ? 0 : 1;// 0 : Google, 1 : Onestore
        // A cached value of -1 is treated as no saved login, leaving the current platform type as
        // is.
        int ptype = GPUtil.getCacheDataInt("platformtype");
        if (ptype != -1) RALVATIX.setPlatformType(ptype);
        isLoginLink = false;
        isCheckLinked = false;
        // Must run after mContext is assigned above, since it reads resources from it.
        RALVATIX.showSDKVersionInfo();
        GPLog.pushLog("[RALVATIX] initSDK - gameKey : " + gameKey + " serviceMode : " + serviceMode + " isGoogleStore : " + storeType + " context : " + context);
        initOnestore();
        GPBilling.initIAP();
        // build Type check;
        RALVATIX.checkUnityBuild();
        // No listener is passed, so success or failure here only shows up through isGetServerInfo
        // and the filled URL fields.
        RALVATIX.checkServerInfo(serverInfoUrl, null);
        return instance;
    }

    public static void initPush(Context context) {
        if (context == null) return;

        GPPush.initPush(context);
    }

    /**
     * Sets isUnityBuild only when the manifest meta-data BUILD_TYPE equals "UNITY_BUILD" exactly;
     * missing meta-data or key leaves it false and returns before caching.
     */
    private static void checkUnityBuild() {
        isUnityBuild = false;

        try {
            ApplicationInfo info = RALVATIX.getContext().getPackageManager().getApplicationInfo(RALVATIX.getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) return;
            String buildType = info.metaData.getString("BUILD_TYPE");
            GPLog.pushLog("[RALVATIX] checkUnityBuild - BUILD_TYPE : " + buildType);
            if (buildType == null) return;
            if (buildType.equals("UNITY_BUILD") == true) {
                isUnityBuild = true;
            }

            GPUtil.setCacheDataString("UNITY_BUILD", "1");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when all three permissions are already granted; below API 23, with no
     * context, or while the dialog is shown it returns false, and the listener is notified only on
     * the granted path.
     */
    @SuppressLint("NewApi")
    public static boolean checkPermissions() {
        if (Build.VERSION.SDK_INT < 23) {
            GPLog.pushLog("[checkPermissions] currentapiVersion is under API 23.");
            return false;
        }

        final Context context = RALVATIX.getContext();
        if (context == null) {
            GPLog.pushLog("[checkPermissions] context is null.");
            return false;
        }
        final Activity activity = (Activity) context;
        if (activity == null) {
            GPLog.pushLog("[checkPermissions] activity is null.");
            return false;
        }

        // checkSelfPermission returns 0 for granted and -1 for denied, so the sum stays 0 only
        // when all three are granted; e.g. camera denied gives -1.
        int allowCount = 0;
        allowCount += ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        allowCount += ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        allowCount += ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        if (allowCount < 0) {
            GPUtil.setCacheDataBool("permission_allow", false);
        } else {
            GPUtil.setCacheDataBool("permission_allow", true);
            GPLog.pushLog("[checkPermissions] all permissions is allowed.");
        }
        GPLog.pushLog("[checkPermissions] allowCount : " + allowCount);

        // The cached flag is read back rather than using allowCount directly, so the cache is the
        // single source for later checks like showPermissionAlert.
        boolean isAllow = GPUtil.getCacheDataBool("permission_allow");
        if (isAllow == true) {
            GPLog.pushLog("[checkPermissions] isAllow is true.");
            getMainListener().didAllowedPermissions();
            return true;
        }

        // Not cancelable, so the user must press the button or a key; either path leads back to a
        // permission request.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage("게임 이용을 위해 모든 권한을 허용해주세요.\n\n권한을 허용하지 않으시면 정상적인 게임 플레이가 불가능하며 언제든지 디바이스 설정 메뉴에서 변경 가능합니다.");
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                String[] permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA};
                // Request code 0 is used; the host must pass the grant results for it to
                // isAllowedAllPermissions.
                ActivityCompat.requestPermissions(activity, permissions, 0);
                permissionCounts = permissions.length;
                GPLog.pushLog("checkPermissions");
            }
        });
        // Any key press dismisses the dialog and, if permission is still not cached as allowed,
        // re-runs the whole check, which shows the dialog again.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dialog.dismiss();
                boolean isAllow = GPUtil.getCacheDataBool("permission_allow");
                if (isAllow != true) {
                    RALVATIX.checkPermissions();
                }
                return false;
            }
        });
        builder.show();
        return false;
    }

    /**
     * Expects the grant results of the request made by the dialog; fewer grants than
     * permissionCounts restarts the check, e.g. 2 of 3 granted loops back to the dialog.
     */
    public static boolean isAllowedAllPermissions(int[] grantResults) {
        // An empty result array is treated as all granted and notifies the listener.
        if (grantResults.length <= 0) {
            GPUtil.setCacheDataBool("permission_allow", true);
            GPLog.pushLog("[isAllowedAllPermissions] all permissions is allowed.");
            getMainListener().didAllowedPermissions();
            return true;
        }

        int allowCount = 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                allowCount++;
            }
        }

        if (allowCount < permissionCounts) {
            GPLog.pushLog("[isAllowedAllPermissions] allowCount : " + allowCount + " permissionCounts : " + permissionCounts);
            RALVATIX.checkPermissions();
            return false;
        }

        GPUtil.setCacheDataBool("permission_allow", true);

        GPLog.pushLog("[isAllowedAllPermissions] all permissions is allowed.");
        getMainListener().didAllowedPermissions();
        return true;
    }

    @SuppressLint("NewApi")
    public static void showPermissionAlert() {
        Activity activity = (Activity) RALVATIX.getContext();
        if (activity == null) return;
        GPLog.pushLog("showPermissionAlert");

        boolean isAllow = GPUtil.getCacheDataBool("permission_allow");
        if (isAllow == true) {
            GPLog.pushLog("[showPermissionAlert] all permissions is allowed.");
            getMainListener().didAllowedPermissions();
            return;
        }

        RALVATIX.checkPermissions();
    }

    /**
     * Fetches the JSON server list asynchronously and fills per-mode base URLs; the listener, when
     * given, hears didSuccessed after parsing or didFailed on network or JSON errors.
     */
    private static void checkServerInfo(String infoUrl, GPCommonListener listener) {
        if (infoUrl.length() <= 0) {
            GPLog.pushLog("checkServerInfo : url is empty.");
            return;
        }
        GPLog.pushLog("checkServerInfo : " + infoUrl);

        // Cleared before the request so ShowAgreementView never sees a stale true while a new
        // fetch is pending.
        isGetServerInfo = false;
        GPNetwork.sendAsyncRequest(infoUrl, new GPNetwork.GPNetworkListener() {
            @Override
            public void didFinished(HttpResponse response, String body) {
                GPLog.pushLog("[checkServerInfo] didFinished : " + body);

                try {
                    JSONObject jsonObject = new JSONObject(body);
                    if (!jsonObject.isNull("ServerInfo")) {
                        String serverInfo = jsonObject.getString("ServerInfo");
                        // ServerInfo is read as a string and re-parsed, so it may be a JSON array
                        // or a string holding one; anything else raises JSONException and reaches
                        // the failure path.
                        JSONArray jArray = new JSONArray(serverInfo);
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jobj = jArray.getJSONObject(i);
                            if (jobj == null) continue;
                            String type = "";
                            if (!jobj.isNull("type")) type = jobj.getString("type");
                            String ip = "";
                            if (!jobj.isNull("ip")) ip = jobj.getString("ip");
                            String port = "";
                            if (!jobj.isNull("port")) port = jobj.getString("port");

                            // coupon support url
                            String couponurl = "";
                            if (!jobj.isNull("couponurl")) couponurl = jobj.getString("couponurl");

                            GPLog.pushLog("[checkServerInfo] type : " + type);
                            GPLog.pushLog("[checkServerInfo] ip : " + ip);
                            GPLog.pushLog("[checkServerInfo] port : " + port);

                            // Entries missing type, ip or port are skipped without touching any
                            // URL; couponurl alone is optional.
                            if (type == null || type.length() <= 0) continue;
                            if (ip == null || ip.length() <= 0) continue;
                            if (port == null || port.length() <= 0) continue;

                            // Type matching ignores case, so "Alpha-V1" fills the alpha slots;
                            // unknown types are ignored and a later duplicate type overwrites an
                            // earlier one.
                            if (type.toLowerCase().equals("alpha-v1")) {
                                platformUrlAlpha = String.format("%s%s", ip, "/v1.0");
                                supportUrlAlpha = String.format("%s:%s%s", ip, port, "/v1.0");
                                couponUrlAlpha = couponurl;
                            } else if (type.toLowerCase().equals("beta-v1")) {
                                platformUrlBeta = String.format("%s%s", ip, "/v1.0");
                                supportUrlBeta = String.format("%s:%s%s", ip, port, "/v1.0");
                                couponUrlBeta = couponurl;
                            } else if (type.toLowerCase().equals("real-v1")) {
                                platformUrlReal = String.format("%s%s", ip, "/v1.0");
                                supportUrlReal = String.format("%s:%s%s", ip, port, "/v1.0");
                                couponUrlReal = couponurl;
                            } else if (type.toLowerCase().equals("test")) {
                                platformUrlTest = String.format("%s%s", ip, "/v1.0");
                                supportUrlTest = String.format("%s:%s%s", ip, port, "/v1.0");
                                couponUrlTest = couponurl;
                            }
                        }
                        // Reached even when no entry matched, so the flag means the list was
                        // parsed, not that the current mode has URLs. If ServerInfo is absent,
                        // neither flag nor listener is touched.
                        isGetServerInfo = true;
                        if (listener != null) listener.didSuccessed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isGetServerInfo = false;
                    if (listener != null) listener.didFailed();
                }
            }

            @Override
            public void didFailed(String resultData) {
                GPLog.pushLog("[checkServerInfo] didFailed : " + resultData);
                isGetServerInfo = false;
                if (listener != null) listener.didFailed();
            }
        });
    }

    /**
     * Selects by current service mode; it returns an empty string until the server list has filled
     * that mode or when the mode is not one of the four known values.
     */
    public static String getPlatformBaseUrl() {
        if (RALVATIX.mServiceMode == -1) return platformUrlAlpha;
        if (RALVATIX.mServiceMode == 0) return platformUrlBeta;
        if (RALVATIX.mServiceMode == 1) return platformUrlReal;
        if (RALVATIX.mServiceMode == 100) return platformUrlTest;
        return "";
    }

    public static String getSupportBaseUrl() {
        if (RALVATIX.mServiceMode == -1) return supportUrlAlpha;
        if (RALVATIX.mServiceMode == 0) return supportUrlBeta;
        if (RALVATIX.mServiceMode == 1) return supportUrlReal;
        if (RALVATIX.mServiceMode == 100) return supportUrlTest;
        return "";
    }

    public static String getCouponBaseUrl() {
        if (RALVATIX.mServiceMode == -1) return couponUrlAlpha;
        if (RALVATIX.mServiceMode == 0) return couponUrlBeta;
        if (RALVATIX.mServiceMode == 1) return couponUrlReal;
        if (RALVATIX.mServiceMode == 100) return couponUrlTest;
        return "";
    }

    /**
     * Clears both link flags so the login helpers treat this as a normal sign-in; the result comes
     * from GPManager.login.
     */
    public static int Login(int loginType) {
        isLoginLink = false;
        isCheckLinked = false;

        return GPManager.login(loginType);
    }

    /**
     * Sets the link flags before delegating, so the same login path runs in linking mode;
     * isChecked is kept for the helpers to read.
     */
    public static int LoginForLink(int loginType, boolean isChecked) {
        isLoginLink = true;
        isCheckLinked = isChecked;

        return GPManager.login(loginType);
    }

    public static boolean Logout() {
        return GPManager.logout();
    }

    public static void GetAccountLinkStatus() {
        GPPlatformAPI.getAccountLinkStatus(null);
    }

    /**
     * Signs out of the social provider, then rolls the user back to the pre-link snapshot,
     * recomputes the platform type from its provider code and persists it so initSDK restores it
     * next launch. Requires userInfoBefore to exist, which onCRStart ensures.
     */
    public static void RestoreLogin() {
        GPManager.logoutForSocical();

        GPLog.pushLog("[RestoreLogin] User(Before) : " + RALVATIX.userInfoBefore.toString());
        // A copy is taken so later edits to the current user don't alter the snapshot.
        RALVATIX.userInfo = RALVATIX.userInfoBefore.copy();
        RALVATIX.oldPlatformName = RALVATIX.getPlatformName(userInfo.cachedProvider);
        GPLog.pushLog("[RestoreLogin] platformType : " + RALVATIX.getPlatformTypeForProvider(userInfo.provider));
        // Unknown provider codes set the type to -1, which initSDK then treats as no saved login.
        RALVATIX.setPlatformType(RALVATIX.getPlatformTypeForProvider(userInfo.provider));
        GPUtil.setCacheDataInt("platformtype", RALVATIX.getPlatformType());
        GPLog.pushLog("[RestoreLogin] Retored User : " + userInfo.toString());

        GetAccountLinkStatus();
    }

    /**
     * A null context does nothing; otherwise the login screen is started from the given context.
     */
    public static void ShowLoginPopup(Context context) {
        if (context == null) return;
        Intent i = new Intent(context, LoginActivity.class);
        context.startActivity(i);
    }

    public static void ShowLogoPopup(Context context) {
        if (context == null) return;
        Intent i = new Intent(context, LogoActivity.class);
        context.startActivity(i);
    }

    public static void SendLocalPushNotification(int pushKey, String alertMessage) {
        GPPush.sendNotification(pushKey, alertMessage);
    }

    public static void SendLocalPushNotification(int pushKey, String playSound, String alertMessage) {
        GPPush.sendNotification(pushKey, playSound, alertMessage);
    }

    public static void PurchaseItem(String productId) {
        GPBilling.purchaseItem(productId);
    }

    public static void SubscribeItem(String productId) {
        GPBilling.subscribeItem(productId);
    }

    public static void ShowBanner(String name) {
        GPLog.pushLog("ShowBanner - name : " + name);
        GPManager.showBanner(name);
    }

    public static void ShowBannerTestPopup() {
        GPLog.pushLog("ShowBannerTestPopup");

        Context context = RALVATIX.getContext();
        if (context == null) return;
        Intent i = new Intent(context, BannerTestActivity.class);
        context.startActivity(i);
    }

    public static void ShowAlertForBannerTestPopup(String message) {
        GPLog.pushLog("ShowAlertForBannerTestPopup");

        BannerTestActivity.showAlert(message);
    }

    public static void ShowSupportView() {
        GPLog.pushLog("ShowSupportView");

        GPManager.showSupportView();
    }

    /**
     * Fetches the server list first when it has not been loaded, because the agreement view
     * depends on it; a failed fetch only logs and shows nothing.
     */
    public static void ShowAgreementView() {
        GPLog.pushLog("ShowAgreementView");
        if (isGetServerInfo == false) { //server info
            checkServerInfo(serverInfoUrl, new GPCommonListener() {
                @Override
                public void didSuccessed() {
                    GPLog.pushLog("[ShowAgreementView] didSuccessed.");
                    GPManager.showAgreementView();
                }

                @Override
                public void didFailed() {
                    GPLog.pushLog("[ShowAgreementView] didFailed");
                }
            });
        } else {
            GPManager.showAgreementView();
        }
    }

    public static void AgreePushNotification(boolean isAgreed) {
        GPLog.pushLog("AgreePushNotification : " + isAgreed);

        GPManager.agreePushNotification(isAgreed);
    }

    public static void AgreeNightPushNotification(boolean isAgreed) {
        GPLog.pushLog("AgreeNightPushNotification : " + isAgreed);

        GPManager.agreeNightPushNotification(isAgreed);
    }

    public static void CheckAppPermission(String buildID) {
        GPLog.pushLog("CheckAppPermission - buildID : " + buildID);

        GPPlatformAPI.checkAppPermission(buildID, null);
    }

    public static void GetAllProducts(String productId) {
        GPBilling.getAllProducts(productId);
    }

    public static void ShowWebview(String url, boolean isFullScreen) {
        GPPromotion.ShowWebview(url, isFullScreen);
    }

    /**
     * Shows nothing when the current mode has no coupon URL or the built URL lacks an http or
     * https scheme.
     */
    public static void ShowCouponPopup() {
        String url = getCouponBaseUrl();
        if (url != null && url.length() > 0) {
            GPUser user = RALVATIX.getUser();
            if (user == null) return;

            String completeUrl = String.format("%s?token=%s", url, user.accessTokenPlatform);
            if (completeUrl.contains("http://") || completeUrl.contains("https://")) {
                GPPromotion.ShowWebview(completeUrl, true);
            }
        }
    }

    /**
     * Generic success/failure callback, used here by checkServerInfo and ShowAgreementView.
     */
    public interface GPCommonListener {
        public void didSuccessed();

        public void didFailed();
    }

    public interface GPCommonResopnseListener {
        public void didReceivedResponse(String response);
    }

    public interface GPCommonResopnseMessageListener {
        public void didReceivedResponse(String response, String message);
    }

    public interface GPCommonCodeListener {
        public void didReceivedResponse(int code);
    }

    /**
     * Single callback sink for the game, set via setMainListener; this class calls didFailedLogin
     * and didAllowedPermissions, and other callbacks are reserved for the login, billing, banner,
     * push and agreement helpers.
     */
    public interface GPMainListener {
        public void didReceivedResponseCode(int code);

        public void didReceivePushUrl(String url);

        public void didFinishedGetAllProducts(String products);

        public void didFinishedLogin();

        public void didFailedLogin(int code);

        public void didFinishedLoginForLink();

        public void didFinishedLogout();

        public void didFailedLogout();

        public void didFinishedShowLogo();

        public void didFinishedGetAccountLinkStatus();

        public void didFinishedBilling(int code);

        public void didFinishedBanner(String code);

        public void didReceivedBannerLink(String url);

        public void didAgreedTerms();

        public void didAgreedTermsAndNightPush();

        public void didFinishedAgreedPush();

        @Deprecated
        public void didAllowedPermissions();
    }

    private static void initOnestore() {
    }
}
