package com.veldatro.plugins.pushnotification;

import android.app.Activity;
import android.os.Bundle;

/**
 * Target of a notification's content intent: hands the opened notification to
 * NotificationOpenedManager and closes without showing anything.
 */
public class NotificationOpenedActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NotificationOpenedManager.onOpen(this, getIntent());
		finish();
	}
}
