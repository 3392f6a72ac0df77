/*
 * Checks SupersonicPlugin's bridge between the ad publisher and Unity. Calls to the publisher are
 * recorded as strings in SSAPublisher.calls, and callbacks to Unity are read from
 * UnityPlayer.messages. setUp() gives UnityPlayer a current activity and empties both lists before
 * each test. The plugin is a shared instance from getInstance(), and the last test releases and
 * recreates it.
 */
package com.supersonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.supersonicads.sdk.SSAPublisher;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupersonicPluginTest {

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.messages.clear();
        SSAPublisher.calls.clear();
    }

    /** Unity messages to SupersonicEvents, as "method payload". */
    private static List<String> events() {
        // Every message must be addressed to SupersonicEvents. Each one becomes "method payload",
        // so an empty payload leaves a trailing space.
        List<String> events = new ArrayList<String>();
        for (String[] m : UnityPlayer.messages) {
            assertEquals("SupersonicEvents", m[0]);
            events.add(m[1] + " " + m[2]);
        }
        return events;
    }

    @Test
    public void rewardedVideo() throws Exception {
        SupersonicPlugin plugin = SupersonicPlugin.getInstance();
        plugin.initRewardedVideo("key", "user", "{\"level\":3,\"mode\":\"hard\"}");
        // The extra parameters JSON becomes a map, and its print order is not fixed, so both
        // orders are accepted.
        assertTrue(SSAPublisher.calls.contains("initRewardedVideo key user {mode=hard, level=3}")
                || SSAPublisher.calls.contains("initRewardedVideo key user {level=3, mode=hard}"));
        plugin.onRVAdCredited(25);
        plugin.showRewardedVideo();
        JSONObject ready = new JSONObject(UnityPlayer.messages.get(0)[2]);
        assertEquals("onRVInitSuccess", UnityPlayer.messages.get(0)[1]);
        // The init-success payload reports zero ad units, total credits and first-campaign
        // credits, so their sum must be 0.
        assertEquals(0, ready.getInt("numOfAdUnits") + ready.getInt("totalNumberCredits") + ready.getInt("firstCampaignCredits"));
        assertEquals("onRVAdCredited 25", events().get(1));
        assertEquals("onRVNoMoreOffers ", events().get(2));
        plugin.initRewardedVideo("key", "user", "not json");
        // Extra parameters that are not JSON become an empty map instead of failing the call.
        assertEquals("initRewardedVideo key user {}", SSAPublisher.calls.get(SSAPublisher.calls.size() - 1));
    }

    @Test
    public void offerwallForwardsOnlyChangedTotals() {
        SupersonicPlugin plugin = SupersonicPlugin.getInstance();
        plugin.showOfferWall("key", "user", "{}");
        plugin.getOfferWallCredits("key", "user");
        // All three credit callbacks return true. Only totals that changed reach Unity: 5, then 8.
        // The second call repeats total 5 and is dropped, giving four events.
        assertTrue(plugin.onOWAdCredited(5, 5, true));
        assertTrue(plugin.onOWAdCredited(0, 5, true));
        assertTrue(plugin.onOWAdCredited(3, 8, false));
        List<String> events = events();
        assertEquals("onOWShowFail No offers available", events.get(0));
        assertEquals("onGetOWCreditsFailed No credits available", events.get(1));
        assertEquals(4, events.size());
        assertTrue(events.get(2).startsWith("onOWAdCredited ") && events.get(2).contains("\"totalCredits\":5"));
        assertTrue(events.get(3).contains("\"totalCredits\":8") && events.get(3).contains("\"credits\":3"));
    }

    @Test
    public void interstitial() {
        SupersonicPlugin plugin = SupersonicPlugin.getInstance();
        // Init succeeds, but both show calls fail while no interstitial is available. Only the
        // availability callback turns it true.
        plugin.initInterstitial("key", "user", "");
        plugin.showInterstitial();
        plugin.forceShowInterstitial();
        plugin.onInterstitialAvailability(true);
        assertEquals("[onISInitSuccess , onISAvailability false, onISShowFail No interstitial available,"
                + " onISShowFail No interstitial available, onISAvailability true]", events().toString());
    }

    @Test
    public void lifecycle() {
        // Releases any instance left by earlier tests, so the recorded calls start from a fresh
        // publisher.
        SupersonicPlugin.getInstance().release();
        SSAPublisher.calls.clear();
        SupersonicPlugin plugin = SupersonicPlugin.getInstance(2);
        // Asking again with debug mode 5 reuses the existing plugin and records nothing.
        SupersonicPlugin.getInstance(5);
        plugin.release();
        // The second release records nothing. onResume then records a new publisher with debug
        // mode 2 again before "onResume".
        plugin.release();
        plugin.onResume();
        plugin.onPause();
        SupersonicPlugin.reportAppStarted();
        assertEquals("[new test publisher, debug mode 2, release, new test publisher, debug mode 2, onResume, onPause, reportAppStarted]",
                SSAPublisher.calls.toString());
    }
}
