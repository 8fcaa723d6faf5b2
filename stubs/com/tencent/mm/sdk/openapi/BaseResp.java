// Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk.openapi.BaseResp): not the vendor's code.
package com.tencent.mm.sdk.openapi;

/**
 * WeChat's answer to a request; errCode 0 means done.
 */
public abstract class BaseResp {

	public int errCode;

	/** the transaction of the request this answers */
	public String transaction;

	/** the kind of request answered, e.g. 2 = send message */
	public abstract int getType();
}
