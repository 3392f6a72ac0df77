/*
 * Runs PGCoreHelper through one session against LoopbackServer, then prints the SDK details and
 * the events stored in DatabaseManager. It asserts nothing. The order is: initialize, enable info
 * logs, start a session, share the ids, log the events, let three seconds of looper time pass
 * before ending the timed event, request the user profile, end the session and dump storage.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evtaria.pgcorehelper.PGCoreHelper;
import com.evtaria.storage.DatabaseManager;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.LoopbackServer;

/** Start of the analytics SDK: Unity's part, calling PGCoreHelper as a Unity script does. */
@RunWith(RobolectricTestRunner.class)
public class CoreSdkExample {

    @Test
    public void run() throws Exception {
        LoopbackServer server = LoopbackServer.start();
        Activity activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;

        PGCoreHelper.initPGCoreSDK(activity.getApplication(), "demo-api-key", 3, true);
        PGCoreHelper.setInfoLogStatus(activity, true);
        System.out.println("SDK " + PGCoreHelper.getSDKVersion(activity) + ", key " + PGCoreHelper.getAPIKey(activity)
                + ", sensors " + PGCoreHelper.getConfiguredSensors() + ", sensor 1 state " + PGCoreHelper.sensorState(activity, 1));
        PGCoreHelper.startSession(activity);
        PGCoreHelper.shareExternalUserId("player-42");
        PGCoreHelper.shareFBToken("fb-token", new String[] {"email", "public_profile"});
        PGCoreHelper.logEvent("tutorial_start", true);
        PGCoreHelper.logEvent("purchase", "{\"item\":\"gems\",\"amount\":100}");
        // Three seconds of looper time pass between starting and ending tutorial_start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        PGCoreHelper.endTimedEvent("tutorial_start");
        PGCoreHelper.getUserProfile(activity);
        // Up to 300 polls, 10 ms apart; the loop stops at the first Unity message, whatever its
        // method is.
        for (int i = 0; i < 300 && UnityPlayer.messages.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        PGCoreHelper.endSession(activity);
        // The sleep gives ending the session time to finish before storage is read.
        Thread.sleep(200);
        // The range 0 to Long.MAX_VALUE takes every stored row, and the pair's second value is
        // parsed as a JSON array.
        JSONArray events = new JSONArray(DatabaseManager.INSTANCE.getRange(0, Long.MAX_VALUE).second);
        System.out.println("stored events:");
        for (int i = 0; i < events.length(); i++) {
            System.out.println("  " + events.getJSONObject(i));
        }
        server.stop();
    }
}
