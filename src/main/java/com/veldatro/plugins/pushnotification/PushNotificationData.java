package com.veldatro.plugins.pushnotification;

import java.io.Serializable;

/**
 * The payload of a shown notification, saved for the game, and whether the user has opened it.
 */
public class PushNotificationData implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean isPushMsgClicked;
	public String pushData;

	public PushNotificationData(String pushData) {
		this.pushData = pushData;
	}

	@Override
	public String toString() {
		return "{clicked=" + isPushMsgClicked + ", data=" + pushData + "}";
	}
}
