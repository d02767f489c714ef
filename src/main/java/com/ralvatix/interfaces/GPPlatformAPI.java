/*
 * Each call turns its arguments into a query string, sends it through request, and turns the JSON
 * reply into SDK state plus a listener or main-listener callback. request adds the game key and
 * the current user's token to every call, so once setUser stores a new token, later calls are made
 * as that user. Replies run on the main looper, where GPNetwork delivers them.
 */
package com.ralvatix.interfaces;

import android.net.Uri;

import com.ralvatix.core.GPNetwork;
import com.ralvatix.core.GPUser;
import com.ralvatix.core.GPUtil;
import com.ralvatix.iap.GPBilling;
import com.ralvatix.support.GPSupport;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls to the platform server: GET getPlatformBaseUrl() + "/<call>?gamekey=..&token=..&<params>",
 * answered with JSON whose "code" is 0 on success. An unreachable server counts as code -1.
 */
public class GPPlatformAPI {
    /**
     * Receives the reply's code and parsed body. The body is an empty object when the request or
     * the parsing failed.
     */
    private interface GPReplyListener {
        public void didReceived(int code, JSONObject json);
    }

    private static String param(String name, String value) {
        // Null becomes an empty value, and Uri.encode escapes reserved characters; for example,
        // param("id", "a b") gives "&id=a%20b".
        return "&" + name + "=" + Uri.encode(value == null ? "" : value);
    }

    private static void request(String call, String params, final GPReplyListener listener) {
        // substring(1) drops the leading & of the first parameter, giving for example
        // base/login?gamekey=example-game&token=&provider=1&id=...
        String url = RALVATIX.getPlatformBaseUrl() + "/" + call + "?" + param("gamekey", RALVATIX.getGameKey()).substring(1)
                + param("token", RALVATIX.getUser().accessTokenPlatform) + params;
        GPNetwork.sendAsyncRequest(url, new GPNetwork.GPNetworkListener() {
            @Override
            public void didFinished(HttpResponse response, String body) {
                GPLog.pushLog("[GPPlatformAPI] didFinished : " + body);
                JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    // A body that is not JSON becomes an empty object, so optInt falls back to its
                    // -1 default.
                    json = new JSONObject();
                }
                // A reply without a code field counts as -1, even on HTTP 200.
                listener.didReceived(json.optInt("code", -1), json);
            }

            @Override
            public void didFailed(String resultData) {
                GPLog.pushLog("[GPPlatformAPI] didFailed : " + resultData);
                listener.didReceived(-1, new JSONObject());
            }
        });
    }

    private static void setUser(JSONObject json) {
        GPUser user = RALVATIX.getUser();
        // optString gives an empty string for a missing field, so a reply without accesstoken
        // leaves the user looking logged out.
        user.userKey = json.optString("userkey");
        user.provider = json.optString("provider");
        user.cachedProvider = json.optString("linked");
        user.accessTokenPlatform = json.optString("accesstoken");
        // The platform type follows the provider the server returned, and both it and the token
        // are cached.
        RALVATIX.setPlatformType(RALVATIX.getPlatformTypeForProvider(user.provider));
        GPUtil.setCacheDataInt("platformtype", RALVATIX.getPlatformType());
        GPUtil.setCacheDataString("accesstoken", user.accessTokenPlatform);
        GPLog.pushLog("[GPPlatformAPI] user : " + user);
    }

    /**
     * Logs in with the account that provider signed in: the server finds or makes its user. A link
     * login links it to the current user instead; with isCheckLinked, an account linked to another
     * user logs in as that user (RestoreLogin puts userInfoBefore back).
     */
    public static void login(final String provider, String id) {
        // Read at call time, so a change to isLoginLink while the request is in flight does not
        // change how the reply is handled.
        final boolean isLink = RALVATIX.isLoginLink;
        request(isLink ? "link" : "login", param("provider", provider) + param("id", id) + param("check", RALVATIX.isCheckLinked ? "1" : "0"), new GPReplyListener() {
            @Override
            public void didReceived(int code, JSONObject json) {
                // Any non-zero code, including -1 for a network failure, goes to didFailedLogin
                // unchanged.
                if (code != 0) {
                    RALVATIX.getMainListener().didFailedLogin(code);
                    return;
                }
                setUser(json);
                if (isLink == false) {
                    RALVATIX.getMainListener().didFinishedLogin();
                    return;
                }
                // Only a link login records the name of the provider just linked.
                RALVATIX.curPlatformName = RALVATIX.getPlatformName(provider);
                RALVATIX.getMainListener().didFinishedLoginForLink();
            }
        });
    }

    public static void getAccountLinkStatus(final RALVATIX.GPCommonListener listener) {
        request("linkstatus", "", new GPReplyListener() {
            @Override
            public void didReceived(int code, JSONObject json) {
                // The linked value is updated only on success. With no listener, the main listener
                // is notified even when the call fails.
                if (code == 0) RALVATIX.getUser().cachedProvider = json.optString("linked");
                if (listener == null) RALVATIX.getMainListener().didFinishedGetAccountLinkStatus();
                else if (code == 0) listener.didSuccessed();
                else listener.didFailed();
            }
        });
    }

    public static void checkAppPermission(String buildID, final RALVATIX.GPCommonCodeListener listener) {
        request("permission", param("build", buildID), new GPReplyListener() {
            @Override
            public void didReceived(int code, JSONObject json) {
                // The server's code is passed on as is, or -1 when the server cannot be reached.
                if (listener == null) RALVATIX.getMainListener().didReceivedResponseCode(code);
                else listener.didReceivedResponse(code);
            }
        });
    }

    public static void getTermsUrls(final RALVATIX.GPCommonListener listener) {
        request("terms", "", new GPReplyListener() {
            @Override
            public void didReceived(int code, JSONObject json) {
                if (code != 0) {
                    listener.didFailed();
                    return;
                }
                // Stored for AgreementActivity, which loads both URLs when it opens.
                GPSupport.termUrl1 = json.optString("term1");
                GPSupport.termUrl2 = json.optString("term2");
                listener.didSuccessed();
            }
        });
    }

    public static void agreePush(String type, boolean isAgreed) {
        request("push", param("type", type) + param("agree", isAgreed ? "1" : "0"), new GPReplyListener() {
            @Override
            public void didReceived(int code, JSONObject json) {
                // Fires for every reply, whatever its code.
                RALVATIX.getMainListener().didFinishedAgreedPush();
            }
        });
    }

    public static void verifyReceipt(String productID, final RALVATIX.GPCommonCodeListener listener) {
        // Sends the values GPBilling holds, so the store code must fill them before this call.
        // Price and currency are empty for Google purchases.
        request("verify", param("product", productID) + param("receipt", GPBilling.purchaseReceipt) + param("txid", GPBilling.purchaseTransactionID)
                + param("price", GPBilling.productPrice) + param("currency", GPBilling.productCurrency), new GPReplyListener() {
            @Override
            public void didReceived(int code, JSONObject json) {
                listener.didReceivedResponse(code);
            }
        });
    }

    public static void logIAP(String code, String message, final RALVATIX.GPCommonCodeListener listener) {
        request("iaplog", param("code", code) + param("message", message), new GPReplyListener() {
            @Override
            public void didReceived(int code, JSONObject json) {
                // listener may be null, as on the purchase-failure path; the reply is then
                // dropped.
                if (listener != null) listener.didReceivedResponse(code);
            }
        });
    }

    public static void getBanner(String name, final RALVATIX.GPCommonResopnseMessageListener listener) {
        request("banner", param("name", name), new GPReplyListener() {
            @Override
            public void didReceived(int code, JSONObject json) {
                // The code is turned into a string for the listener, and url is empty when the
                // reply lacks it.
                listener.didReceivedResponse(String.valueOf(code), json.optString("url"));
            }
        });
    }
}
