// Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk.openapi.IWXAPI): not the vendor's code.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	public boolean registerApp(String appId);

	public void unregisterApp();

	public boolean isWXAppInstalled();

	/** the API level of the installed WeChat; 0x21020001 and above can share to the timeline */
	public int getWXAppSupportAPI();

	public boolean sendReq(BaseReq req);

	/** reads a WeChat answer out of the intent and hands it to the handler; false if the intent is no answer */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
