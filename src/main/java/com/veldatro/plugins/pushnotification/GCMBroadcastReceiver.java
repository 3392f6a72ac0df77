package com.veldatro.plugins.pushnotification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM broadcasts (and the alarms of scheduled notifications) and hands them to
 * GCMIntentService under a wake lock.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		GCMIntentService.runIntentInService(context, intent, GCMIntentService.class.getName());
		setResultCode(Activity.RESULT_OK);
	}
}
