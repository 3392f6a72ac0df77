/*
 * Plays a fixed copy of a video list on the player surface and lists the same videos below it,
 * each surface getting its own MediaPlayer. onCreateView sets the title and the list, and
 * surfaceCreated builds the player, hands it to the controller and calls play(position). play
 * resets the player and prepares the new URL asynchronously, onPrepared starts it, and
 * onCompletion calls play again for the next index when in playlist mode. play needs the title
 * view from onCreateView and the player from surfaceCreated, and surfaceDestroyed releases that
 * player.
 */
package com.norratia.android.ui.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norratia.android.Norratia;
import com.norratia.android.fonts.FontProvider;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.adapters.VideoListAdapter;
import com.norratia.android.ui.utils.ResourceLookup;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the chosen video (the index into the list) on the player's surface, with the list below.
 * In a playlist the next video plays when one ends.
 */
public class VideoDetailFragment extends PlayerFragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private final List<VideoModel> videos;
    private final boolean playlist;
    private MediaPlayer player;
    private TextView title;

    public VideoDetailFragment(List<VideoModel> videos, boolean playlist, int index) {
        // The list is copied, so later changes to the caller's list cannot shift the indexes that
        // position points at.
        this.videos = new ArrayList<VideoModel>(videos);
        this.playlist = playlist;
        // The index is not checked; it must be within videos or the get in onCreateView throws.
        this.position = index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        title = (TextView) root.findViewById(ResourceLookup.getIdentifier("id", "videoTitle"));
        title.setText(videos.get(position).title);
        // Pull-to-refresh is turned off because this list is fixed when the fragment is
        // constructed.
        bottomList.setRefreshable(false);
        bottomList.setAdapter(new VideoListAdapter(getActivity(), 0, videos, true, FontProvider.getTypeface(FontProvider.FontStyle.REGULAR), videos.get(position)));
        return root;
    }

    /**
     * Position is set before anything else so onCompletion advances from the new video; reset
     * returns the player to idle so a new data source may be set; a failure is only logged,
     * leaving title and position already moved.
     */
    private void play(int index) {
        position = index;
        title.setText(videos.get(index).title);
        try {
            player.reset();
            player.setDataSource(videos.get(index).video_url);
            player.prepareAsync();
        } catch (Exception e) {
            Norratia.Logger.log("Cannot play " + videos.get(index).video_url + ": " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each new surface gets a fresh player, so recreating the surface restarts the current
        // video from its beginning.
        player = new MediaPlayer();
        player.setDisplay(holder);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        controller.setMediaPlayer(player);
        play(position);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops after the last video: with 3 videos and position 2, 2 + 1 < 3 is false.
        if (playlist && position + 1 < videos.size()) {
            play(position + 1);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The null check makes a second call harmless, which onDestroy relies on.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        // Passing null is fine because surfaceDestroyed never reads the holder.
        surfaceDestroyed(null);
        super.onDestroy();
    }
}
