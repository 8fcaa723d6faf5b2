/*
 * Writes messages at error level under one fixed tag, and showLog can turn this output on or off
 * globally.
 */
package com.pz.xingfutao.net;

import android.util.Log;

/**
 * Log 操作类
 */
public class LogUtils {

	private static String LOG_TAG = "XFMoney";
	private static boolean mShowLog = true;

	public static void showLog(boolean show) {
		mShowLog = show;
	}

	public static void log(String log) {
		if (mShowLog) {
			Log.e(LOG_TAG, log);
		}
	}

}
