package com.pz.xingfutao.utils;

import android.util.Log;

import com.zh.dayifu.BuildConfig;

/**
 * Debug log wrapper: logs only in debug builds. A null message is logged as "null" instead of
 * making android.util.Log throw.
 */
public class PLog {

	public static void d(String tag, String msg) {
		// BuildConfig.DEBUG is a build-time constant, so release builds never log.
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
