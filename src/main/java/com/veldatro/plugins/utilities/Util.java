/*
 * Static helpers for an Android plugin: file and directory creation, deletion and extraction, text
 * and object reads and writes on internal, external and private storage, typed lookups in JSON
 * objects, SharedPreferences and manifest metadata, and checks for network, storage state and
 * running services. Most helpers catch their own exceptions, log them, and return a fallback such
 * as null, -1, 0 or false instead of throwing. The readers funnel through readDataFromInputStream,
 * and the writers and readers release their streams through closeStream in a finally block.
 * isLoggerEnabled reads a marker file from external storage through readFileFromExternalStorage.
 */
package com.veldatro.plugins.utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util implements RGDebugTags {

	/**
	 * Accepts any object and does nothing for null, so callers can pass a stream that failed to
	 * open. Output streams are flushed before closing, and close errors are printed rather than
	 * thrown.
	 */
	public static void closeStream(Object object_Closeable) {
		if (object_Closeable != null) {
			if (object_Closeable instanceof InputStream) {
				InputStream inputStream = (InputStream) object_Closeable;
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (object_Closeable instanceof OutputStream) {
				OutputStream outputStream = (OutputStream) object_Closeable;
				try {
					outputStream.flush();
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (object_Closeable instanceof ZipInputStream) {
				ZipInputStream zipInputStream = (ZipInputStream) object_Closeable;
				try {
					zipInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creates only the immediate parent of the given file, with mkdir rather than mkdirs, so it
	 * fails quietly when the grandparent is missing.
	 */
	public static void createDirectory(File file) {
		try {
			String parentPath = file.getParent();
			File dir = new File(parentPath);
			dir.mkdir();
		} catch (Exception e) {
			RGPluginsLog.e(e);
		}
	}

	/**
	 * Does nothing if the file already exists, so existing content is kept. Otherwise any missing
	 * parent folders are created first, because createNewFile fails without them.
	 */
	public static void createFile(File file) {
		if (!file.exists()) {
			try {
				File folder = file.getParentFile();
				if (!folder.exists()) {
					folder.mkdirs();
				}
				file.createNewFile();
			} catch (Exception e) {
				RGPluginsLog.e(e);
			}
		}
	}

	public static void createFile(String filePath) {
		createFile(new File(filePath));
	}

	/**
	 * Unlike createDirectory, this creates the whole missing parent chain.
	 */
	public static void createParentDirectories(final String fileName) {
		try {
			File file = new File(fileName);
			String parentPath = file.getParent();
			File dir = new File(parentPath);
			dir.mkdirs();
		} catch (Exception e) {
			RGPluginsLog.e(e);
		}
	}

	/**
	 * Recurses depth-first, so nested files go before the folders holding them. For a plain file,
	 * listFiles returns null and only the delete runs.
	 */
	public static void deleteDirectory(File file) {
		try {
			// A directory is emptied first, because File.delete removes only empty ones.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteDirectory(child);
				}
			}
			file.delete();
		} catch (Exception e) {
			RGPluginsLog.e(e);
		}
	}

	public static void deleteDirectory(String path) {
		deleteDirectory(new File(path));
	}

	/**
	 * Returns true only when an existing file was removed. A null or empty path, a missing file,
	 * or a failed delete all give false.
	 */
	public static boolean deleteFile(String path) {
		boolean retVal = false;
		try {

			if (path == null || path.isEmpty()) {
				return false;
			}

			File file = new File(path);

			if (file.exists()) {
				retVal = file.delete();
			} else {
				RGPluginsLog.d("RG_Utils: ", "File " + path + "Does Not Exists");
			}
		} catch (Exception e) {
			RGPluginsLog.e(e);
		}

		return retVal;
	}

	/**
	 * The folder is created as a side effect, so it exists after the call even if it did not
	 * before. The log shows exists() after the delete, which reads false when the delete worked.
	 */
	public static void deleteFileFromExternalStorage(final String iDirectoryName, final String iFileName) {
		try {
			File folder = new File(Environment.getExternalStorageDirectory(),
					iDirectoryName);
			folder.mkdirs();
			File file = new File(folder, iFileName);
			file.delete();
			RGPluginsLog.d("RG_Utils: ", "Delete File: "
					+ file.getAbsolutePath() + ": " + file.exists());
		} catch (Exception e) {
			RGPluginsLog.e(e);
		}
	}

	/**
	 * @param iContext
	 *            Application Context
	 * @param iFileName
	 *            file name on disk in which object is Stored
	 * @return Return Object
	 */
	public static Object deserializeObject(final Context iContext,
			final String iFileName) {
		// Returns null when nothing is stored, when the content is corrupt or unreadable, or when
		// its class is not found. Callers must treat null as "no stored object".
		Object object = null;
		ObjectInputStream inputStream = null;
		try {
			inputStream = new ObjectInputStream(iContext.openFileInput(iFileName));
			object = inputStream.readObject();
		} catch (StreamCorruptedException e) {
			// unreadable content: fall through and return null
		} catch (FileNotFoundException e) {
			// nothing stored yet: fall through and return null
		} catch (IOException e) {
			// read failure: fall through and return null
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			// inputStream is still null if openFileInput threw, and closeStream ignores null.
			closeStream(inputStream);
		}
		return object;
	}

	/**
	 * Copies only the current zip entry, because ZipInputStream.read returns -1 at the end of each
	 * entry. Expects a positive bufferSize. The target is opened with append set to false, so any
	 * earlier file at that path is overwritten.
	 */
	private static void extractFileFromZipFile(ZipInputStream zipInputStream,
			String fileFullPath, int bufferSize) {
		String filename = fileFullPath;
		BufferedOutputStream bufferOut = null;
		try {
			File f = new File(filename);
			if (!f.exists()) {
				File folder = f.getParentFile();
				if (!folder.exists()) {
					folder.mkdirs();
				}
				f.createNewFile();
			}

			bufferOut = new BufferedOutputStream(new FileOutputStream(
					filename, false));
			int size;
			byte[] buffer = new byte[bufferSize];

			while ((size = zipInputStream.read(buffer, 0, bufferSize)) != -1) {
				bufferOut.write(buffer, 0, size);
			}
		} catch (Exception exception) {
			RGPluginsLog.e(exception);
		} finally {
			// Closes only the output file. The zip stream stays open so the caller can move to the
			// next entry.
			closeStream(bufferOut);
		}
	}

	/**
	 * Returns false only on an IOException from the outer loop. Errors while writing a single
	 * entry are logged inside extractFileFromZipFile and do not change the result.
	 */
	public static boolean extractZipFile(String zipFile_FullPath,
			String directoryToSave, int bufferSize) {
		boolean result = true;
		ZipInputStream zipInputStream = null;

		try {
			File internalDirectory = new File(directoryToSave);
			if (!internalDirectory.exists()) {
				createDirectory(internalDirectory);
			}
			zipInputStream = new ZipInputStream(new FileInputStream(zipFile_FullPath));
			// The trailing separator makes the prefix check exact: with a target of /data/out, the
			// sibling path /data/outside does not match /data/out/.
			String targetRoot = internalDirectory.getCanonicalPath() + File.separator;

			ZipEntry zipEntry;
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				String fileFullPath = directoryToSave + File.separator + zipEntry.getName();

				// skip entries that would resolve outside the target directory
				if (!new File(fileFullPath).getCanonicalPath().startsWith(targetRoot)) {
					zipInputStream.closeEntry();
					continue;
				}

				if (!zipEntry.isDirectory()) {
					extractFileFromZipFile(zipInputStream, fileFullPath, bufferSize);
				} else {
					File newDirectory = new File(fileFullPath);
					// mkdir makes only the last path element. File entries create their own
					// parents through mkdirs in extractFileFromZipFile, so the order of entries
					// does not matter.
					newDirectory.mkdir();
				}
				zipInputStream.closeEntry();
			}
		} catch (IOException e) {
			result = false;
			RGPluginsLog.d("Error in Zip File Extraction");
			RGPluginsLog.e(e);
		} finally {
			closeStream(zipInputStream);
		}

		if (result)
			RGPluginsLog.d("RG_AssetBundle: ", "Zip File Extracted");

		return result;
	}

	public static final double getDoubleValueFromJson(
			final JSONObject iJsonObject, final String iKeyName) {
		// -1 is the fallback for a missing or non-numeric key, so a stored -1 looks the same as a
		// failure.
		double value = -1;
		try {
			value = iJsonObject.getDouble(iKeyName);
		} catch (JSONException e) {
			RGPluginsLog.e(e);
		}
		return value;
	}

	/**
	 * Returns the root with a trailing separator, ready to take a file name, or null when storage
	 * is not mounted read-write.
	 */
	public static String getExternalStoragePath() {
		String path = null;
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			path = Environment.getExternalStorageDirectory().getPath()
					+ File.separator;
		}
		return path;
	}

	public static long getFileLength(final String iFilePath) {
		// File.length gives 0 for a missing file, so an empty file and a missing one look the
		// same.
		long result = 0l;
		try {
			result = new File(iFilePath).length();
		} catch (Exception e) {
			RGPluginsLog.e(e);
		}
		return result;
	}

	public static String getFileName(final String iFilePath) {
		String filename = "";
		try {
			filename = new File(iFilePath).getName();
		} catch (Exception e) {
			RGPluginsLog.e(e);
		}
		return filename;
	}

	/**
	 * @param iContext
	 *            Application Context
	 * @param iPrefrenceKey
	 *            Prefrence Key Whose Value You want to Retrive
	 * @param iDefaultValue
	 *            returns Default value if prefrence for given key is not found
	 */
	public static float getFloatFromPrefrences(final Context iContext,
			final String iPrefrenceFileName, final String iPrefrenceKey,
			float iDefaultValue) {
		try {
			// Any exception, for example a key stored under another type, is logged and the passed
			// default is returned.
			SharedPreferences preferences = iContext.getSharedPreferences(iPrefrenceFileName, Context.MODE_PRIVATE);
			iDefaultValue = preferences.getFloat(iPrefrenceKey, iDefaultValue);
		} catch (Exception e) {
			RGPluginsLog.e(e);
		}
		return iDefaultValue;
	}

	public static final float getFloatValueFromJson(
			final JSONObject iJsonObject, final String iKeyName) {
		double value = -1;
		try {
			value = iJsonObject.getDouble(iKeyName);
		} catch (JSONException e) {
			RGPluginsLog.e(e);
		}
		// The double is narrowed to float, so a value stored as 0.1 comes back as the nearest
		// float, and the -1 fallback stays -1.0f.
		return (float) value;
	}

	/**
	 * @param iContext
	 *            Application Context
	 * @param iPrefrenceKey
	 *            Prefrence Key Whose Value You want to Retrive
	 * @param iDefaultValue
	 *            returns Default value if prefrence for given key is not found
	 */
	public static int getIntFromPrefrences(final Context iContext,
											final String iPrefrenceFileName, final String iPrefrenceKey,
											int iDefaultValue) {
		// Unlike the float variant, nothing is caught here. A key stored as another type throws to
		// the caller.
		SharedPreferences preferences = iContext.getSharedPreferences(iPrefrenceFileName, Context.MODE_PRIVATE);
		iDefaultValue = preferences.getInt(iPrefrenceKey, iDefaultValue);
		return iDefaultValue;
	}

	public static final int getIntValueFromJson(final JSONObject iJsonObject,
			final String iKeyName) {
		int value = -1;
		try {
			value = iJsonObject.getInt(iKeyName);
		} catch (JSONException e) {
			RGPluginsLog.d("RG_Utils: ", "Error In Reading String value from Key: "
							+ iKeyName);
			RGPluginsLog.e(e);
		}
		return value;
	}

	public static long getLastModifiedDate(final String filepath) {
		// Stays 0 for a missing file, since File.lastModified returns 0 in that case.
		long lastModified = 0l;
		try {
			File f = new File(filepath);
			lastModified = f.lastModified();
		} catch (Exception e) {
			RGPluginsLog.e(e);
		}
		return lastModified;
	}

	public static String getStringFromJson(JSONObject iJsonObject,
			final String iKeyName) {
		// Every exception is swallowed, including a null JSON object, so null is the only failure
		// signal. getStringValueFromJson below catches only JSONException and logs it.
		String stringValue = null;
		try {
			stringValue = iJsonObject.getString(iKeyName);
		} catch (Exception e) {
			// missing key: return null silently
		}
		return stringValue;
	}

	/**
	 * @param iContext
	 *            Application Context
	 * @param iPrefrenceKey
	 *            Prefrence Key Whose Value You want to Retrive
	 * @param iDefaultValue
	 *            returns Default value if prefrence for given key is not found
	 */
	public static String getStringFromPrefrences(final Context iContext,
			final String iPrefrenceFileName, final String iPrefrenceKey,
			final String iDefaultValue) {

		SharedPreferences preferences = iContext
				.getSharedPreferences(iPrefrenceFileName, Context.MODE_PRIVATE);
		String result = preferences.getString(iPrefrenceKey, iDefaultValue);
		return result;
	}

	public static final String getStringValueFromJson(
			final JSONObject iJsonObject, final String iKeyName) {
		String value = null;
		try {
			value = iJsonObject.getString(iKeyName);
		} catch (JSONException e) {
			RGPluginsLog.e(e);
		}
		return value;
	}

	public static String getTimestamp() {
		// The pattern gives 14 digits, largest unit first, so sorting the strings as text also
		// sorts them by time. Locale.ENGLISH keeps the digits ASCII whatever the device locale.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss", Locale.ENGLISH);
		String dateFormat = simpleDateFormat.format(Calendar.getInstance()
				.getTime());
		return dateFormat;
	}

	public static boolean isExternalStorageReadable() {
		boolean result = false;
		String storageState = Environment.getExternalStorageState();
		// A read-only mount still counts as readable, unlike in getExternalStoragePath.
		if (Environment.MEDIA_MOUNTED.equals(storageState)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
			result = true;
		}
		return result;
	}

	public static boolean isFileExists(final String iFilePath) {
		boolean result = false;
		try {
			result = new File(iFilePath).exists();
		} catch (Exception e) {
			RGPluginsLog.e(e);
		}
		return result;
	}

	public static boolean isLoggerEnabled() {
		// The os.name check turns logging on when the code runs on a Windows host.
		String os = System.getProperty("os.name");
		// On Windows, enable the RGPluginsLog
		boolean isDebugEnabled = os.toLowerCase(Locale.getDefault()).contains("windows");

		// On Android, enable the log by creating a file if needed.
		if (!isDebugEnabled) {
			// On a device, logging is on only when RGPluginsLogs.txt at the external storage root
			// contains the word rgpluginslogs in any case. Because the reader joins lines without
			// separators, the word can be split across lines and still match.
			String config = Util
					.readFileFromExternalStorage("RGPluginsLogs.txt");
			isDebugEnabled = config != null && config.toLowerCase(Locale.getDefault()).contains(
					"rgpluginslogs");
		}

		return isDebugEnabled;
	}

	public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE sets no limit on the list. The match is by fully qualified class name,
	    // so a same-named class in another package does not match.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

	public static boolean isNetworkConnected(Context iContext) {
		boolean isConnected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) iContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// A null active network means the device has no default network, so this reports not
		// connected.
		isConnected = (activeNetwork != null) && (activeNetwork.isConnected());
		return isConnected;
	}

	/**
	 * Whitespace-only strings count as valid, since only null and the empty string are rejected.
	 */
	public static boolean isStringValid(String str) {
		if (str == null || str.isEmpty()) {
			return false;
		} else
			return true;
	}

	public static void putFloatInPrefrences(final Context iContext, final String iPrefrenceFileName, final String iPrefrenceKey, final float iValue) {
		SharedPreferences preferences = iContext.getSharedPreferences(iPrefrenceFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat(iPrefrenceKey, iValue);
		// commit writes to disk synchronously on the calling thread. Its boolean result is
		// ignored.
		editor.commit();
	}

	public static void putIntInPrefrences(final Context iContext, final String iPrefrenceFileName, final String iPrefrenceKey, final int iValue) {
		SharedPreferences preferences = iContext.getSharedPreferences(iPrefrenceFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(iPrefrenceKey, iValue);
		editor.commit();
	}

	public static void putStringInPrefrences(final Context iContext, final String iPrefrenceFileName, final String iPrefrenceKey, final String iValue) {
		SharedPreferences preferences = iContext.getSharedPreferences(iPrefrenceFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(iPrefrenceKey, iValue);
		editor.commit();
	}

	/**
	 * readLine strips line terminators and the lines are appended with nothing between them, so
	 * the text "a" newline "b" comes back as "ab". Bytes are decoded with the platform default
	 * charset. The caller's stream is closed here.
	 */
	public static String readDataFromInputStream(InputStream inputStream) {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));

		StringBuilder stringBuilder = new StringBuilder();
		String receiveString = "";

		try {
			while ((receiveString = bufferedReader.readLine()) != null) {
				stringBuilder.append(receiveString);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(inputStream);
			closeStream(bufferedReader);
		}

		return stringBuilder.toString();
	}

	/**
	 * Returns null when the file is missing and an empty string when it is empty.
	 */
	public static String readFile(String filePath) {

		String data = null;
		try {
			InputStream inputStream = new FileInputStream(filePath);
			data = readDataFromInputStream(inputStream);
		} catch (FileNotFoundException e) {
			RGPluginsLog.e(e);
		}

		return data;
	}

	public static String readFileFromAsset(Context context, String fileName) {
		String data = null;
		try {
			// Asset paths are relative to the APK's assets folder.
			InputStream inputStream = context.getAssets().open(fileName);
			data = readDataFromInputStream(inputStream);
		} catch (IOException e) {
			RGPluginsLog.e(e);
		}
		return data;
	}

	/**
	 * The name is resolved against the external storage root. The result is null when storage is
	 * unreadable or the file is missing.
	 */
	public static String readFileFromExternalStorage(String fileName) {
		String data = null;
		if (isExternalStorageReadable()) {
			File file = new File(Environment.getExternalStorageDirectory(),
					fileName);
			try {
				InputStream inputStream = new FileInputStream(file);
				data = readDataFromInputStream(inputStream);
			} catch (FileNotFoundException e) {
				RGPluginsLog.d("Cannot find file at " + file.getPath());
			}
		}
		return data;
	}

	public static String readFileFromPrivateStorage(Context context,
			String fileName) {
		String data = null;
		try {
			InputStream inputStream = context.openFileInput(fileName);
			data = readDataFromInputStream(inputStream);
		} catch (FileNotFoundException e) {
			RGPluginsLog.e(e);
		}
		return data;
	}

	public static String readValueFromMetaData(Context context, final String key) {
		String value = null;
		try {
			ApplicationInfo app = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			// toString turns non-string metadata into text, so an integer entry of 5 returns "5".
			if (bundle != null && bundle.get(key) != null) {
				value = bundle.get(key).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			RGPluginsLog.e(e);
		}
		return value;
	}

	public static void saveFileInExternalStorage(String iDirectoryName,
			String iFileName, String iFileContent) {
		FileOutputStream fileOutputStream = null;
		try {
			File folder = new File(Environment.getExternalStorageDirectory(),
					iDirectoryName);
			folder.mkdirs();
			File file = new File(folder, iFileName);
			// FileOutputStream truncates any existing file, so the old content is replaced. The
			// text is encoded with the platform default charset.
			fileOutputStream = new FileOutputStream(file);
	        fileOutputStream.write((iFileContent).getBytes());
			RGPluginsLog.d("RG_Utils: ", "File Saved: " + file.getAbsolutePath());
		} catch (FileNotFoundException e) {
			RGPluginsLog.e(e);
		} catch (IOException e) {
			RGPluginsLog.e(e);
		} finally {
			closeStream(fileOutputStream);
		}
	}

	public static void saveFileInPrivateStorage(Context context, String fileName,
			String content) {
		FileOutputStream fileOutputStream = null;
		try {
			// The old file is removed first, so a failed write leaves no stale copy behind.
			context.deleteFile(fileName);
			fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fileOutputStream.write(content.getBytes());
			RGPluginsLog.d("RG_Utils: ", fileName + " Saved");
			// The finally block still closes the stream on this return. The "Not Saved" log below
			// runs only after one of the catches.
			return;
		} catch (FileNotFoundException e) {
			RGPluginsLog.e(e);
		} catch (IOException e) {
			RGPluginsLog.e(e);
		} finally {
			closeStream(fileOutputStream);
		}
		RGPluginsLog.d("RG_Utils: ", fileName + " Not Saved");
	}

	/**
	 * @param iContext
	 *            Application Context
	 * @param iObjectToStore
	 *            Object That you want To store in Disk
	 * @param iFileName
	 *            file name on disk in which object will be Stored
	 */
	public static void serializeObject(final Context iContext,
			final Object iObjectToStore, final String iFileName) {
		ObjectOutputStream outputStream = null;
		try {
			outputStream = new ObjectOutputStream(iContext.openFileOutput(iFileName, Context.MODE_PRIVATE));
			// The object and everything it references must be Serializable. Otherwise
			// NotSerializableException, an IOException, is caught and printed, and a partial file
			// may remain.
			outputStream.writeObject(iObjectToStore);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(outputStream);
		}
	}

	public static void setClickListener(View.OnClickListener listener,
			ViewGroup viewGroup) {
		// Only direct children are visited, so buttons inside nested groups are not wired. Any
		// Button subclass counts as a button.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View v = viewGroup.getChildAt(i);
			if (v instanceof Button) {
				v.setOnClickListener(listener);
			}
		}
	}

	public static boolean writeFile(String filePath, String content) {
		boolean result = false;
		FileOutputStream fileOutputStream = null;
		try {
			// createFile builds any missing parent folders. An existing file is kept and then
			// truncated by the stream opened below.
			createFile(new File(filePath));
			fileOutputStream = new FileOutputStream(filePath, false);
			fileOutputStream.write(content.getBytes());
			// Set only after the write returns, so a true result means all bytes were handed to
			// the stream before closing.
			result = true;
		} catch (Exception e) {
			RGPluginsLog.d("Error in Writing File at " + filePath);
			RGPluginsLog.e(e);
		} finally {
			closeStream(fileOutputStream);
		}
		return result;
	}
}
