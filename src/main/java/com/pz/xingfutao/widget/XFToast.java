package com.pz.xingfutao.widget;

import android.widget.Toast;

import com.pz.xingfutao.XFApplication;

/**
 * Toasts that need no Context: they are shown through the application.
 */
public class XFToast {

	/**
	 * This must run on a thread with a Looper, normally the main thread.
	 */
	public static void showTextShort(String text) {
		Toast.makeText(XFApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
	}
}
