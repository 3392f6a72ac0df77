package com.veldatro.plugins.pushnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.veldatro.plugins.pushnotification.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the notification for a push payload (the JSON text in the "message" extra: title, text,
 * category, url, pnid, displayTime, isLocalNotification). Opening it reaches
 * NotificationOpenedManager.onOpen. The builder saves the payload for the game, not yet clicked,
 * and keeps the texts of past notifications, shown together until their history is cleared.
 */
public final class RGNotificationBuilder implements KeyConstants {
	static final int REMOTE_NOTIFICATION_ID = 2;
	static final int LOCAL_NOTIFICATION_ID = 3;
	private static final String CHANNEL_ID = "rg_push";
	private static final String LOCAL_CATEGORY = "rg_local_notification";

	/** The id of the notification built last: 2 for a remote one, 3 for a local one. */
	public static int notificationId = REMOTE_NOTIFICATION_ID;

	/** Null when the extras hold no payload. */
	public static Notification getRemoteNotification(Context context, Bundle extras) {
		JSONObject payload = Util.getJsonObject(extras.getString("message"));
		if (payload == null) {
			Util.showErrorLog("No payload in the push message");
			return null;
		}
		try {
			boolean local = Util.getBooleanFromJson(payload, "isLocalNotification")
					|| LOCAL_CATEGORY.equalsIgnoreCase(extras.getString("category"));
			if (local) {
				payload.put("isLocalNotification", true);
			}
			String category = Util.getStringFromJson(payload, "category", extras.getString("category"));
			notificationId = local ? LOCAL_NOTIFICATION_ID : REMOTE_NOTIFICATION_ID;

			String dataFile = local ? LOCAL_DATA_FILE : ("reward".equalsIgnoreCase(category) ? REWARD_DATA_FILE : REMOTE_DATA_FILE);
			Util.serializeObject(context, new PushNotificationData(payload.toString()), dataFile);

			String title = Util.getStringFromJson(payload, "title",
					context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
			String text = Util.getStringFromJson(payload, "text", "");
			JSONArray history = addToHistory(context, local ? "local_history" : "remote_history", text);

			Intent open = new Intent(context, NotificationOpenedActivity.class)
					.putExtra("message", payload.toString())
					.putExtra("category", category)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= 26) {
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Game news", NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(context);
			}
			builder.setSmallIcon(android.R.drawable.stat_notify_chat)
					.setContentTitle(title)
					.setContentText(text)
					.setContentIntent(contentIntent)
					.setAutoCancel(true);
			if (history.length() > 1) {
				Notification.InboxStyle inbox = new Notification.InboxStyle();
				for (int i = 0; i < history.length(); i++) {
					inbox.addLine(history.getString(i));
				}
				builder.setStyle(inbox).setNumber(history.length());
			}
			return builder.build();
		} catch (Exception e) {
			Util.showErrorLog(e.getMessage());
			return null;
		}
	}

	/** Adds the text to the kept history unless it repeats the last one; returns the history. */
	private static JSONArray addToHistory(Context context, String key, String text) throws Exception {
		String kept = Util.getStringFromPref(context, key);
		JSONArray history = kept == null ? new JSONArray() : new JSONArray(kept);
		if (history.length() == 0 || !history.getString(history.length() - 1).equals(text)) {
			history.put(text);
			Util.putStringInSharedPref(context, key, history.toString());
		}
		return history;
	}

	public static void clearLocalNotiHistory(Context context) {
		Util.putStringInSharedPref(context, "local_history", null);
	}

	public static void clearRemoteNotiHistory(Context context) {
		Util.putStringInSharedPref(context, "remote_history", null);
	}
}
