/*
 * Runs the push plug-in from registration to an opened notification under Robolectric, against the
 * loopback tracking server. The flow gives the device an Android id and a Play services package,
 * then registers through RGPushNotification. It then delivers one push, opens the notification it
 * posted through NotificationOpenedActivity, and prints what Unity and the server received. The
 * two waitFor conditions expect one server record and one Unity message after registration, and
 * two of each after the open.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.unity3d.player.UnityPlayer;
import com.veldatro.plugins.pushnotification.NotificationOpenedActivity;
import com.veldatro.plugins.pushnotification.PushNotificationTest;
import com.veldatro.plugins.pushnotification.RGPushNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.LoopbackServer;

/**
 * Start of the push plug-in: Unity's part (register, read the saved data) and Android's (Play
 * services present, a push delivered, its notification opened), against the tracking server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    @Test
    public void run() throws Exception {
        LoopbackServer server = LoopbackServer.start();
        Application app = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f3c9a0e7b21d4c8");
        // A package named com.google.android.gms in the shadow package manager makes a lookup of
        // that name find Play services installed.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);

        // The base URL ends in "/push/", the context under which the server records scripts. The
        // port must be LoopbackServer.PORT because start() binds that port.
        RGPushNotification.registerForGCM(app, "sender-1", "game-7", "http://127.0.0.1:" + LoopbackServer.PORT + "/push/");
        PushNotificationTest.waitFor(() -> server.pushRecords.size() == 1 && UnityPlayer.messages.size() == 1);

        // The payload carries the title and text that the loop below prints, plus a category and a
        // pnid.
        PushNotificationTest.deliver(app, PushNotificationTest.push("{\"title\":\"Daily bonus\",\"text\":\"Your chest is ready\",\"category\":\"message\",\"pnid\":\"501\"}"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        // get(0) needs at least one posted notification; an empty list throws
        // IndexOutOfBoundsException.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // Building the activity from the Intent saved in the notification's contentIntent stands
        // in for the user tapping the notification.
        Robolectric.buildActivity(NotificationOpenedActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).create();
        System.out.println("started: " + shadowOf(app).getNextStartedActivity());
        PushNotificationTest.waitFor(() -> server.pushRecords.size() == 2 && UnityPlayer.messages.size() == 2);
        System.out.println("Unity reads getDataForRemoteNotification: " + RGPushNotification.getDataForRemoteNotification(app));
        System.out.println("tracking server records: " + server.pushRecords);
        // Stopping frees port 8460 so that a later test can start the server again.
        server.stop();
    }
}
