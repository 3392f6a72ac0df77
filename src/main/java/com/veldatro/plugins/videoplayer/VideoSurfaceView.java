/*
 * Plays a single URI on its own MediaPlayer once the view's surface exists. Registering as the
 * holder's callback links the surface's life to the player, and losing the surface only detaches
 * the display.
 */
package com.veldatro.plugins.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface that plays one video URI on its media player as soon as the surface exists.
 */
public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Public, so code holding the view can control or release the player.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    private final String uri;

    public VideoSurfaceView(Context context, String uri) {
        super(context);
        this.uri = uri;
        // Without this registration the surface callbacks, and so playback, would never run.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mediaPlayer.setDisplay(holder);
            mediaPlayer.setDataSource(getContext(), Uri.parse(uri));
            // prepare is synchronous and blocks the calling thread until the media is ready; any
            // failure is only logged.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e(RGVideoPlayer.TAG, "Could not play " + uri, e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the player from the surface that is going away; playback itself is not stopped.
        mediaPlayer.setDisplay(null);
    }
}
