// Stand-in for JVerification (cn.jiguang.verifysdk.api), not served by any registry. One-click
// sign-in needs a carrier network and the vendor's service, neither of which can be had here.
// This plain stand-in answers that one-click login is unavailable, so the app's manual login runs.
// Only the members this app calls.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.util.Log;

public class JVerificationInterface {

    private static final String TAG = "JVerificationInterface";

    /** init finished. */
    private static final int CODE_INIT_SUCCESS = 8000;
    /** The current network cannot be used for one-click sign-in. */
    private static final int CODE_NETWORK_NOT_SUPPORTED = 2016;
    private static final String MSG_NETWORK_NOT_SUPPORTED = "network type not supported: no carrier network";

    private static boolean debugMode;

    private static JVerifyUIConfig uiConfig;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Nothing to set up on this device: reports a finished local init.
     */
    public static void init(Context context, RequestCallback<String> callback) {
        log("init");
        callback.onResult(CODE_INIT_SUCCESS, "init success");
    }

    /**
     * No number can be fetched without a carrier network.
     */
    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        log("preLogin, timeout=" + timeout);
        listener.onResult(CODE_NETWORK_NOT_SUPPORTED, MSG_NETWORK_NOT_SUPPORTED, null);
    }

    /**
     * preLogin never keeps a result here, so there is nothing to clear.
     */
    public static void clearPreLoginCache() {
        log("clearPreLoginCache");
    }

    /**
     * One-click sign-in is unavailable on this device.
     */
    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    /**
     * No login token can be had without a carrier network; no authorization page is shown.
     */
    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        log("loginAuth");
        listener.onResult(CODE_NETWORK_NOT_SUPPORTED, MSG_NETWORK_NOT_SUPPORTED, null, null);
    }

    /**
     * Kept for the authorization page, which this stand-in never shows.
     */
    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        uiConfig = config;
    }

    private static void log(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }
}
