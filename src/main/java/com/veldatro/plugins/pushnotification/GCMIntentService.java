package com.veldatro.plugins.pushnotification;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.veldatro.plugins.pushnotification.utils.Util;

import org.json.JSONObject;

/**
 * Class handles GCM related messages, Displays notification as per the message.
 */
public class GCMIntentService extends IntentService implements KeyConstants {

    /**
     * Acquired once per started intent in runIntentInService and released once in onHandleIntent's
     * finally. The two counts must stay paired.
     */
    private static PowerManager.WakeLock wakeLock;
    /**
     * Refreshed on every handled intent.
     */
    private static NotificationManager notiManager;

    /**
     * Default constructor
     */
    public GCMIntentService() {
        super("RG_GCMIntentService");
        Util.showLog("RG_GCMIntentService");
    }

    /**
     * Runs the Intent service in synchronized mode
     *
     * @param context     The application environment
     * @param intent      The intent containing the data
     * @param serviceName The name of the service
     */
    protected static void runIntentInService(Context context, Intent intent,
                                             String serviceName) {

        // Synchronized creation makes concurrent callers share a single lock. Every call then
        // acquires it once before starting the service.
        synchronized (GCMIntentService.class) {
            if (wakeLock == null) {
                // The wake lock is created once and shared by all runs of the service.
                PowerManager powerManager = (PowerManager) context
                        .getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK, "RG_GCM_Lib");
            }
        }
        Log.v("GCMIntentService", "Acquiring wakelock");
        wakeLock.acquire();
        // Sends the incoming intent, with its action and extras, to the named service class.
        intent.setClassName(context, serviceName);
        context.startService(intent);
    }

    /**
     * Schedules a notification to display in the notification drawer
     *
     * @param m_context    The application environment
     * @param extras       The data from push message
     * @param noti         The notification data
     * @param notificationId The notification id
     */
    private void scheduleNotification(Context m_context, Bundle extras,
                                      Notification noti,
                                      int notificationId) {

        // Re-broadcasts the payload to GCMBroadcastReceiver at displayTime, read as absolute
        // wall-clock epoch milliseconds (RTC_WAKEUP).
        JSONObject payloadData = Util.getJsonObject(extras.getString("message"));
        if (payloadData == null) {
            Util.showErrorLog("Payload Data is null, No Notification in Drawer will be shown");
            return;
        }

        String displayTimeData = Util.getStringFromJson(payloadData, "displayTime");
        long displayTime = 0;
        if (displayTimeData != null && !displayTimeData.isEmpty()) {
            // A non-numeric value throws NumberFormatException, which onHandleIntent catches and
            // logs.
            displayTime = Long.parseLong(displayTimeData);
        }
        Util.showLog("Server Notification: TimeInMillis: " + displayTime);
        AlarmManager am = (AlarmManager) m_context
                .getSystemService(ALARM_SERVICE);
        Intent msgIntent = new Intent(m_context.getApplicationContext(),
                GCMBroadcastReceiver.class);
        // displayTime is removed, so when the alarm fires shouldDelayNotification returns false
        // and the message is shown at once.
        payloadData.remove("displayTime");
        msgIntent.putExtra("message", payloadData.toString());
        // Redelivered as a normal receive broadcast when the alarm fires
        msgIntent.setAction("com.google.android.c2dm.intent.RECEIVE");

        // The request code is notificationId with FLAG_UPDATE_CURRENT. A second scheduled message
        // replaces the pending alarm's extras instead of adding another alarm.
        PendingIntent pending = PendingIntent.getBroadcast(m_context,
                notificationId, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, displayTime, pending);
        Util.showLog("Server Notification Scheduled");
    }

    /**
     * Parses the data from the notification and check details for scheduled or spot notification.
     *
     * @param extras The notification data
     * @return Whether server notification is scheduled (true) or spot (false)
     */
    private boolean shouldDelayNotification(Bundle extras) {
        JSONObject payloadData = Util.getJsonObject(extras.getString("message"));
        if (payloadData == null) {
            Util.showErrorLog("Payload Data is null, No Notification in Drawer will be shown");
            return false;
        }

        // Uses the same parsing as scheduleNotification. A positive time means scheduled, even one
        // already past, which AlarmManager fires at once. A value of 0 or a missing field means
        // show now.
        String displayTimeData = Util.getStringFromJson(payloadData, "displayTime");
        long displayTime = 0;
        if (displayTimeData != null && !displayTimeData.isEmpty()) {
            displayTime = Long.parseLong(displayTimeData);
        }

        if (displayTime > 0) {
            return true;
        }
        return false;
    }

    /**
     * Handles the received message data and displays the notification,
     * ignores registration intents
     *
     * @param intent The intent containing the intent data
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Util.showLog("GCM_IntentService_onHandleIntent" + intent.getAction());
            Context context = getApplicationContext();
            // Registration intents carry no message and are ignored.
            if (intent.getAction() != null
                    && intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
                return;
            }

            notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Bundle pushExtras = intent.getExtras();
            
            // Check for Local Notification
            Notification noti = null;
            String category = pushExtras.getString("category");
            // Local notifications are built only while the app is in the background. In the
            // foreground nothing is shown.
            if(category != null && category.equalsIgnoreCase("rg_local_notification")){
                if(RGPushNotification.isAppInBackground(context)){
                    noti = RGLocalNotification.getNotification(context, intent.getExtras());
                }
                else {
                    Util.showLog("App is In Foreground, So Ignored Notification");
                    return;
                }
            }
            else {
                // Handling for GCM messages, as per the payload
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                // The message type is only logged. Every type continues to the same handling
                // below.
                String messageType = gcm.getMessageType(intent);

                if (!pushExtras.isEmpty()) {

                    Util.showLog("Message Extras are not Empty");

                    if (messageType.equals(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE)) {
                        Util.showLog("Message Type : MESSAGE_TYPE_MESSAGE");

                    } else if (messageType.equals(GoogleCloudMessaging.MESSAGE_TYPE_DELETED)) {
                        // If it's a deleted message, then the GCM server
                        // removed at least one pending message in the queue
                        // because the device
                        // was offline for a long period of time or the
                        // message TTL has exceeded.
                        Util.showLog("Message Type : MESSAGE_TYPE_DELETED");

                    } else if (messageType.equals(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR)) {
                        // Some error occurred on the server while processing the message for this device.
                        Util.showLog("Message Type : MESSAGE_TYPE_SEND_ERROR");
                    }
                }
            }

             // Checks if message is server notification and delays it
             // until TimeInMills

            if (shouldDelayNotification(pushExtras)) {
                scheduleNotification(context, pushExtras, noti,
                        RGNotificationBuilder.notificationId);
                return;
            }

            // A local notification built above is kept; only other messages are built here.
            if (noti == null) {
                noti = RGNotificationBuilder.getRemoteNotification(
                        context, pushExtras);
            }

            if (noti == null) {
                Util.showErrorLog("Notification is Null");
                return;
            }
            String message = intent.getStringExtra("message");
            // Clear previously shown notifications and shows input new notification
            RGPushNotification.clearNotifications(context, message, false);
            // Earlier notifications are cleared just before this one is posted under the shared
            // id.
            notiManager.notify(RGNotificationBuilder.notificationId,
                    noti);
        } catch (Exception e) {
            // Exceptions are only logged. The finally block still releases the lock.
            Util.showErrorLog(e.getMessage());
        }
        finally {
            // Release the wake lock acquired in runIntentInService.
            wakeLock.release();
        }

    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Util.showLog("Rebind Service");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Util.showLog("Unbind Service");
        return super.onUnbind(intent);
    }
}
