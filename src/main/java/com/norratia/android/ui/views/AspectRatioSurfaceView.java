/*
 * A SurfaceView that takes its width from the layout and sets its height from that width in a 16:9
 * ratio; show and hide toggle visibility.
 */
package com.norratia.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

/**
 * The player's surface: as wide as it may be, and 16:9 high.
 */
public class AspectRatioSurfaceView extends SurfaceView {

    public AspectRatioSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored; integer division truncates, so a width of 1080 gives 1080 *
        // 9 / 16 = 607.
        setMeasuredDimension(width, width * 9 / 16);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // INVISIBLE keeps the view's space in the layout, so the views around it do not move.
        setVisibility(View.INVISIBLE);
    }
}
