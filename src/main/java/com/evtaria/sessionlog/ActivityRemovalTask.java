package com.evtaria.sessionlog;

import android.content.Context;

import com.evtaria.sessionlog.SessionTracker.SessionManager;

/**
 * Removes a stopped activity and marks the session end when none remain
 */
final class ActivityRemovalTask implements Runnable {

	private SessionManager manager;

	private Context context;

	ActivityRemovalTask(SessionManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	public void run() {
		// The end time is stamped only when the last tracked activity is removed. A context that
		// was never added leaves the list unchanged.
		if (context != null) {
			manager.activities.remove(context);
			if (manager.activities.size() == 0) {
				// Save the session end time to prefs
				manager.markSessionEnd();
			}
		}
	}

}
