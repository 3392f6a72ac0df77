package com.veldatro.plugins.videoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.veldatro.plugins.utilities.RGPluginsLog;

/**
 * Singleton that also acts as the completion listener for every video it creates. The static view
 * holds the most recent video view, and the play, pause, resume and stop calls act on that view
 * only.
 */
public final class RGVideoPlayer implements MediaPlayer.OnCompletionListener {
    //We can play/pause/resume video. 
    //We are using a VideoSurfaceView. So, before trying to Play/Pause/Resume them, 
    //we must check if we already are displaying some video. 
    //That's why we need to store Video View in some global variable.
    private static View view;
    public final static String TAG = "RG_VideoPlayer: ";
    private static RGVideoPlayer instance;
    private static Context context;
    //Constructor is made private, because we are using singleton.
    private RGVideoPlayer(Context context) {
        // The context is stored statically, and onCompletion later stops the video with it.
        // playVideo replaces it with the activity that plays each video.
        RGVideoPlayer.context = context;
    }
    //We are using singleton. We will check if there is no other instance not already allocated, then create the new one.
    private static void createInstance(Context context) {
        // Later calls keep the existing instance; playVideo then updates its context.
        if (instance == null) {
            instance = new RGVideoPlayer(context);
        }
    }
    //VideoView requires, path/url of the video. So, this function generates path of the video to be played from.
    private static String getFilePathFromRawFolder(Context context, String fileName) {
        // If user has given extension with filename, remove it.
        if (fileName.contains(".")) {
            // Cuts at the first dot, so "intro.v2.mp4" becomes "intro".
            fileName = fileName.substring(0, fileName.indexOf('.'));
        }
        //Finds path of file in RAW folder.
        int resID = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());
        // getIdentifier returns 0 when no raw resource matches. This only logs, and the URI below
        // is still built from that id.
        if (resID <= 0) {
            Log.d(TAG, "No resource found with name: " + fileName);
        }
        String uri = "android.resource://" + context.getPackageName() + "/" + resID;
        return uri;
    }
    //Creates video view.
    public static View getVideoView(Context context, String videoPath) {
        Log.d(TAG, "RG_VideoPlayer: FileName: " + videoPath);
        View videoView = null;
        videoPath = getFilePathFromRawFolder(context, videoPath);
        // From API 14 a VideoSurfaceView is used; older devices fall back to VideoView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.d(TAG, "RG_VideoPlayer: Playing Video with API >= 14");
            try {
                videoView = new VideoSurfaceView(context, videoPath);
                ((VideoSurfaceView) videoView).mediaPlayer.setOnCompletionListener(instance);
                // The view is recorded only on success. On an exception this returns null and the
                // previous view stays current.
                view = videoView;
            } catch (Exception e) {
                e.printStackTrace();
                videoView = null;
            }
        } else {
            Log.d(TAG, "RG_VideoPlayer: Playing Video with API < 14");
            videoView = new VideoView(context);
            ((VideoView) videoView).setVideoURI(Uri.parse(videoPath));
            ((VideoView) videoView).requestFocus();
            ((VideoView) videoView).setOnCompletionListener(instance);
            ((VideoView) videoView).setZOrderOnTop(true);
            ((VideoView) videoView).start();
            view = videoView;
        }
        return videoView;
    }
    //If some video is already playing, we return value true.
    public static boolean isPlaying() {
        boolean returnVal = false;
        if (view != null) {
            if (view instanceof VideoSurfaceView) {
                VideoSurfaceView videoSurfaceView = (VideoSurfaceView) view;
                if (videoSurfaceView.mediaPlayer != null) {
                    if (videoSurfaceView.mediaPlayer.isPlaying()) {
                        returnVal = videoSurfaceView.mediaPlayer.isPlaying();
                    }
                }
            } else if (view instanceof VideoView) {
                returnVal = ((VideoView) view).isPlaying();
            }
        }
        return returnVal;
    }
    /**
     * Does nothing when no video view has been created yet.
     */
    public static void pauseVideo() {
        if (view != null) {
            if (view instanceof VideoSurfaceView) {
                VideoSurfaceView videoView = (VideoSurfaceView) view;
                if (videoView.mediaPlayer != null) {
                    if (videoView.mediaPlayer.isPlaying()) {
                        videoView.mediaPlayer.pause();
                    }
                }
            } else if (view instanceof VideoView) {
                ((VideoView) view).pause();
            }
        }
    }
    @SuppressLint({"InlinedApi", "NewApi"})
    public static void playVideo(final Context context, final String fileName) {
        // Must run before getVideoView so the completion listener is not null.
        createInstance(context);
        RGVideoPlayer.context = context;
        // The context must be an Activity, or this cast throws.
        final Activity activity = (Activity) context;
        // The view hierarchy may only be changed on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup contentView = (ViewGroup)activity.getWindow().getDecorView();
                View[] child = new View[contentView.getChildCount()];
                for(int s=0; s<child.length; s++){
                    child[s] = contentView.getChildAt(s);
                }

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(contentView.getWidth(), contentView.getHeight());
                // Index 0 puts the video first in the decor view's drawing order, behind the
                // existing children.
                // No view is added when it could not be built.
                View videoView = getVideoView(context, fileName);
                if (videoView != null) {
                    contentView.addView(videoView, 0);
                }
            }
        });

    }
    /**
     * The VideoSurfaceView player is restarted only when it is not already playing.
     */
    public static void resumeVideo() {
        if (view != null) {
            if (view instanceof VideoSurfaceView) {
                VideoSurfaceView videoView = (VideoSurfaceView) view;
                if (videoView.mediaPlayer != null) {
                    if (!videoView.mediaPlayer.isPlaying()) {
                        videoView.mediaPlayer.start();
                    }
                }
            } else if (view instanceof VideoView) {
                ((VideoView) view).resume();
            }
        }

    }
    public static void stopVideo(Context context) {
        try {
            if (view != null) {
                // Only a video that is currently playing is stopped and removed. A paused video is
                // left as it is.
                if (isPlaying()) {
                    if (view instanceof VideoSurfaceView) {
                        VideoSurfaceView videoView = (VideoSurfaceView) view;
                        if (videoView.mediaPlayer != null) {
                            if (videoView.mediaPlayer.isPlaying()) {
                                videoView.mediaPlayer.stop();
                            }
                        }
                    } else if (view instanceof VideoView) {
                        ((VideoView) view).stopPlayback();
                    }
                    // Requires an Activity context, as in playVideo.
                    final Activity activity = (Activity) context;
                    // playVideo added the view to the decor view, so it is removed from there.
                    final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                    // Removal is posted to the UI thread. It reads the static view when it runs,
                    // not when it is posted.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            decorView.removeView(view);
                        }
                    });

                }
            }
        } catch (Exception e) {
            RGPluginsLog.e(e);
        }

    }
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d(TAG, "On Completion Listener Called, Video Finished, Removin" +
                "f Video View from Main Window");
        // Uses the context of the activity that played the video.
        stopVideo(RGVideoPlayer.context);
        // A finished player no longer counts as playing, so stopVideo leaves its view: remove it here.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

}
