/*
 * Wraps logging, JSON reads, the plug-in's preferences and saved-object files for the push
 * plug-in. Every preference access goes through the one KeyConstants.PREFERENCES file, with a null
 * default for strings and 0 for ints. Most calls forward to plugins.utilities, while
 * getJsonObject, the defaulting string read, the boolean read and file deletion work directly on
 * org.json or the Context.
 */
package com.veldatro.plugins.pushnotification.utils;

import android.content.Context;

import com.veldatro.plugins.pushnotification.KeyConstants;
import com.veldatro.plugins.utilities.RGPluginsLog;

import org.json.JSONObject;

/**
 * The push plug-in's helpers: logging, JSON, its preferences and saved objects, mostly through
 * plugins.utilities.
 */
public final class Util {
	/**
	 * Passed to every log call so the push plug-in's lines share one prefix.
	 */
	private static final String TAG = "RG_PushNotification: ";

	public static void showLog(String message) {
		RGPluginsLog.d(TAG, message);
	}

	public static void showErrorLog(String message) {
		RGPluginsLog.e(TAG, message);
	}

	/** The JSON object in the text, or null when the text is null or not a JSON object. */
	public static JSONObject getJsonObject(String text) {
		try {
			// Null is checked first, so a missing extra gives null without building a JSONObject;
			// malformed text also gives null through the catch.
			return text == null ? null : new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getStringFromJson(JSONObject json, String key) {
		return com.veldatro.plugins.utilities.Util.getStringFromJson(json, key);
	}

	public static String getStringFromJson(JSONObject json, String key, String defaultValue) {
		// The default replaces only a null result from the single-argument read.
		String value = getStringFromJson(json, key);
		return value != null ? value : defaultValue;
	}

	/** True for true or "true"; false when missing or anything else. */
	public static boolean getBooleanFromJson(JSONObject json, String key) {
		return json.optBoolean(key, false);
	}

	public static String getStringFromPref(Context context, String key) {
		// Strings read from this file default to null, which RGNotificationBuilder treats as an
		// empty history.
		return com.veldatro.plugins.utilities.Util.getStringFromPrefrences(context, KeyConstants.PREFERENCES, key, null);
	}

	public static void putStringInSharedPref(Context context, String key, String value) {
		com.veldatro.plugins.utilities.Util.putStringInPrefrences(context, KeyConstants.PREFERENCES, key, value);
	}

	public static int getIntFromSharedPref(Context context, String key) {
		// Ints read from this file default to 0 when the key is absent.
		return com.veldatro.plugins.utilities.Util.getIntFromPrefrences(context, KeyConstants.PREFERENCES, key, 0);
	}

	public static void putIntInSharedPref(Context context, String key, int value) {
		com.veldatro.plugins.utilities.Util.putIntInPrefrences(context, KeyConstants.PREFERENCES, key, value);
	}

	public static Object deserializeObject(Context context, String fileName) {
		return com.veldatro.plugins.utilities.Util.deserializeObject(context, fileName);
	}

	public static void serializeObject(Context context, Object object, String fileName) {
		com.veldatro.plugins.utilities.Util.serializeObject(context, object, fileName);
	}

	public static void deleteSerializedObject(Context context, String fileName) {
		// Deletes the file straight from the app's private storage; the boolean result is dropped,
		// so a missing file is silently ignored.
		context.deleteFile(fileName);
	}
}
