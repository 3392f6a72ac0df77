package com.veldatro.plugins.pushnotification;

import android.content.Context;

import com.veldatro.plugins.pushnotification.utils.Util;
import com.unity3d.player.UnityPlayer;

/**
 * Forwards native events to the Unity GameObject "RGPluginManager". The method names must match
 * methods on that object, because UnitySendMessage looks them up by name.
 */
public class RGUnityController implements KeyConstants{

	private static final String GAME_OBJECT = "RGPluginManager";
	
	private static final String METHOD_REMOTE_NOTI_OPENED= "OnRemoteNotificationOpened";
	private static final String METHOD_LOCAL_NOTI_OPENED= "OnLocalNotificationOpened";
	private static final String METHOD_REWARD_NOTI_OPENED= "OnRewardNotificationOpened";
	private static final String METHOD_REMOTE_REGISTRATION= "OnPushNotificationRegistration";
	// Function: onLocalNotificationOpened
	// Standard: Public Function
	// This function is used to link/map native method with unity method for local notification.
	public static void onLocalNotificationOpened(String pushData) {
		tryToSendMessageToUnity(METHOD_LOCAL_NOTI_OPENED,pushData);
	}
	
	// Function: onRemoteNotificationOpened
	// Standard: Public Function
	// This function is used to link/map native method with unity method for push notification.
	public static void onRemoteNotificationOpened(String pushData) {
		tryToSendMessageToUnity(METHOD_REMOTE_NOTI_OPENED,pushData);
	}
	
	// Function: onRemoteRegistration
	// Standard: Public Function
	// This function is used to link/map native method with unity method for registration.
	public static void onRemoteRegistration(String regId) {
		tryToSendMessageToUnity(METHOD_REMOTE_REGISTRATION,regId);
	}

	// Function: sendMessageToUnity
	// Standard: Public Function
	// This function is used to link/map native method with unity method.
	// Returns false only when sending should be retried.
	public static boolean sendMessageToUnity(String method, String msg) {
		// true means stop: either the message was delivered or retrying cannot help. false only
		// for the failures inside the inner try that may clear up later.
		boolean isMessageSent = true;
		try {
			// Without the Unity player class, ClassNotFoundException reaches the outer catch and
			// returns true, so a host without Unity is not retried.
			Class.forName("com.unity3d.player.UnityPlayer");
			try{
				UnityPlayer.UnitySendMessage(GAME_OBJECT,method, msg);
				Util.showLog("Message Sent To Unity");
			}
			catch(UnsatisfiedLinkError error){
				Util.showErrorLog(error.getMessage());
				isMessageSent= false;
			}
			catch(Exception e)
			{
				Util.showErrorLog(e.getMessage());
				isMessageSent= false;
			}
			catch(java.lang.NoClassDefFoundError e)
			{
				Util.showErrorLog(e.getMessage());
			}
			catch(java.lang.Error e)
			{
				Util.showErrorLog(e.getMessage());
			}
		} catch (Exception e) {
			isMessageSent= true;
			Util.showErrorLog(e.getMessage());
		}
		return isMessageSent;

	}
	
	// Function: sendRewardDataToUnity
	// Standard: Public Function
	// This function is used to link/map native method with unity method for reward.
	public static void sendRewardDataToUnity(Context context) {
		// Carries no payload; only the method name signals the event.
		tryToSendMessageToUnity(METHOD_REWARD_NOTI_OPENED,"");
	}
	
	// Function: tryToSendMessageToUnity
	// Standard: Public Function
	// This function is used to send a message to unity, retrying with a growing delay
	public static void tryToSendMessageToUnity(final String method,final String msg) {
		// Each call gets its own thread, so messages sent close together have no guaranteed order.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				int count = 0;
				// Delays grow by 5x: 5000, 25000, 125000, 625000 and 3125000 ms. That is 6
				// attempts in all, spread over about 65 minutes.
				long offset = 1000;
				while(true){
					if(sendMessageToUnity(method, msg)){
						return;
					}else{
						Util.showLog("Retrying To Send Reward data To Application/Game");
						if (count < 5) {
							count++;
							offset = offset * 5;
							try {
								Thread.sleep(offset);
							} catch (InterruptedException ex) {
								Util.showErrorLog(ex.getMessage());
							}
						} else {
							Util.showLog("Retry "+5+" time, Stoping thread");
							break;
						}
					}
				}
			}
		});

		thread.start();
	}
}
