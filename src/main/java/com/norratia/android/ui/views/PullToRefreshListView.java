/*
 * Watches touch events for a downward drag that starts while the list is at its top. On release it
 * calls the listener when the drag exceeded the maximum distance and refreshing is allowed.
 * pullStartY carries the start between the press and the release or cancel that follows it.
 */
package com.norratia.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that refreshes when, scrolled to its top, it is pulled down past the maximum pull
 * distance, while it is refreshable.
 */
public class PullToRefreshListView extends ListView {
    public interface PullToRefreshListener {
        void onRefresh(PullToRefreshListView view);
    }

    private PullToRefreshListener listener;
    private boolean refreshable = true;
    /**
     * Left at 0, any downward movement of more than 0 pixels counts as a pull.
     */
    private int maxPullDistance;
    /** Where the pull started, or -1 when no pull is going on. */
    private float pullStartY = -1;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullToRefreshListener(PullToRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    public void setMaxPullDistance(int distance) {
        this.maxPullDistance = distance;
    }

    private boolean atTop() {
        // An empty list counts as at the top; otherwise the first item must be position 0 with its
        // top not above the padding.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press that starts away from the top never starts a pull.
                pullStartY = atTop() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // With a start of 100, a release at 260 and a maximum of 150, the 160-pixel drag
                // triggers a refresh.
                if (pullStartY >= 0 && refreshable && listener != null && event.getY() - pullStartY > maxPullDistance) {
                    pullStartY = -1;
                    listener.onRefresh(this);
                    // Returning true here keeps this release from reaching ListView's own touch
                    // handling.
                    return true;
                }
                pullStartY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the pull so the next release cannot trigger a refresh.
                pullStartY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
