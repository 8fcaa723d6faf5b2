// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): not the vendor's code.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Billing stand-in: no payment can be made here, so every payment ends as cancelled by the user
 * (resultStatus 6001), the answer Alipay gives when the pay screen is left unpaid.
 */
public class PayTask {

	private static final String RESULT_CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

	/** the activity Alipay's pay screen would open over; none opens here */
	public PayTask(Activity activity) {
	}

	/** blocking; call it off the main thread. Returns the result string "resultStatus={..};memo={..};result={..}" */
	public String pay(String payInfo) {
		// payInfo is ignored, and no pay screen shows.
		return RESULT_CANCELLED;
	}
}
