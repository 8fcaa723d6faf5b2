// Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk.openapi.BaseReq): not the vendor's code.
package com.tencent.mm.sdk.openapi;

/**
 * A request the app sends to WeChat.
 */
public abstract class BaseReq {

	/** 由应用填写，原样带回到响应中 */
	public String transaction;

	/** the kind of request; the response carries the same type */
	public abstract int getType();
}
