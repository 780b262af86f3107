/*
 * Routes WebView navigation: tel: links open in an external app, http and https links load in the
 * same WebView, and other schemes fall back to the WebView. Resource loads and finished pages are
 * passed to an optional WebViewClientListeningT, and any certificate error stops the load.
 */
package com.m2m.health.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class MyWebViewClientT extends WebViewClient {
    private Context context;
    private WebViewClientListeningT listening;

    /**
     * Without a listener, onLoadResource and onPageFinished only run the base behaviour.
     */
    public MyWebViewClientT(Context context) {
        this.context = context;
    }

    public MyWebViewClientT(Context context, WebViewClientListeningT listening) {
        this.context = context;
        this.listening = listening;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Starts an ACTION_VIEW intent for the number and returns true, so the WebView itself does
        // not try to load the tel: URL.
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            // Web links load in this WebView. Returning true keeps the WebView from loading it a
            // second time.
            view.loadUrl(url);
        } else {
            // Other schemes (file:, javascript:, ...) are left to the WebView and its own rules.
            return false;
        }
        return true;
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        super.onLoadResource(webView, url);
        if (listening != null) {
            listening.onLoadResource(webView, url);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (listening != null) {
            listening.onPageFinished(webView, url);
        }
    }


    /**
     * Calls cancel rather than proceed, so a page with a certificate error stays unloaded and the
     * user gets no prompt.
     */
    @Override
    public void onReceivedSslError(WebView webView, final SslErrorHandler sslErrorHandler, SslError sslError) {
        //证书校验失败时取消加载
        sslErrorHandler.cancel();
    }


}
