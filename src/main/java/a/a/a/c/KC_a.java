package a.a.a.c;

import android.content.Context;

/**
 * Looks the feed's resources up by name in the app's package. NorratiaActivity sets the context.
 */
public final class KC_a {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** The id of the resource of that type ("id", "layout", ...) and name; 0 when there is none. */
    public static int a(String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** A dimension in whole pixels. */
    public static int e(String name) {
        return context.getResources().getDimensionPixelSize(a("dimen", name));
    }

    public static String c(String name) {
        return context.getString(a("string", name));
    }

    /** The quantity string for the quantity, formatted with the arguments. */
    public static String a(String name, int quantity, Object... args) {
        return context.getResources().getQuantityString(a("plurals", name), quantity, args);
    }
}
