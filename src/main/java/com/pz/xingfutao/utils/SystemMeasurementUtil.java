package com.pz.xingfutao.utils;

import android.content.Context;
import android.provider.Settings;

public class SystemMeasurementUtil {

	/**
	 * Screen width in pixels.
	 */
	public static int getScreenWidth(Context context) {
		// This follows the current display metrics, so the value changes when the screen rotates.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Screen height in pixels.
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Id of this device, sent as the DEVICE_ID cookie. The IMEI needs a permission apps no longer
	 * get, so the Android id is used; "" when the system has none.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null id becomes "", so the DEVICE_ID cookie value is never null.
		return id == null ? "" : id;
	}
}
