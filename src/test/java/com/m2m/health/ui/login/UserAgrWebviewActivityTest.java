/*
 * Launches the agreement web page activity with url and title extras, then checks the title bar
 * text, the URL loaded into its web view and that JavaScript is enabled.
 */
package com.m2m.health.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.m2m.health.MyApp;
import com.m2m.health.R;
import com.m2m.health.base.BaseWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserAgrWebviewActivityTest {

    @Test
    public void showsTheAgreementPageWithItsTitle() {
        // The activity runs under the app's own MyApp application class, not a default one.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        String url = "https://h.healthapp.example/agreement?type=appyonghuxieyi&name=%E7%94%A8%E6%88%B7%E5%8D%8F%E8%AE%AE";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAgrWebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "用户协议");

        UserAgrWebviewActivity activity = Robolectric.buildActivity(UserAgrWebviewActivity.class, intent).setup().get();

        assertEquals("用户协议", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
        BaseWebView webView = activity.findViewById(R.id.webview);
        // getLastLoadedUrl is compared as an exact string, so the percent-encoded name must reach
        // the web view still encoded.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }
}
