/*
 * A play/pause bar that attaches itself to its anchor view when shown and detaches when hidden;
 * being attached is its only "showing" state. A main-thread Handler runs the hider after the
 * timeout, and each show or hide first cancels any pending hider. The button toggles whichever
 * MediaPlayer was set last.
 */
package com.norratia.android.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * A bar of playback controls (play and pause) shown over the bottom of its anchor view.
 */
public class MediaControllerView extends FrameLayout {
    private final Button playPause;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted on the main looper, so the timed hide runs on the UI thread.
     */
    private final Runnable hider = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private ViewGroup anchor;
    private MediaPlayer player;

    public MediaControllerView(Context context) {
        super(context);
        setBackgroundColor(0xCC000000);
        playPause = new Button(context);
        playPause.setTextColor(Color.WHITE);
        // The first label assumes the player is already playing when the bar first appears.
        playPause.setText("Pause");
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before setMediaPlayer is called, clicks do nothing.
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }
                    // The label is read back from the player after the toggle, so it shows the
                    // player's actual state.
                    playPause.setText(player.isPlaying() ? "Pause" : "Play");
                }
            }
        });
        addView(playPause, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setAnchorView(ViewGroup anchor) {
        this.anchor = anchor;
    }

    public void setMediaPlayer(MediaPlayer player) {
        this.player = player;
    }

    public boolean isShowing() {
        return getParent() != null;
    }

    /** Shows the bar over the anchor; a timeout of 0 keeps it until hide(). */
    public void show(int timeoutMillis) {
        // Without an anchor, show only reschedules the timer and adds nothing.
        if (!isShowing() && anchor != null) {
            anchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // Each show restarts the countdown: show(3000) twice, 2 s apart, hides 3 s after the
        // second call.
        handler.removeCallbacks(hider);
        if (timeoutMillis > 0) {
            handler.postDelayed(hider, timeoutMillis);
        }
    }

    public void hide() {
        // Cancelling first stops a stale timer from firing after an explicit hide.
        handler.removeCallbacks(hider);
        if (isShowing()) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
