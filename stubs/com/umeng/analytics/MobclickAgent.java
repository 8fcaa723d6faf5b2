// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): not the vendor's code.
package com.umeng.analytics;

import android.content.Context;

/**
 * Analytics: there is no analytics service here, so events are dropped.
 */
public class MobclickAgent {

	private MobclickAgent() {
	}

	/**
	 * Empty body; Umeng's onEventEnd ends a timed event begun by onEventBegin and reports it.
	 */
	public static void onEventEnd(Context context, String eventId) {
	}
}
