/*
 * Debug logging helpers gated by the static isDebug flag, which starts off. Every method except
 * importantLog prints nothing until a caller sets that flag. The untagged overloads use "RG_Utils:
 * " and write to standard output, while the tagged e overloads go to Android's error log. Each
 * overload catches its own exceptions, so a logging failure does not reach the caller.
 */
package com.veldatro.plugins.utilities;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class RGPluginsLog implements RGDebugTags {

	/**
	 * Public and mutable, so one assignment turns logging on or off for all callers at once.
	 */
	public static boolean isDebug = false;

	public static void d(Object o) {
		try {
			if (isDebug && o!=null) {
				System.out.println("RG_Utils: "+o.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The tag is joined to the message with no separator, which is why the callers shown pass tags
	 * ending in ": ".
	 */
	public static void d(String tag, Object o) {
		try {
			if (isDebug && o!=null) {
				System.out.println(tag + o.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void e(Exception e) {
		e("RG_Utils: ", e);
	}

	public static void e(Object o) {
		try {
			if (isDebug && o!=null) {
				System.out.println("RG_Utils: " + o.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void e(String msg) {
		e("RG_Utils: ", msg);
	}

	/**
	 * Exceptions whose message is null are not logged. The second line holds the first 200
	 * characters of the stack trace, or all of a shorter one.
	 */
	public static void e(String tag, Exception e) {
		try {
			// A null exception throws here, and the empty catch drops it.
			if (isDebug && e.getMessage() != null) {
				Log.e(tag, tag + e.getClass() + ", " + e.getMessage());
				StringWriter sw = new StringWriter();
				PrintWriter prw = new PrintWriter(sw);
				e.printStackTrace(prw);
				Log.e(tag, tag + e.getClass() + ", "
						+ sw.toString().substring(0, Math.min(200, sw.toString().length())));
			}
		} catch (Exception ex) {
		}
	}

	public static void e(String tag, String msg) {
		try {
			if (isDebug && msg != null) {
				Log.e(tag, tag + msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignores isDebug and prints whenever msg is non-null.
	 */
	public static void importantLog(String tag, String msg) {
		try {
			if (msg != null) {
				System.out.println(tag + msg.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void v(Object o) {
		try {
			if (isDebug && o!=null) {
				System.out.println("RG_Utils: "+o.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void w(Object o) {
		try {
			if (isDebug && o!=null) {
				System.out.println("RG_Utils: "+o.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void w(String tag, Object o) {
		try {
			if (isDebug && o!=null) {
				System.out.println(tag + o.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
