/*
 * Opens the detail screen for a tapped featured thumbnail, handing over the fragment's whole
 * featured list and the tapped index.
 */
package com.norratia.android.ui.fragments;

import android.view.View;

import com.norratia.android.ui.NorratiaActivity;

final class FeaturedItemClickListener implements View.OnClickListener {
    private FeedFragment fragment;
    private int position;

    FeaturedItemClickListener(FeedFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The lock is shared with FeedFragment and blocks a second push from a quick double tap.
        // FeedFragment clears it again in onResume.
        if (!this.fragment.clickLocked) {
        	this.fragment.clickLocked = true;
            VideoDetailFragment detailFragment = new VideoDetailFragment(this.fragment.featuredModels, true, this.position);
            ((NorratiaActivity)this.fragment.getActivity()).getTabFragmentManager().pushFragment(detailFragment);
        }
    }
}
