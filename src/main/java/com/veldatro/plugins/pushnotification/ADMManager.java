package com.veldatro.plugins.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.veldatro.plugins.pushnotification.utils.DeviceUtility;
import com.veldatro.plugins.pushnotification.utils.NetworkUtil;
import com.veldatro.plugins.pushnotification.utils.Util;

import java.util.Locale;

/**
 * Class is used for handling ADM related messages
 */
public class ADMManager extends ADMMessageHandlerBase implements KeyConstants {

    /**
     * Process-wide flag. The registration id is sent and saved at most once per process, however
     * often onRegistered fires.
     */
    private static boolean isRegisterdToRelianceServer = false;
    /**
     * Created once by initializeWakeLock and shared by all messages. It is held only while
     * onMessage runs.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * Receiver for ADM broadcasts, which it forwards to ADMManager.
     */
    public static class ADMBroadcastReceiver extends ADMMessageReceiver {
        public ADMBroadcastReceiver() {
            super(ADMManager.class);
        }
    }

    public ADMManager() {
        super("ADMManager");
    }

    /**
     * Only creates the partial wake lock, on first use. Acquiring it is left to the caller.
     */
    private void initializeWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "RG ADM Library");
        }
        Util.showLog("Acquiring wakelock");
    }

    /**
     * Reports the registration id with app version, device, OS, locale and game id as query
     * parameters of a GET request. A null or empty id sends nothing.
     */
    protected static void sendRegIdToRelianceServer(Context context,
                                                    String regId)
    {
        if (regId == null || regId.isEmpty()) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(RGPushNotification.getPushNotificationURL(context)).append("enterDetailsAmazon1.0.php").append("?app=").append(DeviceUtility.getAppVersionName(RGPushNotification.context)).append("&dev=").append(Uri.encode(Build.MODEL)).append("&os=").append("Android_v").append(Build.VERSION.SDK_INT).append("&reg=").append(regId).append("&imi=").append(DeviceUtility.getAndroidId(RGPushNotification.context)).append("&manf=").append(Uri.encode(Build.MANUFACTURER)).append("&sdk=").append(Build.VERSION.SDK_INT).append("&lan=").append(Uri.encode(Locale.getDefault().getLanguage())).append("&gid=").append(RGPushNotification.getGameId(context));
        NetworkUtil.sendGetRequestToURL(builder.toString());
    }



    /**
     * Intent is received when push notification message is received.
     * Creates notification as per the message data and display it.
     *
     * @param intent The intent containing the notification data
     */
    @Override
    protected void onMessage(Intent intent) {
        try {
            // Intents with a different non-null action are dropped. A null action is handled as a
            // message.
            if (intent.getAction() != null
                    && !intent.getAction().equals(
                    "com.amazon.device.messaging.intent.RECEIVE")) {
                return;
            }


            Util.showLog("Message Received for ADM");
            Context context = getApplicationContext();
            initializeWakeLock(context);

            // The lock is held from here until the finally block, which covers every early return
            // below.
            if (wakeLock != null) {
                wakeLock.acquire();
            }
            Bundle pushExtras = intent.getExtras();

            if (pushExtras == null || pushExtras.isEmpty()) {
                Util.showLog("Message Extras are Empty, No Push Message in Tray");
                return;
            }

            NotificationManager notiManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Util.showLog("Message Extras are not Empty");

            Notification noti = RGNotificationBuilder.getRemoteNotification(
                    getApplicationContext(), pushExtras);
            if (noti == null) {
                Util.showErrorLog("Notification is Null");
                return;
            }
            String message = pushExtras.getString("message");
            // clear previous notifications before showing new
            RGPushNotification.clearNotifications(context, message, false);
            notiManager.notify(RGNotificationBuilder.notificationId,
                    noti);
        } catch (Exception e) {
            Util.showErrorLog(e.getMessage());
        }
        finally {
            // Release the wake lock acquired above, if it was acquired.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }



    }

    /**
     * Called on successful registration with Amazon servers. Saves the
     * registration id and sends it to the push server
     *
     * @param newRegistrationId The registration id of the device
     */
    @Override
    protected void onRegistered(String newRegistrationId) {
        Util.showLog("Successfully Register: " + newRegistrationId);

        // Because the flag stays true, a later registration id in the same process is neither sent
        // nor saved.
        if (!isRegisterdToRelianceServer) {
            sendRegIdToRelianceServer(getApplicationContext(), newRegistrationId);
            Util.putStringInSharedPref(getApplicationContext(),
                    "rg_reg_id", newRegistrationId);
            isRegisterdToRelianceServer = true;
        }
    }

    /**
     * Called when an error occurs during registration
     *
     * @param error An error message from Amazon device registration
     */
    @Override
    protected void onRegistrationError(String error) {
        // The error text is neither logged nor retried, so no registration id is sent.
        Util.showErrorLog("Error In Registration");
    }

    /**
     * Called when the device has been unregistered.
     *
     * @param oldRegistrationId An invalid registration ID for this device.
     */
    @Override
    protected void onUnregistered(String oldRegistrationId) {
        Util.showLog("Device Unregistered from ADM " + oldRegistrationId);
    }
}
