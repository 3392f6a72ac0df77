/*
 * Checks NativeVideo on a plain activity: playing a raw video resource, showing two text lines,
 * and pausing and resuming at the saved position. It also checks the Unity message sent when
 * playback completes and when the video is hidden. The video view and text views are found by
 * resource name, and Robolectric's ShadowVideoView records the URI and playback state.
 */
package com.veldatro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class NativeVideoTest {

    private int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void showsPausesResumesAndReportsTheEnd() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        NativeVideo video = new NativeVideo();
        video.show(activity, "rgvideo");
        video.showText(activity, "Chapter 1", "Tap to skip");

        VideoView view = activity.findViewById(id(activity, "videoview"));
        ShadowVideoView shadow = shadowOf(view);
        assertEquals("android.resource://com.jumpgames.rswJJ/raw/rgvideo", shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals("Chapter 1", ((TextView) activity.findViewById(id(activity, "videoText1"))).getText().toString());
        assertEquals("Tap to skip", ((TextView) activity.findViewById(id(activity, "videoText2"))).getText().toString());

        view.seekTo(400);
        video.pause(activity);
        assertEquals(ShadowVideoView.SUSPEND, shadow.getCurrentVideoState());
        assertEquals(View.INVISIBLE, view.getVisibility());
        // The position is moved to 0 while paused. Resuming must still return to 400, so the
        // position saved by pause() is restored.
        view.seekTo(0);
        video.resume(activity);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(ShadowVideoView.RESUME, shadow.getCurrentVideoState());
        assertEquals(400, view.getCurrentPosition());

        UnityPlayer.messages.clear();
        // Completion hides the view and reports to Unity. The hide() call after it reports again,
        // so two identical messages are expected: ABDownloadManager, VideoFinished, empty payload.
        shadow.getOnCompletionListener().onCompletion(null);
        assertEquals(View.INVISIBLE, view.getVisibility());
        video.hide(activity);
        assertEquals(2, UnityPlayer.messages.size());
        for (String[] message : UnityPlayer.messages) {
            assertArrayEquals(new String[] {"ABDownloadManager", "VideoFinished", ""}, message);
        }
    }
}
