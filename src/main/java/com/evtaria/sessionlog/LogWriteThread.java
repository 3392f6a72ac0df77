/*
 * Inserts one prepared row into the logger's "logs" table on its own thread, holding the logger's
 * monitor.
 */
package com.evtaria.sessionlog;

import android.content.ContentValues;
import android.util.Log;

final class LogWriteThread extends Thread {
	private LocalLogger dbLoger;
	private ContentValues values;

	LogWriteThread(LocalLogger dbLoger, ContentValues values) {
		super();
		this.dbLoger = dbLoger;
		this.values = values;
	}

	@Override
	public void run() {
		// Checked under the lock so close cannot null the handle between check and insert.
		synchronized (dbLoger) {
			if (dbLoger.database != null && dbLoger.database.isOpen()) {
				try {
					dbLoger.database.insert("logs", null, values);
				} catch (Exception e) {
					String message = "B not inserting logs because of "
							+ e.getMessage();
				}
			} else {
				Log.i("Logger", "B not inserting logs");
			}
		}
	}
}
