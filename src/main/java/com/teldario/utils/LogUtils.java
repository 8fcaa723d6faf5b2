package com.teldario.utils;

import android.util.Log;

/**
 * Log 操作类
 */
public class LogUtils {

	private static String LOG_TAG = "XFMoney";
	/**
	 * Logging is on until it is switched off with showLog(false) or setShowLog(false).
	 */
	private static boolean mShowLog = true;

	/**
	 * Created on the first getInstance call.
	 */
	private static LogUtils mInstance;

	public static LogUtils getInstance() {
		if (mInstance == null) {
			mInstance = new LogUtils();
		}
		return mInstance;
	}

	private LogUtils() {

	}

	public void setShowLog(boolean show) {
		// This changes the same static flag as showLog(boolean), so it affects every caller, not
		// just this instance.
		mShowLog = show;
	}

	public static void showLog(boolean show) {
		mShowLog = show;
	}

	/**
	 * Logs a message; null is logged as "null".
	 */
	public static void showLog(String log) {
		log(log);
	}

	public static void log(String log) {
		if (mShowLog) {
			// Every message goes out at error level.
			Log.e(LOG_TAG, String.valueOf(log));
		}
	}

}
