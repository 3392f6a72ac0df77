/*
 * Marks the payload in the "message" extra as local and passes it to RGNotificationBuilder, which
 * picks the local id, file and history from that flag.
 */
package com.veldatro.plugins.pushnotification;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import com.veldatro.plugins.pushnotification.utils.Util;

import org.json.JSONObject;

/**
 * Builds a local notification: the payload in the "message" extra, marked local.
 */
public final class RGLocalNotification {

	public static Notification getNotification(Context context, Bundle extras) {
		JSONObject payload = Util.getJsonObject(extras.getString("message"));
		if (payload == null) {
			return null;
		}
		// Works on a copy so the caller's extras keep their original message.
		Bundle local = new Bundle(extras);
		try {
			// JSONObject.put returns the same object, so the flag and the serialisation happen in
			// one step; a failure yields no notification.
			local.putString("message", payload.put("isLocalNotification", true).toString());
		} catch (Exception e) {
			return null;
		}
		return RGNotificationBuilder.getRemoteNotification(context, local);
	}
}
