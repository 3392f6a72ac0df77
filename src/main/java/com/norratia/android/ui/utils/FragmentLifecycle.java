package com.norratia.android.ui.utils;

/**
 * A screen told when it is shown again after the one above it was closed.
 */
public interface FragmentLifecycle {
    void onResume();
}
