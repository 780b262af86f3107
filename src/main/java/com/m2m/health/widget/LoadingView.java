package com.m2m.health.widget;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinning progress indicator.
 */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context) {
        super(context);
    }
}
