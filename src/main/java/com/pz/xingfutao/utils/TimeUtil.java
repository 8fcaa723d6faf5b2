package com.pz.xingfutao.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {

	private static final long MINUTE = 60;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * Formats a unix time in seconds, given as text, as "yyyy-MM-dd HH:mm" in the default time
	 * zone, e.g. "1400000000" gives "2014-05-14 00:53" at UTC+8. Text that is not a number is
	 * returned as it is.
	 */
	public static String getTime(String unixSeconds) {
		try {
			long seconds = Long.parseLong(unixSeconds.trim());
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
		} catch (Exception e) {
			return unixSeconds;
		}
	}

	/**
	 * Time relative to now for a unix time in seconds (the server's timestamps, like dateline, are
	 * in seconds): "刚刚" under a minute, "N分钟前", "N小时前", "N天前" under a week, else
	 * "yyyy-MM-dd". Times in the future count as "刚刚".
	 */
	public static String humanizationTime(long unixSeconds) {
		long diff = System.currentTimeMillis() / 1000 - unixSeconds;
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 7 * DAY) {
			return diff / DAY + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(unixSeconds * 1000));
	}

	/**
	 * Countdown text for a number of seconds, e.g. 93784 gives "1天02时03分04秒"; the day part is
	 * left out when it is 0 ("02时03分04秒").
	 */
	public static String toCountdown(int seconds) {
		long s = seconds;
		long day = s / DAY;
		long hour = s % DAY / HOUR;
		long minute = s % HOUR / MINUTE;
		long second = s % MINUTE;
		String time = String.format(Locale.US, "%02d时%02d分%02d秒", hour, minute, second);
		return day > 0 ? day + "天" + time : time;
	}
}
