/*
 * Plays the Unity side of two video plug-ins. For NativeVideo, it sets UnityPlayer.currentActivity
 * and calls show, showText, pause, resume and hide by reflection, printing the view tree after
 * showText. For RGVideoPlayer, it registers 1000 ms of media with ShadowMediaPlayer and calls
 * playVideo. It then fires the surface callbacks by hand and idles the main looper past the
 * video's end, printing isPlaying and the screen before and after.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;
import com.veldatro.NativeVideo;
import com.veldatro.plugins.videoplayer.RGVideoPlayer;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Start of the two video plug-ins: Unity's part. Unity calls NativeVideo's methods by name through
 * JNI, whatever their access, and RGVideoPlayer's static methods; Android creates the surfaces.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPluginExample {

    /**
     * Prints the view tree depth first, indented two spaces more per level. TextView text appears
     * in quotes, a VideoView shows its URI, and any view not VISIBLE (INVISIBLE or GONE) is marked
     * hidden.
     */
    private static void printScreen(String indent, View view) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String state = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        if (view instanceof VideoView) {
            text = " playing " + shadowOf((VideoView) view).getVideoURIString();
        }
        System.out.println(indent + view.getClass().getSimpleName() + text + state);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printScreen(indent + "  ", ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Builds the signature Unity would use: a Context, then one String per argument. For example,
     * showText with two arguments looks up showText(Context, String, String).
     */
    private static void unityCalls(NativeVideo video, String method, Activity activity, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length + 1];
        Object[] values = new Object[args.length + 1];
        types[0] = Context.class;
        values[0] = activity;
        for (int i = 0; i < args.length; i++) {
            types[i + 1] = String.class;
            values[i + 1] = args[i];
        }
        // getDeclaredMethod finds only methods declared in NativeVideo itself and throws
        // NoSuchMethodException on any other signature. setAccessible lets private methods be
        // called.
        Method m = NativeVideo.class.getDeclaredMethod(method, types);
        m.setAccessible(true);
        // An exception thrown by the plug-in method arrives wrapped in InvocationTargetException.
        m.invoke(video, values);
        System.out.println("Unity calls NativeVideo." + method);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Set before the first plug-in call, since the host sets the activity before calling a
        // plug-in.
        UnityPlayer.currentActivity = activity;
        NativeVideo video = new NativeVideo();
        unityCalls(video, "show", activity, "rgvideo");
        unityCalls(video, "showText", activity, "Welcome back", "Tap to skip");
        printScreen("", activity.getWindow().getDecorView());
        unityCalls(video, "pause", activity);
        unityCalls(video, "resume", activity);
        unityCalls(video, "hide", activity);

        Uri uri = Uri.parse("android.resource://" + activity.getPackageName() + "/"
                + activity.getResources().getIdentifier("rgvideo", "raw", activity.getPackageName()));
        // ShadowMediaPlayer needs media info registered for a data source before it can play that
        // source. MediaInfo(1000, 0) means a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity second = Robolectric.setupActivity(Activity.class);
        RGVideoPlayer.playVideo(second, "rgvideo");
        // Takes the decor view's first child as the SurfaceView that playVideo added; any other
        // view there causes a ClassCastException.
        SurfaceView surface = (SurfaceView) ((ViewGroup) second.getWindow().getDecorView()).getChildAt(0);
        // Robolectric creates no real surface, so each callback registered on the fake holder is
        // told surfaceCreated by hand. This lets code that waits for the surface go on.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        System.out.println("RGVideoPlayer.playVideo: isPlaying=" + RGVideoPlayer.isPlaying());
        printScreen("", second.getWindow().getDecorView());
        // Idling 1100 ms, 100 ms past the 1000 ms duration, lets the shadow player reach
        // completion before isPlaying is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        System.out.println("after the video's end: isPlaying=" + RGVideoPlayer.isPlaying());
        printScreen("", second.getWindow().getDecorView());
    }
}
