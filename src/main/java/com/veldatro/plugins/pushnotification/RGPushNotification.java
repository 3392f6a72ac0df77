package com.veldatro.plugins.pushnotification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.veldatro.plugins.pushnotification.utils.DeviceUtility;
import com.veldatro.plugins.pushnotification.utils.NetworkUtil;
import com.veldatro.plugins.pushnotification.utils.Util;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Static entry point for push registration and saved notification data; an instance exists only to
 * serve as the registration listener.
 */
public class RGPushNotification implements KeyConstants,PushNotificationListener{
	private static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String TAG = "RG_GCM: ";

	private static String appId;

	protected static Context context;

	// Stores the registration id.
	private static String regId;

	// An instance of a Google Cloud Messaging object.
	private static GoogleCloudMessaging gcm;

	// Listener notified about registration and unregistration.
	private static PushNotificationListener listener;

	// Function: clearLocalDataForDeveloper
	// Standard: Protected Function
	// This function is used to clear data which was saved from local notification to show to user
	protected static void clearLocalDataForDeveloper(Context context) {
		Util.deleteSerializedObject(context,
				"local_notification_file.bin");
	}

	// Function: clearNotifications
	// Standard: Protected Function
	// This function is used to cancel the local or remote notification described by the payload
	// and optionally clear its history
	protected static void clearNotifications(Context context,
			String pushPayload, boolean areNotificationCleared) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Util.showLog("pushPayload:" + pushPayload);
		JSONObject jsonPayload = Util.getJsonObject(pushPayload);
		if (pushPayload == null || jsonPayload == null) {
			manager.cancelAll();
			Util.showLog("Cancelled All Notification");

		} else {
			Util.showLog("isLocal: "
					+ Util.getBooleanFromJson(jsonPayload,"isLocalNotification"));
			Util.showLog("is Local: " + jsonPayload.toString());
			if (Util.getBooleanFromJson(jsonPayload,
					"isLocalNotification")) {
				if (areNotificationCleared) {
					RGNotificationBuilder.clearLocalNotiHistory(context);
				}
				manager.cancel(3);
				Util.showLog("Cancelled Local Notification");
			} else {
				if (areNotificationCleared) {
					RGNotificationBuilder.clearRemoteNotiHistory(context);
				}
				manager.cancel(2);
				// The saved data stays for getDataForRemoteNotification, which clears it once read.
				Util.showLog("Cancelled Remote Notification");
			}
		}

	}

	// Function: clearRemoteDataForDeveloper
	// Standard: Protected Function
	// This function is used to clear data which was saved from remote notification to show to user
	protected static void clearRemoteDataForDeveloper(Context context) {
		Util.deleteSerializedObject(context,
				"remote_notification_file.bin");
	}

	// Function: clearRewardDataForDeveloper
	// Standard: Protected Function
	// This function is used to clear data which was saved from notification to show to user
	protected static void clearRewardDataForDeveloper(Context context) {
		Util.deleteSerializedObject(context,
				"file_.bin");
	}

	// Function: getApplicationId
	// Standard: Public Function
	// This function is used to get ApplicationId
	public static String getApplicationId() {
		return appId;
	}

	// Function: getDataForLocalNotification
	// Standard: Public Function
	// This function is used to get data which was saved from local notification to show to user
	public static String getDataForLocalNotification(Context context) {
		// Reads once: saved data is deleted after it is returned, so a second call gets null until
		// a new click is saved.
		String data = getSavedPushData(context,
				"local_notification_file.bin");
		if (data != null)
			clearLocalDataForDeveloper(context);
		return data;
	}

	// Function: getDataForRemoteNotification
	// Standard: Public Function
	// This function is used to get data which was saved from remote notification to show to user
	public static String getDataForRemoteNotification(Context context) {
		String data = getSavedPushData(context,
				"remote_notification_file.bin");
		if (data != null)
			clearRemoteDataForDeveloper(context);
		return data;
	}

	// Function: getDataForReward
	// Standard: Public Function
	// This function is used to get data which was saved from reward notification to show to user
	public static String getDataForReward(Context context) {
		String data = getSavedPushData(context,
				"file_.bin");
		if (data != null)
			clearRewardDataForDeveloper(context);
		return data;
	}

	protected static String getGameId(Context context) {
		return Util.getStringFromPref(context, "rg_game_id");
	}

	protected static String getPushNotificationURL(Context context) {
		return Util.getStringFromPref(context, "rg_push_url");
	}

	// Function: getRegistrationId
	// Standard: Public Function
	// This function is used to get RegistrationId
	public static String getRegistrationId() {
		return regId;
	}

	// Function: getRegistrationId
	// Standard: Private Function
	// This function is used to get Registration Id from shared preference
	private static String getRegistrationId(Context context) {
		final SharedPreferences prefs = getSharedPref(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		// The empty default stands for "no ID saved"; callers get null, never an empty string.
		if (registrationId == null || registrationId.equals("")) {
			Util.showLog("Registration Not Found");
			return null;
		}
		// Check if app was updated; if so, the stored registration ID is discarded.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = DeviceUtility.getAppVersionCode(context);
		if (registeredVersion != currentVersion) {
			Util.showLog("App version Changed, Will register again");
			return null;
		}
		return registrationId;
	}

	protected static String getSavedPushData(Context context, String key) {
		try {
			PushNotificationData pushData = (PushNotificationData) Util
					.deserializeObject(context, key);
			// Only clicked data is returned, as {"pushClicked":true,"pushData":...}; unclicked
			// data stays on disk.
			if (pushData != null && pushData.isPushMsgClicked) {
				JSONObject pData = new JSONObject();
				pData.put("pushClicked",
						pushData.isPushMsgClicked);
				pData.put("pushData",
						pushData.pushData);
				return pData.toString();
			}
		} catch (Exception e) {
			Util.showErrorLog(e.getMessage());
		}
		return null;
	}

	// Function: getSharedPref
	// Standard: Private Function
	// This function is used to get shared preference
	private static SharedPreferences getSharedPref(Context context) {
		return context.getSharedPreferences(
				RGPushNotification.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	public static boolean isAppInBackground(Context context) {
		return (Util.getIntFromSharedPref(context, "rg_push_isAppInBackground") > 0) ? true
				: false;
	}

	/**
	 * Always returns null. The ID sent here is whatever "rg_reg_id" already holds, and it may
	 * predate the startRegister call just made.
	 */
	public static String registerForADM(Context context,
			String push_notification_api_key, String push_notification_url) {
		Util.showLog("Registering for Amazon Push Notification");
		RGPushNotification.context = context;
		// The key and URL are saved before the availability check so that later callbacks can read
		// them from preferences.
		saveGameId(context, push_notification_api_key);
		savePushNotificationURL(context, push_notification_url);
		if (!DeviceUtility.isADMAvailable()) {
			Util.showErrorLog("ADM is Not Available in This Device");
		} else {
			ADM adm = new ADM(context);
			if (adm.getRegistrationId() == null) {
				adm.startRegister();
			}
			ADMManager.sendRegIdToRelianceServer(context,
					Util.getStringFromPref(context, "rg_reg_id"));
		}
		return null;
	}

	/**
	 * Returns a cached ID at once when it was saved under the current app version. Returns null
	 * when a fresh registration starts in the background; that ID arrives through the listener.
	 */
	public static String registerForGCM(Context context, String projectNumber,
			String push_notification_api_key, String push_notification_url) {
		RGPushNotification.context = context;
		listener = new RGPushNotification();
		appId = projectNumber;
		saveGameId(context, push_notification_api_key);
		savePushNotificationURL(context, push_notification_url);

		// Check device for Play Services APK.
		if (DeviceUtility.checkPlayServices(context)) {
			gcm = GoogleCloudMessaging.getInstance(context);
			regId = getRegistrationId(context);

			if (regId == null || regId == "") {
				registerWithGCM(context, projectNumber);
				return null;
			}
		} else {
			Log.w(TAG, "RG_GCM: No valid Google Play Services Found");
		}
		// Reached with a valid cached ID, or with no Play Services. In the second case regId may
		// still be null, so the server call is skipped and Unity receives "".
		listener.onRegistrationReceived(context, regId);
		Util.showLog("Saved Registration Id" + regId);
		return regId;
	}

	/**
	 * gcm.register blocks on network I/O, so it runs on its own thread. The listener, the HTTP
	 * request and the Unity message all run on that thread too.
	 */
	private static void registerWithGCM(final Context context,
			final String senderId) {
		new Thread(new Runnable() {

			public void run() {
				Util.showLog("Start Registration with google Server");
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					Util.showLog("GCM Project ID:" + senderId);
					regId = gcm.register(senderId);
					Util.showLog("Device Registered Successfully, \n" + regId);
					// The ID is stored before notifying, so the next launch reuses it. On failure
					// nothing is stored and the listener is not called.
					storeRegId(context, regId);
					if (listener != null) {
						listener.onRegistrationReceived(context, regId);
					}
				} catch (Exception e) {
					Util.showLog("Erorr in registration " + (e.getMessage() != null ? e
							.getMessage() : ""));
				}
			}

		}).start();
	}

	// Function: saveGameId
	// Standard: Private Function
	// This function is used to save push notification api key in shared
	// preference
	private static void saveGameId(Context context, String push_notification_api_key) {
		Util.putStringInSharedPref(context, "rg_game_id",
				push_notification_api_key);
	}

	// Function: savePushNotificationURL
	// Standard: Private Function
	// This function is used to save push notification url in shared preference
	private static void savePushNotificationURL(Context context,
			String push_notification_url) {
		Util.putStringInSharedPref(context, "rg_push_url",
				push_notification_url);
	}

	// Function: sendRegIdToRelianceServer
	// Standard: Private Function
	// This function is used to establish connection with server and send
	// registration id to server
	private static void sendRegIdToRelianceServer(Context context, String regId, String push_notification_api_key,String push_notification_url) {
		// Without an ID no request is made.
		if (regId == null || regId.isEmpty()) {
			Util.showErrorLog("Reg Id is null or empty");
			return;
		}
		StringBuilder regUrl = new StringBuilder();
		// The base URL is joined directly to the script name, so it must end with a path
		// separator. The model, manufacturer and language are encoded because they may contain
		// spaces, e.g. "Pixel 7" becomes "Pixel%207".
		regUrl.append(push_notification_url)
			  .append("enterDetailsAndroid1.0.php")
		      .append("?app=")
		      .append(DeviceUtility.getAppVersionName(context))
		      .append("&dev=").append(Uri.encode(android.os.Build.MODEL))   // Name of the  phone
		      .append("&os=").append("Android_v").append(android.os.Build.VERSION.SDK_INT) // OS of the phone
		      .append("&reg=").append(regId) // Registration id
		      .append("&imi=").append(DeviceUtility.getAndroidId(context)) // Android id of the phone
		      .append("&manf=").append(Uri.encode(android.os.Build.MANUFACTURER)) // Manufacturer of the phone
		      .append("&sdk=").append(android.os.Build.VERSION.SDK_INT) // API Level of the phone
		      .append("&lan=").append(Uri.encode(Locale.getDefault().getLanguage())) // Language of the user
		      .append("&gid=").append(push_notification_api_key);
        NetworkUtil.sendGetRequestToURL(regUrl.toString());
	}

	// Function: sendRegIdToUnity
	// Standard: Private Function
	// This function is used to send registration id to unity via native
	// plugins.
	private static void sendRegIdToUnity(String regId) {
		if (regId == null || regId.isEmpty()) {
			// Unity always receives a string, never null.
			RGUnityController.onRemoteRegistration("");
		} else {
			RGUnityController.onRemoteRegistration(regId);
		}
	}

	public static void setIsGameInBackground(Context context, boolean value) {
		// Stored as 1 or 0, and read back by isAppInBackground as "greater than 0".
		int valueToSet = 0;
		if (value) {
			valueToSet = 1;
		}
		Util.putIntInSharedPref(context, "rg_push_isAppInBackground", valueToSet);
	}

	// Function: storeRegId
	// Standard: Private Function
	// This function is used to store registration id into shared preference.
	private static void storeRegId(Context context, String regId) {
		// The version is saved with the ID so that getRegistrationId discards the ID after an app
		// update.
		int appVersion = DeviceUtility.getAppVersionCode(context);
		Util.showLog("Saving reg Id on App version: " + appVersion);
		final SharedPreferences prefs = getSharedPref(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously; here it runs on the registration worker thread.
		editor.commit();
		Util.showLog("Saved New Reg Id successfully");
	}

	// Function: unregisterFromADM
	// Standard: Public Function
	// This function is used free the resources allocated for ADM
	public static void unregisterFromADM(final Context context) {
		try {
			new ADM(context).startUnregister();
		} catch (Exception e) {
			Util.showErrorLog(e.getMessage());
		}
	}

	// Function: unregisterFromGCM
	// Standard: Public Function
	// This function is used to free the resources allocated for GCM
	public static void unregisterFromGCM(Context context) {
		gcm = GoogleCloudMessaging.getInstance(context);
		try {
			// GoogleCloudMessaging.unregister blocks on network I/O.
			gcm.unregister();
			// The dead id is forgotten, so the next registerForGCM registers again.
			regId = null;
			getSharedPref(context).edit().remove(PROPERTY_REG_ID).commit();
			if (listener != null) {
				listener.onUnregistrationReceived(context);
			}
		} catch (IOException e) {
			Util.showErrorLog(e.getMessage());
		}
	}

	@Override
	public void onRegistrationReceived(Context context, String registrationId) {
		Util.showLog("new Registration Id " + registrationId);
		sendRegIdToRelianceServer(context, registrationId, getGameId(context),
				getPushNotificationURL(context));
		sendRegIdToUnity(registrationId);
	}

	@Override
	public void onUnregistrationReceived(Context context) {
		Util.showLog("Unregistered from GCM Successfully");
	}
}
