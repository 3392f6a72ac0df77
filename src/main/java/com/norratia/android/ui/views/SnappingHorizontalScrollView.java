/*
 * Turns the scroll offset into an item index by rounding to the nearest multiple of the interval.
 * The listener is told only when that index changes, and on release or cancel the strip scrolls to
 * that item's offset. The scroll the snap produces passes through onScrollChanged again, so the
 * listener can fire while the strip settles.
 */
package com.norratia.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A horizontal strip of equal items, one interval apart, that snaps to the nearest item when let go
 * and reports which item is first in view whenever that changes.
 */
public class SnappingHorizontalScrollView extends HorizontalScrollView {
    public interface OnFirstItemChangeListener {
        void onFirstItemChanged(int index);
    }

    /**
     * Item width in pixels; kept at least 1 so the divisions below never divide by zero.
     */
    private int interval = 1;
    private int firstItem = 0;
    private OnFirstItemChangeListener listener;

    public SnappingHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(int interval) {
        this.interval = Math.max(1, interval);
    }

    public void setOnFirstItemChangeListener(OnFirstItemChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Rounds to the nearest item: with an interval of 200, a scroll of 299 gives (299 + 100) /
        // 200 = 1 and 301 gives 2.
        int item = (l + interval / 2) / interval;
        if (item != firstItem) {
            firstItem = item;
            if (listener != null) {
                listener.onFirstItemChanged(item);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The same rounding picks the target, which is multiplied back into pixels; for
            // example, 301 snaps to 400.
            smoothScrollTo(((getScrollX() + interval / 2) / interval) * interval, 0);
        }
        return handled;
    }
}
