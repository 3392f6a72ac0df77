/*
 * Adds or removes a centred indeterminate ProgressBar in a FrameLayout, finding it again by a
 * fixed tag, so show and hide pair up across calls without the caller holding the view.
 */
package com.norratia.android.ui.utils;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinning progress indicator in the middle of a frame, at most one per frame.
 */
public final class LoadingIndicator {
    private static final String TAG = "norratia_loading_indicator";

    public static void show(FrameLayout frame) {
        // The tag lookup makes repeated show calls add only one bar.
        if (frame.findViewWithTag(TAG) == null) {
            ProgressBar bar = new ProgressBar(frame.getContext());
            bar.setTag(TAG);
            bar.setIndeterminate(true);
            frame.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public static void hide(FrameLayout frame) {
        // Hiding a frame that shows no bar does nothing.
        View bar = frame.findViewWithTag(TAG);
        if (bar != null) {
            frame.removeView(bar);
        }
    }
}
