package com.norratia.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the feed's screens. Not an Android fragment: the activity's tab fragment manager attaches
 * it (attach), which makes its view with onCreateView(), and tears it down with onDestroy() when it
 * leaves the stack.
 */
public abstract class BaseFragment {
    private Activity activity;

    /** Makes the screen's view. */
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** Called once when the screen is removed; subclasses release what they hold. */
    public void onDestroy() {
    }

    /** The activity the screen is shown in. */
    public final Activity getActivity() {
        return activity;
    }

    /** Attaches the screen to the activity and makes its view for the container. */
    public final View attach(Activity activity, ViewGroup container) {
        this.activity = activity;
        return onCreateView(LayoutInflater.from(activity), container, null);
    }
}
