/*
 * Calls SupersonicPlugin through its whole life cycle: report the app start, set up and show a
 * rewarded video and an interstitial, show the offer wall, read credits, then pause, resume and
 * release. It asserts nothing and only shows that the calls complete.
 */
package examples;

import android.app.Activity;

import com.supersonic.SupersonicPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Start of the ad plug-in: Unity's part, as a Unity script calls it. */
@RunWith(RobolectricTestRunner.class)
public class AdPluginExample {

    @Test
    public void run() {
        // The activity is placed on UnityPlayer before any plug-in call is made.
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        SupersonicPlugin plugin = SupersonicPlugin.getInstance();
        SupersonicPlugin.reportAppStarted();
        plugin.initRewardedVideo("app-key", "player-1", "{\"level\":\"3\"}");
        plugin.showRewardedVideo();
        plugin.initInterstitial("app-key", "player-1", "{}");
        plugin.showInterstitial();
        plugin.showOfferWall("app-key", "player-1", "{}");
        plugin.getOfferWallCredits("app-key", "player-1");
        plugin.onPause();
        plugin.onResume();
        plugin.release();
    }
}
