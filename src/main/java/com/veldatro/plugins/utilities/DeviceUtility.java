/*
 * Reads device, app and identifier values from Android system services and keeps most of them in
 * static fields that every caller shares. The cached getters treat both null and the string "null"
 * as not yet known. They therefore look the value up again on each call until a lookup succeeds.
 * The hashed identifiers build on getAndroidId and getMACId in the same way. The advertiser id is
 * filled in by a background task, so the value returned depends on whether that task has finished.
 */
package com.veldatro.plugins.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * Class to retrieve device specific information.
 */
public class DeviceUtility {
	
	/**
	 * Each cache starts as the text "null" rather than a Java null, and the getters check for it
	 * with equals.
	 */
	private static String androidId = "null";
	private static String androidIdMD5 = "null";
	private static String odin1 = "null";
	private static String macId = "null";
	private static String macIdSha1 = "null";
	private static String deviceManufacturer = "null";
	private static String deviceModel = "null";
	private static String androidVersion = "null";
	private static String advertiserId = "null";
	
	public static String getAdvertiserId(Context context) {
		// The first call only starts the background lookup and returns at once, so it returns
		// "null" unless an earlier task has already stored the id.
		if(advertiserId == null || advertiserId.equals("null")) {
			initilizeAdvertiserId(context);
		}
		return advertiserId;
	}
	
	public static String getAndroidId(Context context) {
		if(androidId == null || androidId.equals("null")) {
			try {
				androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				// When the secure setting yields null, the same key is tried in the system
				// settings table. If that is also null, the field stays null and the next call
				// retries.
				if(androidId == null) {
					androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				}
			} catch ( Exception ex ) {
				Log.e("Mac Address", String.valueOf(ex.getMessage()));
				Log.w("DeviceUtility", "Could not fetch android id");
			}
		}
		return androidId;
	}
	
	public static String getAndroidIdMD5(Context context) {
		if(androidIdMD5 == null || androidIdMD5.equals("null")) {
			try {
				// A null id makes getBytes throw, and the catch below absorbs it, so the field
				// keeps "null" and is retried later.
				String input = getAndroidId(context);
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(input.getBytes());
				byte[] digest = md.digest();
				StringBuffer hexString = new StringBuffer();
				for (int i=0; i<digest.length; i++) {
				    // Adding 0x100 forces three hex digits, and substring(1) drops the leading
				    // one, which leaves two zero-padded digits per byte. For example, 0x0a becomes
				    // 266, then "10a", then "0a", and a byte of -1 becomes 511, then "1ff", then
				    // "ff". The 16-byte digest thus gives 32 characters.
				    hexString.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
				}
				androidIdMD5 = hexString.toString();
			} catch (Exception e) {
				Log.w("DeviceUtility", "Error while creating MD5 hash of android id");
			}
		}
		return androidIdMD5;
	}
	
	public static String getApplicationName(Context context) {
	    // Looks the app_name string resource up by name at run time in the app's own package. A
	    // missing resource makes getIdentifier return 0, and getString then throws.
	    return context.getResources().getString(context.getResources().getIdentifier("app_name", "string", context.getPackageName()));
	}
	public static String getBuildVersion(Context context) {
	    String versionName = "0";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public static String getDeviceAndroidSDKVersion() {
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}
	
	public static String getDeviceAndroidVersion() {
		// Not cached: Build.VERSION.RELEASE is read and written to the field on every call.
		androidVersion = Build.VERSION.RELEASE;
		return androidVersion;
	}
	
	public static String getDeviceIMEINumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Not cached and not guarded, so any exception from the telephony service reaches the
		// caller.
		return telephonyManager.getDeviceId();
	}
	
	public static String getDeviceLanguage()
	{
		String language = null;
		try
		{	
			language = Locale.getDefault().getLanguage();
		} catch (Exception e)
		{
			language = null;
		}
		return language;
	}
	
	public static String getDeviceLanguage(Context context) {
		// Reads the language of the context's resource configuration rather than the JVM default
		// locale used by the overload above.
		return context.getResources().getConfiguration().locale.getLanguage();
	}
	
	public static String getDeviceManufacturer() {
		if(deviceManufacturer == null || deviceManufacturer.equals("null")) { 
			try {
				deviceManufacturer = android.os.Build.MANUFACTURER;
			} catch (Exception e) {
				Log.w("DeviceUtility", "Error while retrieving device manufacturer");
			}
		}
		return deviceManufacturer;
	}
	
	public static String getDeviceModel() {
		if(deviceModel == null || deviceModel.equals("null")) { 
			try {
				deviceModel = android.os.Build.MODEL;
			} catch (Exception e) {
				Log.w("DeviceUtility", "Error while retrieving device model");
			}
		}
		return deviceModel;
	}
	
	public static String getMACId(Context context) {
		if(macId == null || macId.equals("null")) {
			try {
				WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifiManager.getConnectionInfo();
				// With no connection info, the field keeps "null". A null address from
				// getMacAddress is stored as null and retried on the next call.
				if(info != null) {
					macId = info.getMacAddress();
				}
			} catch ( Exception ex ) {
				Log.e("Mac Address", String.valueOf(ex.getMessage()));
				Log.w("DeviceUtility", "Error while retrieving MAC address");
			}
		}
		return macId;
	}
	
	public static String getMACIdSHA1(Context context) {
		if(macIdSha1 == null || macIdSha1.equals("null")) {
			try {
				String mac = getMACId(context);
				// A null address makes this equals call throw, and the catch leaves macIdSha1 as
				// "null". When the address is the "null" sentinel, no hash is made and the next
				// call tries again.
				if(!mac.equals("null")) {
					// Uses the same hex encoding as getAndroidIdMD5, but the 20-byte SHA-1 digest
					// yields 40 characters.
					MessageDigest md = MessageDigest.getInstance("SHA-1");
					md.update(mac.getBytes());
					byte[] digest = md.digest();
					StringBuffer hexString = new StringBuffer();
					for (int i=0; i<digest.length; i++) {
					    hexString.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
					}
					macIdSha1 = hexString.toString();
				}
			} catch (Exception e) {
				Log.w("DeviceUtility", "Error while retrieving SHA1 hash of MAC address");
			}
		}
		return macIdSha1;
	}
	
	public static String getODIN1(Context context) {
		if(odin1 == null || odin1.equals("null")) {
			try {
				// Hashes the same Android id as getAndroidIdMD5, using SHA-1 instead of MD5, so
				// both values fail and retry together when that id is null.
				String input = getAndroidId(context);
				MessageDigest md = MessageDigest.getInstance("SHA-1");
				md.update(input.getBytes());
				byte[] digest = md.digest();
				StringBuffer hexString = new StringBuffer();
				for (int i=0; i<digest.length; i++) {
				    hexString.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
				}
				odin1 = hexString.toString();
			} catch (Exception e) {
				Log.w("DeviceUtility", "Error while retrieving ODIN1");
			}
		}
		return odin1;
	}
	
	public static String getPackageName(Context context) {
		return context.getApplicationContext().getPackageName();
	}
	
	private static void initilizeAdvertiserId(Context context) {
		// The AsyncTask writes advertiserId from a worker thread, and the caller does not wait for
		// it. A failed lookup leaves the field unchanged, so a later getAdvertiserId starts
		// another task.
		new AsyncTask<Context, Void, Void> () {
			@Override
			protected Void doInBackground(Context... params) {
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(adInfo != null) {
					advertiserId = adInfo.getId();
					Log.d("VeldaTro", "Advertiser Id: " + advertiserId);
				}
				return null;
			}
		}.execute(context);
	}
}
