package com.pz.xingfutao.utils;

import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.dao.XFSharedPreference;

public class LoginUtil {

	/**
	 * Logged in means a user id is stored; logout writes 0 back.
	 */
	public static boolean checkLogin() {
		// This uses the application context, so it needs no Context from the caller.
		return XFSharedPreference.getInstance(XFApplication.getInstance()).getUserId() != 0;
	}
}
