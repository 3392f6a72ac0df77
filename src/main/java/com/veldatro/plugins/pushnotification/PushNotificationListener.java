package com.veldatro.plugins.pushnotification;

import android.content.Context;

/**
 * Told when the device's push registration is received or dropped.
 */
public interface PushNotificationListener {
	void onRegistrationReceived(Context context, String registrationId);

	void onUnregistrationReceived(Context context);
}
