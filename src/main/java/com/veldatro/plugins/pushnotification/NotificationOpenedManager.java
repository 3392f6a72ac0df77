package com.veldatro.plugins.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.veldatro.plugins.pushnotification.utils.DeviceUtility;
import com.veldatro.plugins.pushnotification.utils.NetworkUtil;
import com.veldatro.plugins.pushnotification.utils.Util;

import org.json.JSONObject;

/**
 * Class handles the opening of push notification, Creates launch intent according to payload
 * information, Tracks the details
 */
public class NotificationOpenedManager implements KeyConstants {

	/**
	 * Static state for the notification being opened. onOpen resets both fields before each use,
	 * so calls must not overlap.
	 */
	private static String pushPayloadData = null;
	private static boolean isLocalNotification = false;

	/**
	 * Creates an intent to launch game activity
	 * 
	 * @param context
	 *            The application environment
	 * @return The intent to launch main activity
	 */
	private static Intent getIntentToLaunchGame(Context context) {
		// May be null when the package has no launcher activity. onOpen then only logs.
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		return intent;
	}

	/**
	 * Modifies intent data, if it contains URL data
	 * 
	 * @param intent
	 *            The intent to launch with data from message
	 * @param context
	 *            The application environment
	 * @return The intent to open the notification
	 */
	private static Intent getLaunchIntent(Intent intent, Context context) {
	
		// Defaults to launching the game. A non-empty url in the payload replaces it with a view
		// intent.
		Intent launchIntent = getIntentToLaunchGame(context);

		JSONObject jsonPayload = Util.getJsonObject(pushPayloadData);

		if (jsonPayload != null) {
			String imageUrl = Util.getStringFromJson(jsonPayload, "url",
					null);
			if (imageUrl != null && !imageUrl.isEmpty()) {
				launchIntent = getLaunchIntentForURL(intent);
			}
		}
		return launchIntent;
	}

	/**
	 * Parse data from the message for URL text and make it a viewable to open a
	 * URL
	 * 
	 * @param intent
	 *            The intent to open the notification
	 * @return Modified intent to open an URL
	 */
	private static Intent getLaunchIntentForURL(Intent intent) {
		// Returns null when the payload or its url is missing, so callers must handle a missing
		// intent.
		JSONObject jsonPayload = Util.getJsonObject(pushPayloadData);
		Intent launchIntent = null;
		if (jsonPayload != null) {
			String url = Util.getStringFromJson(jsonPayload, "url");
			if (url != null && !url.isEmpty()) {
				launchIntent = new Intent(Intent.ACTION_VIEW);
				launchIntent.setData(Uri.parse(url));
				// NEW_TASK is needed because onOpen starts this from the application context, not
				// an Activity.
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				Util.showLog("Url is Empty or null");
			}
		}
		return launchIntent;
	}

	/**
	 * Deserialize the Notification related data, Checks if push notification
	 * was ever sent for reward and is not clicked till now
	 * 
	 * @param context
	 *            The application environment
	 * @return The status of push notification sent previously for reward
	 */
	public static boolean isRewardDataExists(Context context) {
		PushNotificationData data;
		// Reward state file. A stored entry not yet marked clicked means a reward is pending.
		data = (PushNotificationData) Util.deserializeObject(context,
				"file_.bin");
		if (data == null || data.isPushMsgClicked) {
			return false;
		}
		return true;
	}

	/**
	 * Marks the saved push related data as clicked so that it can be read by
	 * the application handler. Deserializes the saved data and saves it
	 * again.
	 * 
	 * @param intent
	 *            The intent containing the data to be save
	 * @param context
	 *            The application environment
	 * @param fileName
	 *            The file where before saving it should be read (may contain
	 *            some data, which should be kept intact, apart from the new
	 *            data)
	 */
	private static void modifyPushDataForDeveloper(Intent intent,
			Context context, String fileName) {

		JSONObject jsonPayload = Util.getJsonObject(pushPayloadData);
		if (jsonPayload == null) {
			Util.showLog("Error in Saving Message For Developer");
			return;
		}

		isLocalNotification = Util.getBooleanFromJson(jsonPayload, "isLocalNotification");
		if(isLocalNotification){
			// Local notifications always use their own file, overriding the fileName argument.
			fileName = "local_notification_file.bin";
		}
		Util.showLog("FileNAme: " + fileName);
		PushNotificationData data = null;
		data = (PushNotificationData) Util.deserializeObject(context, fileName);
		// Nothing is written when no saved data exists. Only the clicked flag changes.
		if (data != null) {
			// mark the current message as clicked
			data.isPushMsgClicked = true;
			Util.serializeObject(context, data, fileName);

			Util.showLog("Message Saved For Developer: " + fileName
					+ " :data: " + data.toString());
		}
	}

	/**
	 * Called when push notification is opened by user, Parses the bundled data
	 * and updates the saved PushNotificationData. Sends data to the
	 * tracking server and reports push notification click, Cancels the
	 * notification from drawer and decides the intent to open notification and
	 * then starts the intent.
	 * 
	 * @param context
	 *            The application environment in which button is clicked
	 * @param intent
	 *            The intent that has the data corresponding to the notification
	 *            which is clicked
	 */
	public static void onOpen(Context context, Intent intent) {
		// Create Intent according to Push Notification.
		// Check for Reward is pending or not
		pushPayloadData = null;
		// Both statics are reset so values from a previous open do not carry into this one.
		isLocalNotification = false;
		pushPayloadData = intent.getStringExtra("message");
		try {

			Intent newIntent = null;
			String category = intent.getStringExtra("category");
			if (category != null && !category.isEmpty()) {
				if (category.equalsIgnoreCase("image_local")
						|| category.equalsIgnoreCase("image_url")) {
					newIntent = getLaunchIntent(intent, context);
					modifyPushDataForDeveloper(intent, context,
							"remote_notification_file.bin");
					sendAckToUnity(pushPayloadData);
				} else if (category.equalsIgnoreCase("message")) {
					newIntent = getIntentToLaunchGame(context);
					modifyPushDataForDeveloper(intent, context,
							"remote_notification_file.bin");
					sendAckToUnity(pushPayloadData);
				} else if (category.equalsIgnoreCase("reward")
						|| isRewardDataExists(context)) {
					// Reached for the reward category, and for any later category such as url
					// while a reward is still pending.
					newIntent = getIntentToLaunchGame(context);
					modifyPushDataForDeveloper(intent, context,
					"file_.bin");
					RGUnityController.sendRewardDataToUnity(context);
				} else if (category.equalsIgnoreCase("url")) {
					newIntent = getLaunchIntentForURL(intent);
					modifyPushDataForDeveloper(intent, context,
							"remote_notification_file.bin");
				}

				// To support multiple notification on click conditions.
				if (!category.equalsIgnoreCase("reward")
						&& isRewardDataExists(context) && !isLocalNotification) {

					// For a non-reward category with a reward still pending, the reward file is
					// also marked clicked. isLocalNotification here holds the value set by the
					// earlier modifyPushDataForDeveloper call.
					modifyPushDataForDeveloper(intent, context,
							"file_.bin");
				}

			} else {
				// A missing category starts nothing and skips the acknowledgement and clearing
				// below.
				Util.showErrorLog("Push Notification Canceled");
				return;
			}

			if (newIntent != null) {
				context.getApplicationContext().startActivity(newIntent);
			} else {
				Util.showLog("Intent to launch is null");
			}
		} catch (Exception e) {
			Util.showErrorLog(e.getMessage());
		}
		// Runs even if building or starting the intent threw.
		sendAckToRelianceServer(context, pushPayloadData);

		RGPushNotification.clearNotifications(context, pushPayloadData, true);
	}

	/**
	 * Sends click acknowledgement to the tracking server if push is opened
	 * and ADM is not available
	 * 
	 * @param context
	 *            The application environment
	 * @param message
	 *            The message data
	 */
	private static void sendAckToRelianceServer(Context context, String message) {

		// Click acknowledgements go to the server only on devices without ADM, and never for local
		// notifications.
		boolean isADMSupport = DeviceUtility.isADMAvailable();
		if (isADMSupport) {

			return;
		}

		JSONObject jsonPayload = Util.getJsonObject(message);
		if (jsonPayload == null) {
			Util.showLog("Error in Sending Ack");
			return;
		}

		boolean isLocalNoti = Util.getBooleanFromJson(jsonPayload, "isLocalNotification");
		if(isLocalNoti){
			return;
		}
		StringBuilder builder = new StringBuilder();
		// The pid parameter is the payload's pnid, or empty when that field is absent.
		builder.append(RGPushNotification.getPushNotificationURL(context))
				.append("enterNotifyPushAndroid1.0.php")
				.append("?imi=")
				.append(DeviceUtility.getAndroidId(context))
				.append("&pid=")
				.append(Util.getStringFromJson(jsonPayload, "pnid",""))
				.append("&flag=").append("1").append("&gid=")
				.append(RGPushNotification.getGameId(context));
		NetworkUtil.sendGetRequestToURL(builder.toString());
	}

	/**
	 * Fires the Unity callback for an opened local or remote notification
	 * 
	 * @param message
	 *            The message data
	 */
	private static void sendAckToUnity(String message) {

		JSONObject jsonPayload = Util.getJsonObject(message);
		// Unity callbacks receive an empty argument. The payload itself is not passed.
		if (message == null || jsonPayload == null) {
			Util.showLog("Cannot called Unity Functions, Payload is Null");
			return;
		}

		boolean isLocalNoti = Util.getBooleanFromJson(jsonPayload, "isLocalNotification");
		if(isLocalNoti){
			RGUnityController.onLocalNotificationOpened("");
			Util.showLog("Local Notification Opened");
		} else {
			RGUnityController.onRemoteNotificationOpened("");
			Util.showLog("Remote Notification Opened");
		}
	}
}
