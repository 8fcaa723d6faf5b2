// Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk.openapi.WXAPIFactory): not the vendor's code.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInWXAPI(context);
	}

	/** checkSignature has no meaning for the stand-in */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInWXAPI(context);
	}
}
