package com.evtaria.sensor.service;

import android.content.Context;

/**
 * The SDK's preferences, kept in the "PGPrefFile" file (MemoryInfoService.enableLogDB writes the
 * same file).
 */
public final class PreferenceReader {
    static final String PREF_FILE = "PGPrefFile";

    private PreferenceReader() {
    }

    public static int readInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void writeInt(Context context, String key, int value) {
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    /** The stored text, or null when there is none. */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(key, null);
    }
}
