package com.supersonic;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * The plug-in's link to Unity: the game's activity and the messages sent to its game objects.
 */
public class SupersonicUnityManager {

	public static Activity getActivity() {
		return UnityPlayer.currentActivity;
	}

	public static void sendUnityEvent(String gameObject, String method, String payload) {
		UnityPlayer.UnitySendMessage(gameObject, method, payload);
	}
}
