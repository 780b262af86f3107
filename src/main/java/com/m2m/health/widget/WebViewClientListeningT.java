/*
 * Callback contract relaying page-finished and resource-loading events from the SDK WebView.
 */
package com.m2m.health.widget;

import com.tencent.smtt.sdk.WebView;

public interface WebViewClientListeningT {
    void onPageFinished(WebView view, String url);
    void onLoadResource(WebView view, String url);
}
