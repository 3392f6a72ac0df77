/*
 * Drives the Unity-facing static helper from start to finish: session start and end, several event
 * forms, timed events, keys and sensor flags, and profile loading. Events are written to
 * DatabaseManager in the background, so storedEvents() polls until the expected number is present.
 * Profile answers arrive as UnityPlayer messages after main-looper work, so profileAnswer() idles
 * the looper while it waits. A LoopbackServer must be running while profiles are fetched.
 */
package com.evtaria.pgcorehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.evtaria.storage.DatabaseManager;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class PGCoreHelperTest {

    /** The stored events once there are `count` of them. */
    static JSONArray storedEvents(int count) throws Exception {
        // Polls up to 200 times at 10 ms, about two seconds in all. If the count is never reached
        // it still returns what is stored, so the later assertions fail and show the real content.
        for (int i = 0; i < 200 && DatabaseManager.INSTANCE.getRange(0, Long.MAX_VALUE).first < count; i++) {
            Thread.sleep(10);
        }
        return new JSONArray(DatabaseManager.INSTANCE.getRange(0, Long.MAX_VALUE).second);
    }

    private static String profileAnswer(Activity activity) throws Exception {
        UnityPlayer.messages.clear();
        PGCoreHelper.getUserProfile(activity);
        // Each round sleeps for background work and then runs pending main-looper tasks. The
        // answer is posted there, and without idle() it would never reach UnityPlayer.messages.
        for (int i = 0; i < 500 && UnityPlayer.messages.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String[] message = UnityPlayer.messages.get(0);
        assertEquals("EvtaRiaCoreSDK OnUserProfileLoaded", message[0] + " " + message[1]);
        return message[2];
    }

    @Test
    public void unityBridgeStoresEventsAndLoadsProfiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.setupActivity(Activity.class);
        PGCoreHelper.initPGCoreSDK(app, "demo-api-key", 0b101, true);
        PGCoreHelper.startSession(activity);
        PGCoreHelper.logEvent("open");
        PGCoreHelper.logEvent("level", true);
        PGCoreHelper.logEvent("buy", "{\"item\":\"sword\",\"price\":3}");
        PGCoreHelper.logEvent("bad", "{not json");
        PGCoreHelper.logEvent("bad", "[1]", true);
        PGCoreHelper.logEvent("boss", "{\"id\":7}", true);
        // Advances the main-looper clock by 1500 ms, so ending "level" next yields a duration of
        // exactly 1500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        PGCoreHelper.endTimedEvent("level");
        PGCoreHelper.endTimedEvent("never-started");
        PGCoreHelper.endSession(activity);

        // Six rows are expected in order: a type-1 row first, then open, level (timed), buy, boss,
        // and the level end carrying its duration. Malformed events and the end of the
        // never-started event add nothing.
        JSONArray events = storedEvents(6);
        assertEquals(6, events.length());
        assertEquals(1, events.getJSONObject(0).getInt("type"));
        assertEquals("open", events.getJSONObject(1).getString("name"));
        assertEquals(true, events.getJSONObject(2).getBoolean("timed"));
        JSONObject values = events.getJSONObject(3).getJSONObject("values");
        assertEquals("buy sword", events.getJSONObject(3).getString("name") + " " + values.get("item"));
        // The price is given as the number 3 but is read back as the string "3", so values are
        // stored as text.
        assertEquals("3", values.get("price"));
        assertEquals("boss 7 true", events.getJSONObject(4).getString("name") + " "
                + events.getJSONObject(4).getJSONObject("values").getString("id") + " " + events.getJSONObject(4).getBoolean("timed"));
        assertEquals("level 1500", events.getJSONObject(5).getString("name") + " " + events.getJSONObject(5).getLong("duration"));

        assertEquals("demo-api-key", PGCoreHelper.getAPIKey(app));
        assertEquals("1.0.0", PGCoreHelper.getSDKVersion(app));
        assertEquals(0b101, PGCoreHelper.getConfiguredSensors());
        assertEquals(2, PGCoreHelper.sensorState(app, 0b100));
        PGCoreHelper.sensor(0b100, false);
        assertEquals(1, PGCoreHelper.sensorState(app, 0b100));
        assertEquals(0, PGCoreHelper.sensorState(app, 0b10));

        LoopbackServer server = LoopbackServer.start();
        try {
            JSONObject profile = new JSONObject(profileAnswer(activity));
            assertEquals("u-1001 Player One 12", profile.getString("userId") + " " + profile.getString("name") + " " + profile.getInt("level"));
            PGCoreHelper.initPGCoreSDK(app, "unknown-key", 0, false);
            assertEquals("FAILED", profileAnswer(activity));
        } finally {
            server.stop();
        }
        assertEquals(0, PGCoreHelper.sensorState(app, 0b100));
        assertFalse(events.toString().contains("bad"));
    }
}
