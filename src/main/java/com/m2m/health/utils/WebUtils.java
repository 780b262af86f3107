/*
 * Lets native code call into pages shown in a WebView: it builds javascript: URLs that call a
 * named page function with at most one string argument, and scripts that write map entries into
 * sessionStorage or localStorage. Each operation has one overload for android.webkit.WebView and
 * one for com.tencent.smtt.sdk.WebView, and both build the same strings. Every text value passes
 * through escapeJs before it is placed inside a single-quoted literal. Storage writes use
 * evaluateJavascript on KitKat and later, and load a javascript: URL on older versions.
 */
package com.m2m.health.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import java.util.Map;

public class WebUtils {

    /**
     * Calls the page function with no argument; for the method name refresh this loads
     * javascript:refresh().
     */
    public static void load(WebView webView, String method) {
        WebUtils.loadValue(webView, method, null);
    }

    public static void loadValue(WebView webView, String method, String param) {
        // A null or empty param drops the argument, so an empty string cannot be passed as one.
        // For the method show and the param it's, the URL is javascript:show('it\'s').
        String cmd = TextUtils.isEmpty(param) ? "javascript:" + method + "()" : "javascript:" + method + "('" + escapeJs(param) + "')";
        webView.loadUrl(cmd);
    }

    public static void load(com.tencent.smtt.sdk.WebView webView, String method) {
        WebUtils.loadValue(webView, method, null);
    }

    public static void loadValue(com.tencent.smtt.sdk.WebView webView, String method, String param) {
        String cmd = TextUtils.isEmpty(param) ? "javascript:" + method + "()" : "javascript:" + method + "('" + escapeJs(param) + "')";
        webView.loadUrl(cmd);
    }

    /**
     * Runs the script as given, without escaping; the null callback discards any result.
     */
    public static void evaluateJavascript(com.tencent.smtt.sdk.WebView webView, String script) {
        webView.evaluateJavascript(script, null);
    }

    /**
     * sessionStorage.setItem("userId","002");
     */
    public static void setSessionStorage(android.webkit.WebView webView, Map<String, String> dataMap) {
        StringBuilder sb = new StringBuilder();
        StringBuilder sbUrl = new StringBuilder();
        // All entries go into one script, so a single evaluation writes the whole map, and an
        // empty map gives an empty script. A null key or value becomes the text null inside the
        // quotes.
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            sb.append("window.sessionStorage.setItem('").append(escapeJs(entry.getKey())).append("','").append(escapeJs(entry.getValue()))
                    .append("');");
            sbUrl.append("javascript:sessionStorage.setItem('").append(escapeJs(entry.getKey())).append("','").append(escapeJs(entry.getValue()))
                    .append("');");
        }
        // android.webkit.WebView has evaluateJavascript only from API 19 (KITKAT), so older
        // devices run the same statements through a javascript: URL.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(sb.toString(), null);
        } else {
            webView.loadUrl(sbUrl.toString());
        }
    }

    public static void setSessionStorage(com.tencent.smtt.sdk.WebView webView, Map<String, String> dataMap) {
        StringBuilder sb = new StringBuilder();
        StringBuilder sbUrl = new StringBuilder();
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            sb.append("window.sessionStorage.setItem('").append(escapeJs(entry.getKey())).append("','").append(escapeJs(entry.getValue()))
                    .append("');");
            sbUrl.append("javascript:sessionStorage.setItem('").append(escapeJs(entry.getKey())).append("','").append(escapeJs(entry.getValue()))
                    .append("');");
        }
        // The check reads the device's Android version even for this WebView type, so the same API
        // 19 split applies.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(sb.toString(), null);
        } else {
            webView.loadUrl(sbUrl.toString());
        }
    }

    /**
     * localStorage.setItem("userId","002");
     */
    public static void setlocalStorage(android.webkit.WebView webView, Map<String, String> dataMap) {
        StringBuilder sb = new StringBuilder();
        StringBuilder sbUrl = new StringBuilder();
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            // Built the same way as the sessionStorage writers, but it targets localStorage, which
            // outlives the page session.
            sb.append("window.localStorage.setItem('").append(escapeJs(entry.getKey())).append("','").append(escapeJs(entry.getValue()))
                    .append("');");
            sbUrl.append("javascript:localStorage.setItem('").append(escapeJs(entry.getKey())).append("','").append(escapeJs(entry.getValue()))
                    .append("');");
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(sb.toString(), null);
        } else {
            webView.loadUrl(sbUrl.toString());
        }
    }

    public static void setlocalStorage(com.tencent.smtt.sdk.WebView webView, Map<String, String> dataMap) {
        StringBuilder sb = new StringBuilder();
        StringBuilder sbUrl = new StringBuilder();
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            sb.append("window.localStorage.setItem('").append(escapeJs(entry.getKey())).append("','").append(escapeJs(entry.getValue()))
                    .append("');");
            sbUrl.append("javascript:localStorage.setItem('").append(escapeJs(entry.getKey())).append("','").append(escapeJs(entry.getValue()))
                    .append("');");
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(sb.toString(), null);
        } else {
            webView.loadUrl(sbUrl.toString());
        }
    }

    /**
     * Passes the StatusBarUtil height through ScreenUtils.px2dp and returns it as decimal text,
     * ready to hand to loadValue.
     */
    public static String getStatusbarHeight(Context context) {
        return String.valueOf(ScreenUtils.px2dp(context, StatusBarUtil.getStatusBarHeight(context)));
    }

    // Escapes text placed inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // The callers append a null result as the text null.
        if (value == null) {
            return null;
        }
        // Backslashes must be doubled first. Doing it after the quote step would double the
        // backslash just added, turning it's into it\\'s and ending the literal early.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
