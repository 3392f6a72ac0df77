/*
 * Checks the video feed screen against a LoopbackServer started before each activity. The tests
 * cover the featured strip and its header texts, paging of recent videos, pull-to-refresh, the
 * error footer, pushing the detail screen, and the player's controls and surface callback. Loading
 * is asynchronous, so settle() alternates real sleeps with main-looper time until a condition
 * holds. Views are found by resource name, and recent videos are counted through the adapter
 * wrapped by the list's header and footer.
 */
package com.norratia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.norratia.android.ui.views.PullToRefreshListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.LoopbackServer;

/**
 * Fixes the screen at 360 by 640 dp, so the thumbnail width and list layout are the same on every
 * run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NorratiaActivityTest {
    private LoopbackServer server;
    private NorratiaActivity activity;
    private PullToRefreshListView list;
    private ViewGroup strip;

    private View view(View root, String name) {
        return root.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private String text(View root, String... names) {
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            text.append(text.length() > 0 ? " | " : "").append(((TextView) view(root, name)).getText());
        }
        return text.toString();
    }

    /**
     * Runs up to 300 rounds of 10 ms real sleep plus 20 ms of looper time. The final assertion
     * reports a timeout as a failure instead of returning silently.
     */
    private void settle(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.call());
    }

    private int recentCount() {
        // The list has header and footer views, so getAdapter() returns a HeaderViewListAdapter.
        // Counting its wrapped adapter leaves those views out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private ViewGroup screens() {
        // The first child of the content view stacks the screens: one child is the feed alone, and
        // two means a detail screen is pushed on top.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void pull() {
        long now = SystemClock.uptimeMillis();
        // A drag from y 10 to y 200, 190 px down at the same x, within 50 ms, is the gesture used
        // as a pull. Both events are dispatched directly, with no moves in between.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    @Before
    public void startFeed() throws Exception {
        server = LoopbackServer.start();
        activity = Robolectric.buildActivity(NorratiaActivity.class).setup().get();
        list = (PullToRefreshListView) view(activity.getWindow().getDecorView(), "list");
        strip = (ViewGroup) view(activity.getWindow().getDecorView(), "featuredVideos");
        // The feed counts as loaded once all six featured thumbnails are present and at least four
        // recent videos are listed.
        settle(() -> strip.getChildCount() == 6 && recentCount() >= 4);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void feedPagesHeaderRefreshAndError() throws Exception {
        View header = activity.getWindow().getDecorView();
        assertEquals("6 featured videos | Dragon raid: final boss | aria | 1.5M | 21K | 1.2K", text(header,
                "featuredVideosCount", "currentFeaturedTitle", "currentFeaturedAuthor", "views", "likes", "comments"));
        // Scrolls by one thumbnail width plus 16 px (8 on each side). The header then shows the
        // second featured video.
        view(header, "featuredScrollView").scrollTo(activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("norratiaWatchFeaturedThumbnailWidth", "dimen", activity.getPackageName())) + 8 * 2, 0);
        assertEquals("Speedrun of level 12 | blaze | 98.7K | 4.3K | 87", text(header, "currentFeaturedTitle", "currentFeaturedAuthor", "views", "likes", "comments"));

        // Selecting the last row asks for the next page. The loop stops when the footer is gone,
        // after at most three pages, and 10 videos are expected in all.
        for (int i = 0; i < 3 && list.getFooterViewsCount() > 0; i++) {
            list.setSelection(list.getCount() - 1);
            int before = recentCount();
            settle(() -> recentCount() > before);
        }
        assertEquals(10, recentCount());
        assertEquals(0, list.getFooterViewsCount());

        View firstThumbnail = strip.getChildAt(0);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        pull();
        // A pull clears the recent list at once, before the reload finishes.
        assertEquals(0, recentCount());
        settle(() -> strip.getChildCount() == 6 && recentCount() >= 4);
        // Reloading rebuilds the strip with new thumbnail views rather than reusing the old ones.
        assertNotSame(firstThumbnail, strip.getChildAt(0));
        assertEquals("Beginner tips", ((com.norratia.android.ui.adapters.VideoListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getVideo(0).title);

        // With the server stopped, the refresh must fail. It is expected to remove the header and
        // leave one footer whose view shows the norratiaErrorRetrievingFeed string.
        server.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        pull();
        settle(() -> list.getHeaderViewsCount() == 0 && list.getFooterViewsCount() == 1);
        String error = ((TextView) list.getAdapter().getView(list.getCount() - 1, null, list)).getText().toString();
        assertEquals(activity.getString(activity.getResources().getIdentifier("norratiaErrorRetrievingFeed", "string", activity.getPackageName())), error);
        // A new server and another pull bring the header and six thumbnails back.
        server = LoopbackServer.start();
        pull();
        settle(() -> list.getHeaderViewsCount() == 1 && strip.getChildCount() == 6);
    }

    @Test
    public void tapsPushTheDetailOnceUntilTheFeedIsBack() throws Exception {
        // Two quick taps push only one detail screen. It shows the first tapped video, the strip's
        // second one.
        strip.getChildAt(1).performClick();
        strip.getChildAt(2).performClick();
        assertEquals(2, screens().getChildCount());
        assertEquals("Speedrun of level 12", text(screens().getChildAt(1), "videoTitle"));
        activity.onBackPressed();
        assertEquals(1, screens().getChildCount());
        // Position getHeaderViewsCount() is the first recent video, because header rows come
        // before it.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals("Beginner tips", text(screens().getChildAt(1), "videoTitle"));
    }

    @Test
    public void playerTogglesControlsAndDropsItsSurfaceCallback() throws Exception {
        // Opens the player for the first featured video.
        strip.getChildAt(0).performClick();
        View player = screens().getChildAt(1);
        ViewGroup surfaceContainer = (ViewGroup) view(player, "videoSurfaceContainer");
        SurfaceView surface = (SurfaceView) view(player, "surface_view");
        long now = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A touch down adds the controls as a second child of the surface container. After an up,
        // the next down removes them again.
        assertEquals(2, surfaceContainer.getChildCount());
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(1, surfaceContainer.getChildCount());
        assertEquals(1, shadowOf(surface).getFakeSurfaceHolder().getCallbacks().size());
        activity.onBackPressed();
        // Going back is expected to unregister the player's callback, leaving the surface holder
        // with none.
        assertFalse(shadowOf(surface).getFakeSurfaceHolder().getCallbacks().iterator().hasNext());
    }
}
