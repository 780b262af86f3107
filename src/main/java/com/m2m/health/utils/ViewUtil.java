/*
 * Sets a TextView's text from HTML, treating null as empty, in legacy parsing mode.
 */
package com.m2m.health.utils;

import android.text.Html;
import android.widget.TextView;

public class ViewUtil {

    public static void setTextHtml(TextView textView, String html) {
        textView.setText(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
    }
}
