/*
 * Launches NorratiaActivity with LoopbackServer running. It then gives background loading two
 * seconds of wall time and looper time, and prints how many feed rows were loaded along with every
 * visible text. Native graphics and a 360 by 640 dp screen make the drawn bitmap a real image of
 * the layout. Last, it taps the first featured video, fires the player surface's callbacks and
 * prints the player screen.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norratia.android.ui.NorratiaActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.LoopbackServer;

/**
 * Start of the video feed: Android starts NorratiaActivity, which loads the feed from the feed
 * server stand-in; prints the screen's texts and saves a picture of it in target/feed-screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FeedExample {

    /**
     * Walks the view tree depth first and prints every shown, non-empty TextView with a two-space
     * indent.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void run() throws Exception {
        LoopbackServer server = LoopbackServer.start();
        NorratiaActivity activity = Robolectric.buildActivity(NorratiaActivity.class).setup().get();
        // Each of the 100 rounds sleeps 20 ms so background work can finish, then runs 20 ms of
        // looper time so whatever that work posted back gets handled.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        ListView list = activity.findViewById(activity.getResources().getIdentifier("list", "id", activity.getPackageName()));
        // The adapter's count includes header and footer views, so they are subtracted to leave
        // only the feed rows.
        System.out.println("feed screen (" + (list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount()) + " recent videos loaded):");
        printTexts(activity.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. The target directory must already
        // exist, or FileOutputStream throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/feed-screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/feed-screenshot.png");

        // The user taps the first featured video; Android creates the player's surface.
        ViewGroup strip = activity.findViewById(activity.getResources().getIdentifier("featuredVideos", "id", activity.getPackageName()));
        // The clip URL on the loopback port is registered with ShadowMediaPlayer before the click
        // asks the player to load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:" + LoopbackServer.PORT + "/files/clip.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        strip.getChildAt(0).performClick();
        SurfaceView surface = activity.findViewById(activity.getResources().getIdentifier("surface_view", "id", activity.getPackageName()));
        // As in RGVideoPlayerTest, the surface callbacks are fired by hand, and the idle that
        // follows lets playback start before the screen is printed.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("player screen:");
        printTexts(activity.getWindow().getDecorView());
        server.stop();
    }
}
