/*
 * Passes the received intent to the WeChat SDK, which calls back the handler given here. Requests
 * are ignored. A successful send-message response shows a short "shared" toast.
 */
package com.pz.xingfutao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pz.xingfutao.widget.XFToast;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class IWXHandler extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI api=WXAPIFactory.createWXAPI(context, null);
		api.handleIntent(intent, new IWXAPIEventHandler(){

			@Override
			public void onReq(BaseReq request) {
			}

			@Override
			public void onResp(BaseResp response) {
				switch (response.getType()) {
				// send-message-to-WeChat response
				case 2:
					// Only errCode 0 shows the toast; any other code for this type is ignored.
					if(response.errCode==0){
						XFToast.showTextShort("已分享");
					}
					break;
				default:
					break;
				}
			}
			
		});
	}

}
