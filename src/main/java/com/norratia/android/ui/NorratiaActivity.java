/*
 * Hosts the video feed in a single white FrameLayout and keeps a stack of BaseFragment screens in
 * it through TabFragmentManager. onCreate sets up resource lookup and pushes the feed as the
 * bottom screen. Back pops screens until only the feed remains and then leaves the activity, and
 * onDestroy tears down every screen.
 */
package com.norratia.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.norratia.android.ui.fragments.BaseFragment;
import com.norratia.android.ui.fragments.FeedFragment;
import com.norratia.android.ui.utils.FragmentLifecycle;
import com.norratia.android.ui.utils.ResourceLookup;

import java.util.ArrayList;

/**
 * The video feed's activity: starts on the feed, and shows each pushed screen over the previous
 * one until back closes it.
 */
public class NorratiaActivity extends Activity {
    private TabFragmentManager tabFragmentManager;

    /** The stack of screens shown in the activity's content frame. */
    public static final class TabFragmentManager {
        private final Activity activity;
        private final FrameLayout container;
        /**
         * fragments and views are parallel lists: the view at each index was made by the fragment
         * at the same index, and the last entry is the screen on show.
         */
        private final ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
        private final ArrayList<View> views = new ArrayList<View>();

        TabFragmentManager(Activity activity, FrameLayout container) {
            this.activity = activity;
            this.container = container;
        }

        /** Shows the screen's view over the current one. */
        public void pushFragment(BaseFragment fragment) {
            View view = fragment.attach(activity, container);
            if (!views.isEmpty()) {
                // Lower screens are made invisible rather than removed, so their views keep their
                // state and come back as they were on pop.
                views.get(views.size() - 1).setVisibility(View.INVISIBLE);
            }
            fragments.add(fragment);
            views.add(view);
            // Added last, the new view draws above the others in the FrameLayout.
            container.addView(view);
        }

        /** Closes the top screen and shows the one below again; false when only one is left. */
        boolean popFragment() {
            // The bottom screen is never popped, so back on the feed falls through to the
            // activity.
            if (fragments.size() <= 1) {
                return false;
            }
            fragments.remove(fragments.size() - 1).onDestroy();
            container.removeView(views.remove(views.size() - 1));
            // The screen below is shown again and, if it implements FragmentLifecycle, told that
            // it has resumed.
            views.get(views.size() - 1).setVisibility(View.VISIBLE);
            BaseFragment shown = fragments.get(fragments.size() - 1);
            if (shown instanceof FragmentLifecycle) {
                ((FragmentLifecycle) shown).onResume();
            }
            return true;
        }

        void clear() {
            while (!fragments.isEmpty()) {
                // Screens are destroyed from the top down.
                fragments.remove(fragments.size() - 1).onDestroy();
            }
            views.clear();
            container.removeAllViews();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up before the feed screen is made, because its views and adapters look resources up
        // by name.
        ResourceLookup.init(this);
        FrameLayout container = new FrameLayout(this);
        container.setBackgroundColor(0xFFFFFFFF);
        setContentView(container);
        tabFragmentManager = new TabFragmentManager(this, container);
        tabFragmentManager.pushFragment(new FeedFragment());
    }

    public TabFragmentManager getTabFragmentManager() {
        return tabFragmentManager;
    }

    @Override
    public void onBackPressed() {
        if (!tabFragmentManager.popFragment()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        tabFragmentManager.clear();
        super.onDestroy();
    }
}
