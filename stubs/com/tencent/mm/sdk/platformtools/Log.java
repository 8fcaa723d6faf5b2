// Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk.platformtools.Log): not the vendor's code.
package com.tencent.mm.sdk.platformtools;

/**
 * Logging helper; writes to android.util.Log.
 */
public class Log {

	private Log() {
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
