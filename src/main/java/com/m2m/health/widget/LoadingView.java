/*
 * ProgressBar subclass with no behaviour of its own; both constructors pass straight to
 * ProgressBar.
 */
package com.m2m.health.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinning progress indicator.
 */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from XML.
     */
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
