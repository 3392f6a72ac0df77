package com.veldatro.plugins.pushnotification;

/**
 * Names under which the push plug-in keeps its data.
 */
public interface KeyConstants {
	/** Preferences file of the plug-in's settings (game id, push URL, ADM id, background flag). */
	String PREFERENCES = "RGPushNotificationPrefs";
	/** Files of the saved PushNotificationData that the game reads once the notification is opened. */
	String REMOTE_DATA_FILE = "remote_notification_file.bin";
	String LOCAL_DATA_FILE = "local_notification_file.bin";
	String REWARD_DATA_FILE = "file_.bin";
}
