// Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk.openapi.IWXAPIEventHandler): not the vendor's code.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	public void onReq(BaseReq req);

	public void onResp(BaseResp resp);
}
