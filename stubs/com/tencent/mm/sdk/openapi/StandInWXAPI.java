// Stand-in for the WeChat app on the device, behind the old WeChat SDK's IWXAPI: not the vendor's code.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

/**
 * Plays an installed WeChat: every request is taken and answered at once with success, by a
 * broadcast "com.tencent.mm.sdk.openapi.RESP" to the app's own package (as WeChat answers the
 * app's receiver). The last request is kept for tests: {@link #getLastReq()}.
 */
public class StandInWXAPI implements IWXAPI {

	public static final String ACTION_RESP = "com.tencent.mm.sdk.openapi.RESP";
	/** reported API level: high enough for timeline sharing */
	public static final int SUPPORT_API = 0x21020001;

	private static final String EXTRA_TYPE = "wx_resp_type";
	private static final String EXTRA_ERR_CODE = "wx_resp_err_code";
	private static final String EXTRA_TRANSACTION = "wx_resp_transaction";

	private static BaseReq lastReq;

	private final Context context;

	StandInWXAPI(Context context) {
		this.context = context;
	}

	/** the last request any app screen sent to "WeChat", or null */
	public static synchronized BaseReq getLastReq() {
		return lastReq;
	}

	private static synchronized void setLastReq(BaseReq req) {
		lastReq = req;
	}

	/** the device's WeChat accepts any app id */
	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public void unregisterApp() {
	}

	@Override
	public boolean isWXAppInstalled() {
		// Always true, unlike the SDK, which checks the device.
		return true;
	}

	@Override
	public int getWXAppSupportAPI() {
		return SUPPORT_API;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		// Answers at once, whereas the SDK only hands the request to WeChat.
		setLastReq(req);
		// WeChat answers: done, same type and transaction
		Intent resp = new Intent(ACTION_RESP);
		resp.setPackage(context.getPackageName());
		resp.putExtra(EXTRA_TYPE, req.getType());
		resp.putExtra(EXTRA_ERR_CODE, 0);
		resp.putExtra(EXTRA_TRANSACTION, req.transaction);
		context.sendBroadcast(resp);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !ACTION_RESP.equals(intent.getAction())) {
			return false;
		}
		if (intent.getIntExtra(EXTRA_TYPE, 0) != SendMessageToWX.TYPE) {
			return false;
		}
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
		resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
		handler.onResp(resp);
		return true;
	}
}
