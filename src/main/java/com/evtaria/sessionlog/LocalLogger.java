/*
 * Keeps one process-wide logger that filters messages by a stored level and records them in a
 * SQLite database with a general "logs" table and an "httplog" table. open must run first: it
 * reopens the database and reloads the level from preferences, which setEnabled and
 * setVerboseEnabled overwrite and save. Each accepted row is written on a new thread that
 * synchronizes on this singleton, the same monitor open and close hold, so an insert never
 * overlaps the handle being swapped. If the database is closed or missing, rows are dropped with a
 * Logcat note.
 */
package com.evtaria.sessionlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.evtaria.sensor.service.PreferenceReader;
import com.evtaria.sensor.service.SensorServiceLocator;
import com.evtaria.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum LocalLogger {
	INSTANCE;
	
	/*Enum of the log levels*/
	public enum LogLevel {
		VERBOSE, DEBUG, ERROR, RELEASE, DISABLED
	}

	/**
	 * Maps levels to 1..5 in declaration order; DISABLED and null both give 5, and open reverses
	 * this mapping.
	 */
	public static int levelCode(LogLevel level) {
		if(level == LogLevel.VERBOSE)return 1;
		if(level == LogLevel.DEBUG)return 2;
		if(level == LogLevel.ERROR)return 3;
		if(level == LogLevel.RELEASE)return 4;
		return 5;
	}
	
	/**
	 * Returns the array's length, counting entries with no "type" or an unlisted type; a parse
	 * failure in the constructor returns 0, while a failure on a later entry returns the full
	 * length, as numEvents is set before the loop.
	 */
	private int parseServerEvents(String log) {
		int numEvents = 0;
		try {
			JSONArray events = new JSONArray(log);
			int len = events.length();
			numEvents = len;
			for (int i = 0; i < len; i++) {
				JSONObject event = events.getJSONObject(i);
				if (event.has("type")) {
					int eventType = event.getInt("type");
					switch (eventType) {
					case 101:
						debug("", "LOG_SERVER_EVENT_101");
						break;
					case 102:
						debug("", "LOG_SERVER_EVENT_102");
						break;
					case 201:
						// getString throws JSONException for a missing "data", which ends the
						// whole loop through the outer catch.
						String data = event.getString("data");
						
						ValueConverter ptc = SensorServiceLocator.INSTANCE.getValueConverter();
						if (ptc != null) {
							try {
								// If conversion throws, the unconverted string is kept and still
								// checked below.
								data = ptc.convert(data);
							} catch (Exception e) {
							}
						}
						// Matched as plain substrings, so spacing such as "appType": 1 would match
						// neither branch.
						if (data.contains("\"appType\":1")) {
							debug("", "LOG_SERVER_EVENT_201_1");
						} else if (data.contains("\"appType\":2")) {
							debug("", "LOG_SERVER_EVENT_201_2");
						}
						break;
					case 601:
						debug("", "LOG_SERVER_EVENT_601");
						break;
					case 301:
						debug("", "LOG_SERVER_EVENT_301");
						break;
					case 401:
						debug("", "LOG_SERVER_EVENT_401");
						break;
					}
				}
			}
		} catch (JSONException e) {
			debug("HOO", e.getMessage());
			e.printStackTrace();
		}
		return numEvents;
	}

	/*Level of logging*/
	private LogLevel level = LogLevel.DISABLED;
	private ArrayList<Logger.LogListener> listeners = new ArrayList<Logger.LogListener>();
	final class LogDatabaseHelper extends SQLiteOpenHelper {
		LogDatabaseHelper(Context context) {
			super(context, "logs", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE logs(_id integer PRIMARY KEY,level integer,tag varchar,method varchar,message varchar,time long)");
			db.execSQL("CREATE TABLE httplog(_id integer PRIMARY KEY,log varchar,time long)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	};
	/**
	 * Package-visible so LogWriteThread can insert directly; null until open succeeds and after
	 * close.
	 */
	SQLiteDatabase database;
	

	private void insertLog(final LogLevel level, final String tag,
			final String message) {
		listeners.size();
		for (Logger.LogListener listener : listeners) {
		}
		if (database != null && database.isOpen()) {
			final ContentValues values = new ContentValues();
			values.put("level", levelCode(level));
			values.put("tag", tag);
			values.put("method", (String) null);
			values.put("message", message);
			// Stored in whole seconds, unlike httplog rows, which use milliseconds.
			values.put("time", System.currentTimeMillis() / 1000);
			new LogWriteThread(LocalLogger.this, values).start();
		} else {
			Log.i("Logger", "A not inserting logs");
		}
	}

	private LocalLogger() {
		verbose("Logger", "\n------------> Start new run <---------------\n");
	}

	/**
	 * Synchronized with writers, so a pending insert either finishes on the old handle or sees the
	 * new one. If getWritableDatabase throws, database stays null and writes are skipped, but the
	 * level is still loaded.
	 */
	public final synchronized void open(Context context) {
		// first close
		if (database != null && database.isOpen()) {
			database.close();
			database = null;
		}
		// then open
		LogDatabaseHelper helper = new LogDatabaseHelper(context);
		try {
			database = helper.getWritableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		{
			// The default 0, like any value outside 1..4, yields DISABLED.
			int levelCode = PreferenceReader.readInt(context, "loglevel", 0);
			level = levelCode == 1 ? LogLevel.VERBOSE
					: (levelCode == 2 ? LogLevel.DEBUG
							: (levelCode == 3 ? LogLevel.ERROR
									: (levelCode == 4 ? LogLevel.RELEASE
											: LogLevel.DISABLED)));
		}
	}

	private void saveLevel(Context context) {
		PreferenceReader.writeInt(context, "loglevel", levelCode(level));
	}

	public final void setEnabled(Context context, boolean enable) {
		if (enable) {
			level = LogLevel.RELEASE;
		} else {
			level = LogLevel.DISABLED;
		}
		saveLevel(context);
	}

	public final void setVerboseEnabled(Context context, boolean enable) {
		if (enable) {
			level = LogLevel.VERBOSE;
		} else {
			level = LogLevel.DISABLED;
		}
		saveLevel(context);
	}

	public final synchronized void close() {
		if (database != null && database.isOpen()) {
			database.close();
			database = null;
		}
	}

	public final void verbose(String tag, String message) {
		if (level == LogLevel.VERBOSE) {
			insertLog(LogLevel.VERBOSE, tag, message);
		}
	}

	public final void debug(String tag, String message) {
		if (level == LogLevel.VERBOSE || level == LogLevel.DEBUG) {
			insertLog(LogLevel.DEBUG, tag, message);
		}
	}

	/**
	 * Goes to Logcat at every level but DISABLED, yet is stored only below RELEASE, and then with
	 * level code 4.
	 */
	public final void info(String tag, String message) {
		if (level == LogLevel.VERBOSE || level == LogLevel.DEBUG
				|| level == LogLevel.ERROR || level == LogLevel.RELEASE) {
			Log.i(tag, message);
			if (level == LogLevel.VERBOSE || level == LogLevel.DEBUG
					|| level == LogLevel.ERROR) {
				insertLog(LogLevel.RELEASE, tag, message);
			}
		}
	}

	public final void error(String tag, String message) {
		if (level == LogLevel.VERBOSE || level == LogLevel.DEBUG
				|| level == LogLevel.ERROR) {
			insertLog(LogLevel.ERROR, tag, message);
		}
	}

	public final void logHttp(final String log) {
		// Only VERBOSE, DEBUG and ERROR record HTTP logs; the raw log is stored without the
		// prefix.
		if (level != LogLevel.RELEASE && level != LogLevel.DISABLED) {
			final String message = "Got http log:\n" + log;
			listeners.size();
			for (Logger.LogListener listener : listeners) {
			}
			
			final ContentValues values = new ContentValues();
			values.put("log", log);
			values.put("time", System.currentTimeMillis());
			new Thread() {
				@Override
				public void run() {
					// Locks the logger, as LogWriteThread, open and close do.
					synchronized (LocalLogger.this) {
						if (database != null && database.isOpen()) {
							try {
								database.insert("httplog", null, values);
							} catch (Exception e) {
								String message = "B not inserting http logs because of "
										+ e.getMessage();
							}
						} else {
							Log.i("Logger", "B not inserting http logs");
						}
					}
				}
			}.start();
		}
	}

	/**
	 * In RELEASE nothing is parsed and 0 is returned; otherwise events are counted even when
	 * DISABLED, though their debug calls then record nothing.
	 */
	public final int handleServerLog(String log) {
		if (level == LogLevel.RELEASE) {
			return 0;
		}
		return parseServerEvents(log);
	}

	/**
	 * Null when the database is not open.
	 */
	public final String getDatabasePath() {
		String path = null;
		if (database != null && database.isOpen()) {
			path = database.getPath();
		}
		return path;
	}
}
