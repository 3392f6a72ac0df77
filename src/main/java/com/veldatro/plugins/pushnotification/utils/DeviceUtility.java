package com.veldatro.plugins.pushnotification.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Device and app details that the push plug-in sends and checks.
 */
public final class DeviceUtility {

	public static String getAndroidId(Context context) {
		return com.veldatro.plugins.utilities.DeviceUtility.getAndroidId(context);
	}

	public static String getAppVersionName(Context context) {
		return com.veldatro.plugins.utilities.DeviceUtility.getBuildVersion(context);
	}

	/** The app's version code, or 0 when the package cannot be read. */
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** Amazon Device Messaging exists on Amazon's devices only. */
	public static boolean isADMAvailable() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** Whether Google Play services, which GCM needs, are installed. */
	public static boolean checkPlayServices(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
