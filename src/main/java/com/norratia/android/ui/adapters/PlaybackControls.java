package com.norratia.android.ui.adapters;

/**
 * A player whose playback controls can be shown and hidden.
 */
public interface PlaybackControls {
    void showControls();

    void hideControls();
}
