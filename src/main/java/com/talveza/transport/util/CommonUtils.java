/*
 * Small helpers: info and error logging under the tag "transport", the app's versionName, the
 * current time and date as digit strings in the default time zone, and the device's ANDROID_ID.
 */
package com.talveza.transport.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {

	private static final String TAG = "transport";

	public static void logInfo(String message) {
		Log.i(TAG, message);
	}

	public static void logError(String message) {
		Log.e(TAG, message);
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package lookup fails, the result is an empty string instead of an
			// exception.
			return "";
		}
	}

	public static String getTime() {
		// Six digits on a 24-hour clock; for example, 14:05:09 gives "140509".
		return new SimpleDateFormat("HHmmss").format(new Date());
	}

	public static String getDate() {
		// Eight digits: the four-digit year, then the two-digit month, then the two-digit day.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
