/*
 * Tests RGVideoPlayer's play, pause, resume and stop, and checks that its view leaves the window
 * once playback stops or completes.
 */
package com.veldatro.plugins.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RGVideoPlayerTest {

    /** Plays rgvideo as a Unity script does; the host creates the surface. */
    static VideoSurfaceView play(Activity activity) {
        Uri uri = Uri.parse("android.resource://" + activity.getPackageName() + "/"
                + activity.getResources().getIdentifier("rgvideo", "raw", activity.getPackageName()));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        RGVideoPlayer.playVideo(activity, "rgvideo.mp4");
        // playVideo adds its VideoSurfaceView as the decor view's first child.
        VideoSurfaceView view = (VideoSurfaceView) ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        return view;
    }

    @Test
    public void playsPausesResumesAndStops() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        VideoSurfaceView view = play(activity);
        assertTrue(RGVideoPlayer.isPlaying());
        RGVideoPlayer.pauseVideo();
        assertFalse(RGVideoPlayer.isPlaying());
        RGVideoPlayer.resumeVideo();
        assertTrue(RGVideoPlayer.isPlaying());
        RGVideoPlayer.stopVideo(activity);
        // The view is removed through the main looper, so the looper is idled before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(RGVideoPlayer.isPlaying());
        assertNull(view.getParent());
    }

    @Test
    public void completionRemovesTheView() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        VideoSurfaceView view = play(activity);
        // 1100 ms passes the 1000 ms media duration, so completion fires and removes the view.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertFalse(RGVideoPlayer.isPlaying());
        assertNull(view.getParent());
    }
}
