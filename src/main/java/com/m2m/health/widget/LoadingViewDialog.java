package com.m2m.health.widget;

import android.content.Context;

/**
 * The page-loading dialog of the web host: the plain loading dialog.
 */
public class LoadingViewDialog extends LoadingDialog {

    public LoadingViewDialog(Context context) {
        super(context);
    }
}
