package com.norratia.android.ui.utils;

import android.content.Context;

/**
 * Looks the feed's resources up by name in the app's package. NorratiaActivity sets the context.
 */
public final class ResourceLookup {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** The id of the resource of that type ("id", "layout", ...) and name; 0 when there is none. */
    public static int getIdentifier(String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** A dimension in whole pixels. */
    public static int getDimensionPixelSize(String name) {
        return context.getResources().getDimensionPixelSize(getIdentifier("dimen", name));
    }

    public static String getString(String name) {
        return context.getString(getIdentifier("string", name));
    }

    /** The quantity string for the quantity, formatted with the arguments. */
    public static String getQuantityString(String name, int quantity, Object... args) {
        return context.getResources().getQuantityString(getIdentifier("plurals", name), quantity, args);
    }
}
