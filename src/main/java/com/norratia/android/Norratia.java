package com.norratia.android;

import android.util.Log;

/**
 * The video feed's shared helpers.
 */
public final class Norratia {
    /** The feed's log, under the tag "Norratia". */
    public static final class Logger {
        public static void log(String message) {
            Log.d("Norratia", message);
        }
    }
}
