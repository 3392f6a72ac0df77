/*
 * Hosts video playback. It inflates the player layout, finds the surface container and bottom
 * list, creates a MediaControllerView anchored to that container, and registers itself as the
 * surface holder's callback. A touch anywhere on the root view toggles the controller, while
 * showControls and hideControls act on the surface view instead. The surface callbacks and
 * onControlsVisibilityChanged do nothing here, and since the class and these methods are not
 * final, subclasses can override them.
 */
package com.norratia.android.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norratia.android.ui.adapters.PlaybackControls;
import com.norratia.android.ui.utils.ResourceLookup;
import com.norratia.android.ui.views.AspectRatioSurfaceView;
import com.norratia.android.ui.views.MediaControllerView;
import com.norratia.android.ui.views.PullToRefreshListView;

public class PlayerFragment extends BaseFragment implements SurfaceHolder.Callback, PlaybackControls
{
    protected FrameLayout surfaceContainer;
    protected AspectRatioSurfaceView surfaceView;
    protected View rootView;
    protected PullToRefreshListView bottomList;
    protected MediaControllerView controller;
    protected int position = 0;

    /**
     * Each call flips the controller between shown and hidden, depending on isShowing.
     */
    protected final void toggleControls() {
        if (controller.isShowing()) {
            controller.hide();
        } else {
            controller.show(0);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceLookup.getIdentifier("layout", "z_norratia_fragment_player"), container, false);

        surfaceContainer = (FrameLayout)rootView.findViewById(ResourceLookup.getIdentifier("id", "videoSurfaceContainer"));

        bottomList = (PullToRefreshListView)rootView.findViewById(ResourceLookup.getIdentifier("id", "intermediateBottom"));

        // Returning true consumes every touch event. Only ACTION_DOWN toggles, so one tap flips
        // the controls once rather than again on move or up.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
			@Override
            public final boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleControls();
                }

                return true;
            }
        });

        controller = new MediaControllerView(getActivity());
        // The anchor is the surface container looked up above, so that lookup must come first.
        controller.setAnchorView(surfaceContainer);

        surfaceView = (AspectRatioSurfaceView)rootView.findViewById(ResourceLookup.getIdentifier("id", "surface_view"));
        // This callback is removed again in onDestroy(), so keep the two in step.
        surfaceView.getHolder().addCallback(this);

        return rootView;
    }

    @Override
    public void showControls() {
        surfaceView.show();
    }

    @Override
    public final void hideControls() {
        surfaceView.hide();
    }

    protected void onControlsVisibilityChanged(boolean visible) {}

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onDestroy() can run when onCreateView() never created the view. Then surfaceView is still
        // null and there is nothing to unregister.
        if (surfaceView!= null && surfaceView.getHolder() != null) {
            surfaceView.getHolder().removeCallback(this);
        }
    }

    @Override
	public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
	public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
