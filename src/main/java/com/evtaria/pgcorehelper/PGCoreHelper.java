package com.evtaria.pgcorehelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.evtaria.api.PGAgent;
import com.evtaria.api.PGSensorState;
import com.evtaria.api.PGSettings;
import com.evtaria.api.PGSourceType;
import com.evtaria.api.PGUserProfileCallback;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge called from Unity scripts. It forwards each call to PGAgent and logs it when debug
 * logging is on.
 */
public class PGCoreHelper {

	/**
	 * Codes that sensorState returns to Unity; -2 means the state matched none of them.
	 */
	private static final int SENSOR_NOT_AVAILABLE = 0;
	private static final int SENSOR_DISBLED = 1;
	private static final int SENSOR_ENABLED = 2;
	private static boolean debugLog = false;
	private static String HELPER_TAG = "PGCOREHELPER";
	
	
	/**
	 * The change is logged even when logging is turned off, because this calls Log.i directly.
	 */
	private static void setLogInfo(boolean status)
	{
		debugLog = status;
		Log.i(HELPER_TAG, "Log Info Enabled " + status );
	}
	/**
	 * The caller concatenates the message before this check, so it is built even when logging is
	 * off.
	 */
	private static void Logi(String tag, String msg)
	{
		if(debugLog)
			Log.i(tag, msg);
	}
	
	/**
	 * Call to be made to init sdk
	 * @param app
	 * @param apikey
	 * @param flag
	 * @param state
	 */
	public static void initPGCoreSDK(Application app, String apikey, int flag, boolean state) {
		Logi(HELPER_TAG, "Calling method initPGCoreSDK. Params: " + app
				+ " flag: " + flag + " state: " + state );
		PGSettings settings = PGSettings.getInstance();
		// flag is passed through unchanged as the sensor setting.
		settings.sensors = flag;
		// Marks every call as coming from Unity.
		settings.sourceType = PGSourceType.PGSourceUnity3D;
		// state chooses only between enabled and disabled; not-available is never set here.
		if(state)
			settings.appSensorState = PGSensorState.SENSOR_STATE_ENABLED;
		else
			settings.appSensorState = PGSensorState.SENSOR_STATE_DISABLED;
		PGAgent.init(app, apikey, settings);
	}
	
	/**
	 * Enable Logs - Convenience Method
	 * @param context
	 * @param logEnable
	 */
	public static void setInfoLogStatus(Context context, boolean logEnable) {
		Logi(HELPER_TAG, "Calling method setInfoLogStatus. Params: " + context + ", " + logEnable);
		setLogInfo(logEnable);
		PGAgent.setInfoLogStatus(context, logEnable);
	}

	/**
	 * Call to get the UserProfile
	 * @param currentActivity
	 */
	public static void getUserProfile(Activity currentActivity) {
		
		PGUserProfileCallback pgUserProfileCallback = new PGUserProfileCallback() {
			
			@Override
			public void onUserProfileLoaded(final JSONObject userProfileJson, final int errorInt,
					final String errorString) {
				Logi(HELPER_TAG,"OnUserProfileLoaded: JSON: "+userProfileJson + "Error int: " + errorInt + "Error string: " + errorString );
				if (userProfileJson != null) {					
					// Sends the profile as JSON text to the Unity object "EvtaRiaCoreSDK",
					// method "OnUserProfileLoaded".
					UnityPlayer.UnitySendMessage("EvtaRiaCoreSDK", "OnUserProfileLoaded", userProfileJson.toString());
				}else{
					// A null profile is reported as the literal string "FAILED", which the Unity
					// side must check for. errorInt and errorString are only logged.
					UnityPlayer.UnitySendMessage("EvtaRiaCoreSDK", "OnUserProfileLoaded", "FAILED");
				}
			}
		};
		Logi(HELPER_TAG, "Calling method getUserProfile");
		PGAgent.getUserProfile(currentActivity, pgUserProfileCallback);
	}

	/**
	 * Call to start a Session
	 * @param currentActivity
	 */
	public static void startSession(Context currentActivity) {
		// Start the current session
		Logi(HELPER_TAG, "Calling method startSession. Params: " + currentActivity);
		PGAgent.startSession(currentActivity);
	}

	/**
	 * End a current session
	 * @param currentActivity
	 */
	public static void endSession(Context currentActivity) {
		// End the current session
		PGAgent.endSession(currentActivity);
		// Logged after the session ends, unlike the other calls, which log first.
		Logi(HELPER_TAG, "Calling method endSession. Params: "+currentActivity);
	}
	
	/**
	 * 
	 * @param externalUserId - This is the external identifier
	 * for the current user.
	 */
	public static void shareExternalUserId(String externalUserId) {
		Logi(HELPER_TAG, "Calling method shareExternalUserId. Params: " + externalUserId);
		PGAgent.shareExternalUserId(externalUserId);
	}

	/**
	 * 
	 * @param accessToken
	 * @param permissionList
	 */
	public static void shareFBToken(String accessToken, String [] permissionList) {
		ArrayList<String> permissions = new ArrayList<String>();
		// A null permissionList yields an empty list rather than throwing.
		for (int i = 0; permissionList != null && i < permissionList.length; i++) {
			permissions.add(permissionList[i]);
		}
		Logi(HELPER_TAG,"Calling method shareFBToken. \n Permission= "+permissions.toString());
		PGAgent.shareFBToken(accessToken, permissions);
	}
	
	/**
	 * 
	 * @return ConfiguredSensors int value 
	 */
	public static int getConfiguredSensors() {
		Logi(HELPER_TAG, "Calling method getConfiguredSensors. ");
		return PGAgent.getConfiguredSensors();
	}
	

	/**
	 * Use this method when you know the event name before hand. 
	 * Call this on the Unity script
	 * @param eventName
	 */
	public static void logEvent(String eventName) {
		Logi(HELPER_TAG, "Calling method logEvent. Params: "+eventName);
		PGAgent.logEvent(eventName);
	}

	/**
	 * Call this to log a timed event depending on the timed flag
	 * @param eventName
	 * @param isTimedEvent
	 */
	public static void logEvent(String eventName, boolean isTimedEvent) {
		Logi(HELPER_TAG, "Calling method logEvent. Params: "+eventName + ", " + isTimedEvent );
		PGAgent.logEvent(eventName, isTimedEvent);
	}

	/**
	 * log an event with dynamic JSON passed in the Call. This is to enable Unity
	 * developers to send a more dynamic payload with each event.
	 * Nothing is logged if the JSON cannot be parsed.
	 * @param eventName
	 * @param JSONValue
	 */
	public static void logEvent(String eventName, String JSONValue) {
		Logi(HELPER_TAG, "Calling method logEvent. Updated Raw JSON: " +JSONValue + " Event ID: "+	eventName);
		Map<String, String> eventValuesMap = new HashMap<String, String>();
		//Convert to JSONObject
		JSONObject mInfo = null;
		try {
			// Invalid JSON leaves mInfo null, and the event is then dropped without being sent.
			mInfo = new JSONObject(JSONValue);
		} catch (JSONException e2) {
			if(debugLog)
				e2.printStackTrace();
		}
		//Parse Data to get key value pairs
		if (mInfo != null) {
			Iterator<?> parseKey = mInfo.keys();
			while (parseKey.hasNext()) {
				String key = (String) parseKey.next();
				String value = null;
				try {
					// getString turns non-string values into text, so every value reaches the map
					// as a String. A key that fails is skipped while the rest are still sent.
					value = mInfo.getString(key);
					eventValuesMap.put(key, value);
				} catch (JSONException e1) {
					if(debugLog)
						e1.printStackTrace();
				}
			}
			Logi(HELPER_TAG,"Parsed values: " + eventValuesMap.toString());
			PGAgent.logEvent(eventName, eventValuesMap);
		}
	}

	/**
	 * Same parsing as the two-argument form, but the timed flag is also passed on.
	 */
	public static void logEvent(String eventName, String JSONValue, boolean isTimedEvent) {
		Logi(HELPER_TAG,"Calling method logEvent. Raw JSON: " + JSONValue + " Event ID: " + eventName + " Timed: "+isTimedEvent);
		Map<String, String> eventValuesMap = new HashMap<String, String>();
		//Convert to JSONObject
		JSONObject mInfo = null;
		try {
			mInfo = new JSONObject(JSONValue);
		} catch (JSONException e2) {
			if(debugLog)
				e2.printStackTrace();
		}
		//Parse Data to get key value pairs
		if (mInfo != null) {
			Iterator<?> parseKey = mInfo.keys();
			while (parseKey.hasNext()) {
				String key = (String) parseKey.next();
				String value = null;
				try {
					value = mInfo.getString(key);
					eventValuesMap.put(key, value);
				} catch (JSONException e1) {
					if(debugLog)
						e1.printStackTrace();
				}
			}
			Logi(HELPER_TAG, "Parsed values: " + eventValuesMap.toString());
			PGAgent.logEvent(eventName, eventValuesMap, isTimedEvent);
		}
	}

	/**
	 * End a timed event.
	 * Call this on the Unity Script - Convenience Method
	 * @param eventName
	 */
	public static void endTimedEvent(String eventName) {
		Logi(HELPER_TAG, "Calling method endTimedEvent. Params: "+ eventName);
		PGAgent.endTimedEvent(eventName);
	}

	/**
	 * Method to get current SDK Version.
	 * @param ctx
	 * @return
	 */
	public static String getSDKVersion(Context ctx)
	{
		// PGAgent.getSDKVersion is called twice, once for the log message and once for the return
		// value.
		Logi(HELPER_TAG, "Calling method getSDKVersion. Params: " + ctx + "\nSDK version: "+PGAgent.getSDKVersion(ctx));
		return PGAgent.getSDKVersion(ctx);
	}

	/**
	 * Set a continue session threshold in between milliseconds, the next startSession call
	 * does not start new session, but behaves as Resume.
	 * @param millis
	 */
	public static void setContinueSessionMillis(long millis) {
		Logi(HELPER_TAG, "Calling method setContinueSessionMillis. Params: " + millis);
		PGAgent.setContinueSessionMillis(millis);
	}

	/**
	 * Retrieved the API Key to validate method
	 * @param ctx 
	 * @return apiKey to validate the String
	 */
	public static String getAPIKey(Context ctx)
	{
		Logi(HELPER_TAG, "Calling method getAPIKey. Params: " + ctx );
		return PGAgent.getAPIKey(ctx);
	}

	/**
	 * Call this Method to get a sensor state for a sensor.
	 * There are three states
	 *  0 Not Available [Not supported by the device] 
	 *  1 Disabled
	 *  2 Enabled
	 * @param sensorType
	 */
	
	public static int sensorState(Context context, int sensorType)
	{
		// state must not be null, since state.name() is evaluated for the log message whether or
		// not logging is on.
		PGSensorState state = PGAgent.sensorState(context, sensorType);
		Logi(HELPER_TAG,"Calling method sensorState. Params: " 
				+ context + ", Sensor Name: " 
				+ sensorType + ", Sensor State: " 
				+ state.name());
		// Maps the enum to the int codes above; any other value falls through to -2.
		switch (state) {
		case SENSOR_STATE_ENABLED:
			return SENSOR_ENABLED;
		case SENSOR_STATE_DISABLED:
			return SENSOR_DISBLED;
		case SENSOR_STATE_NOT_AVAILABLE:
			return SENSOR_NOT_AVAILABLE;
		default:
			break;
		}
		return -2;
	}

	
	/**
	 * Set Sensor state to true or false 
	 * @param sensorType
	 * @param on
	 */
	public static void sensor(int sensorType,
			boolean on) {
		Logi(HELPER_TAG, "Calling method sensor. Params: " + sensorType + ", " + on);
		PGAgent.sensor(sensorType, on);
	}
}
