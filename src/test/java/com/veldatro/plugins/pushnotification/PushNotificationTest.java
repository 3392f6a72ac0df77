/*
 * Exercises the push-notification plug-in under Robolectric: GCM and ADM registration, showing and
 * scheduling incoming pushes, and opening notifications. Each test starts a fresh LoopbackServer
 * in setUp and stops it in tearDown, so server.pushRecords counts only that test's requests. setUp
 * also clears UnityPlayer.messages, so lastUnity sees only that test's Unity callbacks. Broadcasts
 * go through deliver, which sends them to the app's own package and then runs by hand each
 * IntentService they started. waitFor polls a condition while idling the main looper, because
 * registration and server reporting finish on other threads.
 */
package com.veldatro.plugins.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.amazon.device.messaging.ADM;
import com.unity3d.player.UnityPlayer;
import com.veldatro.plugins.pushnotification.utils.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

import stubserver.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * Base push URL handed to the plug-in; it points at LoopbackServer's fixed port, so the test
     * can read the plug-in's requests back from server.pushRecords.
     */
    static final String URL = "http://127.0.0.1:" + LoopbackServer.PORT + "/push/";
    private Application app;
    private NotificationManager notifications;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        UnityPlayer.messages.clear();
        server = LoopbackServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 500 times, 10 ms apart, which is about five seconds, and idles the main looper
     * after each sleep so that posted callbacks run. The final assertTrue checks the condition
     * again, so a timeout fails the test instead of returning quietly.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** Android's part: delivers a broadcast and runs the intent services it starts. */
    public static void deliver(Application app, Intent broadcast) throws Exception {
        // setPackage keeps the broadcast to this app's own receivers; the idle at the start of
        // runStartedServices lets them run before the started services are collected.
        app.sendBroadcast(broadcast.setPackage(app.getPackageName()));
        runStartedServices(app);
    }

    /**
     * Robolectric records startService calls instead of running them, so this drains that queue.
     * It builds and creates each started component as a Service, then calls onHandleIntent through
     * reflection because IntentService declares it protected. Every started service must subclass
     * IntentService, or invoke throws. Services started while another one is handled are picked up
     * too, since the loop reads the queue again after each one.
     */
    static void runStartedServices(Application app) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Object service = Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Service.class), started).create().get();
            Method handle = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, started);
        }
    }

    /**
     * Wraps a JSON payload as a GCM receive intent, carrying it in the "message" extra.
     */
    public static Intent push(String payload) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", payload);
    }

    /**
     * Waits until Unity has received at least one message for the method, then returns the
     * argument of the last such message. Each entry in UnityPlayer.messages is read as object,
     * method and argument, and every callback checked here must target RGPluginManager.
     */
    private String lastUnity(String method) throws Exception {
        waitFor(() -> UnityPlayer.messages.stream().anyMatch(m -> m[1].equals(method)));
        String[] last = UnityPlayer.messages.stream().filter(m -> m[1].equals(method)).reduce((a, b) -> b).get();
        assertEquals("RGPluginManager", last[0]);
        return last[2];
    }

    @Test
    public void registersWithGcmStoresTheIdAndRegistersAgainAfterAnUpdate() throws Exception {
        // Before the gms package is installed, registration reports an empty id to Unity and
        // returns null.
        assertNull(RGPushNotification.registerForGCM(app, "sender-1", "game-7", URL));
        assertEquals("", lastUnity("OnPushNotificationRegistration"));

        // Installing a package named com.google.android.gms is what lets the next attempt obtain
        // an id.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        // Cleared so that lastUnity cannot return the empty id from the first attempt.
        UnityPlayer.messages.clear();
        assertNull(RGPushNotification.registerForGCM(app, "sender-1", "game-7", URL));
        // This call returns null, and the id arrives later through Unity and the server request
        // once background registration finishes.
        waitFor(() -> server.pushRecords.size() == 1);
        String id = lastUnity("OnPushNotificationRegistration");
        assertTrue(id.startsWith("APA91"));
        // The record must carry the same id in reg, level 35 in both os and sdk, and the game id
        // that was passed in.
        assertTrue(server.pushRecords.get(0), server.pushRecords.get(0).matches("enterDetailsAndroid1\\.0\\.php\\?app=1\\.0&dev=.+&os=Android_v35&reg="
                + id + "&imi=.*&manf=.+&sdk=35&lan=en&gid=game-7"));
        // Once registration has finished, a further call returns the stored id directly.
        assertEquals(id, RGPushNotification.registerForGCM(app, "sender-1", "game-7", URL));

        // Raising versionCode to 2 makes the next call return null again and register anew; the
        // stored appVersion changing to 2 shows that it finished.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        assertNull(RGPushNotification.registerForGCM(app, "sender-1", "game-7", URL));
        waitFor(() -> app.getSharedPreferences("RGPushNotification", 0).getInt("appVersion", 0) == 2);

        RGPushNotification.unregisterFromGCM(app);
        assertNull(app.getSharedPreferences("google_cloud_messaging", 0).getString("registration_id", null));
        // The record count is awaited after each step, so each step's background request finishes
        // before the next step begins.
        waitFor(() -> server.pushRecords.size() == 3);
        assertNull(RGPushNotification.registerForGCM(app, "sender-1", "game-7", URL));
        waitFor(() -> server.pushRecords.size() == 4);

        // As in a process where registerForGCM never ran: no listener is set.
        Field listener = RGPushNotification.class.getDeclaredField("listener");
        listener.setAccessible(true);
        // listener is static, so it is cleared by passing null as the instance; unregistering must
        // still clear the stored id.
        listener.set(null, null);
        RGPushNotification.unregisterFromGCM(app);
        assertNull(app.getSharedPreferences("google_cloud_messaging", 0).getString("registration_id", null));
    }

    @Test
    public void showsSchedulesAndFiltersMessages() throws Exception {
        // The payload's title and text end up in the notification's extras, and the notification
        // is posted under id 2.
        deliver(app, push("{\"title\":\"Sale\",\"text\":\"Gems half price\",\"category\":\"message\"}"));
        Notification shown = shadowOf(notifications).getNotification(2);
        assertEquals("Sale: Gems half price", shown.extras.getString(Notification.EXTRA_TITLE) + ": " + shown.extras.getString(Notification.EXTRA_TEXT));

        notifications.cancelAll();
        // A displayTime one minute ahead makes the push schedule an alarm instead of posting a
        // notification.
        long displayTime = System.currentTimeMillis() + 60000;
        deliver(app, push("{\"text\":\"Later\",\"displayTime\":\"" + displayTime + "\"}"));
        assertEquals(0, shadowOf(notifications).size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm is set for exactly the displayTime value, read as epoch milliseconds.
        assertEquals(displayTime, alarm.triggerAtTime);
        // Sending the alarm's PendingIntent and running the services it starts shows the deferred
        // notification, again under id 2.
        alarm.operation.send();
        runStartedServices(app);
        assertEquals("Later", shadowOf(notifications).getNotification(2).extras.getString(Notification.EXTRA_TEXT));
        // With these arguments, clearNotifications removes everything posted so far.
        RGPushNotification.clearNotifications(app, null, false);
        assertEquals(0, shadowOf(notifications).size());

        // The category extra sits on the intent, not in the JSON, and makes this a local
        // notification. It is shown only while the game is marked as in the background, and the
        // second delivery posts it under id 3.
        Intent local = push("{\"text\":\"Your energy is full\"}").putExtra("category", "rg_local_notification");
        RGPushNotification.setIsGameInBackground(app, false);
        deliver(app, local);
        assertEquals(0, shadowOf(notifications).size());
        RGPushNotification.setIsGameInBackground(app, true);
        deliver(app, local);
        assertEquals("Your energy is full", shadowOf(notifications).getNotification(3).extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * Delivers a push, then simulates the user's tap: the intent saved inside a shown
     * notification's contentIntent starts NotificationOpenedActivity. The method returns the next
     * activity that NotificationOpenedActivity launched.
     */
    private Intent open(String payload) throws Exception {
        deliver(app, push(payload));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        Robolectric.buildActivity(NotificationOpenedActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).create();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openingANotificationLaunchesMarksAndAcknowledges() throws Exception {
        // The open path takes the game id and push URL from shared preferences, so they are stored
        // first; the gid in the record below comes from here.
        Util.putStringInSharedPref(app, "rg_game_id", "game-7");
        Util.putStringInSharedPref(app, "rg_push_url", URL);
        Intent launched = open("{\"text\":\"Come back\",\"category\":\"message\",\"pnid\":\"77\"}");
        assertEquals("com.norratia.android.ui.NorratiaActivity", launched.getComponent().getClassName());
        // The click data is handed out only once: the first call returns pushClicked and the
        // original payload, and the second returns null.
        JSONObject data = new JSONObject(RGPushNotification.getDataForRemoteNotification(app));
        assertEquals(true, data.getBoolean("pushClicked"));
        assertEquals("77", new JSONObject(data.getString("pushData")).getString("pnid"));
        assertNull(RGPushNotification.getDataForRemoteNotification(app));
        assertEquals("", lastUnity("OnRemoteNotificationOpened"));
        waitFor(() -> server.pushRecords.size() == 1);
        // Opening reports the payload's pnid back to the server with flag=1.
        assertTrue(server.pushRecords.get(0).matches("enterNotifyPushAndroid1\\.0\\.php\\?imi=.*&pid=77&flag=1&gid=game-7"));

        // Category url launches an ACTION_VIEW intent on the payload's url.
        launched = open("{\"text\":\"New offer\",\"category\":\"url\",\"url\":\"https://example.com/offer\"}");
        assertEquals(Intent.ACTION_VIEW + " https://example.com/offer", launched.getAction() + " " + launched.getDataString());

        // Category reward goes to its own Unity callback and keeps its click data for
        // getDataForReward.
        open("{\"text\":\"Free coins\",\"category\":\"reward\"}");
        assertEquals("", lastUnity("OnRewardNotificationOpened"));
        assertTrue(RGPushNotification.getDataForReward(app).contains("\"pushClicked\":true"));

        // An empty payload launches no activity. Waiting for three records lets the requests from
        // the later opens finish before the server stops.
        NotificationOpenedManager.onOpen(app, new Intent().putExtra("message", "{}"));
        assertNull(shadowOf(app).getNextStartedActivity());
        waitFor(() -> server.pushRecords.size() == 3);
    }

    @Test
    public void registersWithAdmOnAnAmazonDevice() throws Exception {
        // Sets the manufacturer reported by Build before ADM registration is requested.
        ShadowBuild.setManufacturer("Amazon");
        RGPushNotification.registerForADM(app, "game-9", URL);
        String id = new ADM(app).getRegistrationId();
        // The registration result is the first broadcast the app sent. Delivering a copy of it
        // twice checks that a repeated registration callback produces only one server record.
        Intent registration = shadowOf(app).getBroadcastIntents().get(0);
        deliver(app, new Intent(registration));
        deliver(app, new Intent(registration));
        waitFor(() -> server.pushRecords.size() == 1);
        // Sleeps and then checks again, so a late second request would still be caught.
        Thread.sleep(100);
        assertEquals(1, server.pushRecords.size());
        assertTrue(server.pushRecords.get(0).startsWith("enterDetailsAmazon1.0.php?app=1.0&dev="));
        assertTrue(server.pushRecords.get(0).contains("&reg=" + id + "&") && server.pushRecords.get(0).endsWith("&gid=game-9"));
        assertEquals(id, Util.getStringFromPref(app, "rg_reg_id"));

        // ADM pushes use the same "message" extra and the same notification id 2 as GCM pushes.
        deliver(app, new Intent(ADM.ACTION_RECEIVE).putExtra("message", "{\"text\":\"Hello from ADM\"}"));
        assertEquals("Hello from ADM", shadowOf(notifications).getNotification(2).extras.getString(Notification.EXTRA_TEXT));

        RGPushNotification.unregisterFromADM(app);
        assertNull(new ADM(app).getRegistrationId());
    }
}
