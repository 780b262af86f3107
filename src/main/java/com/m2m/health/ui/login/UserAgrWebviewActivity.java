/*
 * Shows a web page in a WebView under an action-bar title, both taken from the url and title
 * intent extras. onCreate sets the title, configures the WebView settings and then loads the URL.
 */
package com.m2m.health.ui.login;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;

import butterknife.BindView;

import com.m2m.health.R;
import com.m2m.health.base.ActionBarActivity;
import com.m2m.health.base.BaseWebView;

public class UserAgrWebviewActivity extends ActionBarActivity {

    @BindView(R.id.webview)
    BaseWebView mainWebview;
    private String url, title;

    @Override
    protected int getLayoutId() {
        return R.layout.act_user_agr_webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        setTopTitle(title);
        WebSettings webSettings = mainWebview.getSettings();
        // JavaScript, script-opened windows and DOM storage are enabled so script-driven pages
        // work; LOAD_NO_CACHE loads from the network instead of the cache.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);//是否显示缩放按钮，默认false
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。大视图模式
        webSettings.setBlockNetworkImage(false);//是否显示网络图像
        webSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        // setMixedContentMode exists only from API 21, hence the version check; compatibility mode
        // lets some insecure content load on secure pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mainWebview.loadUrl(url);
    }
}
