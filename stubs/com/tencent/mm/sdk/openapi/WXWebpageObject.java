// Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk.openapi.WXWebpageObject): not the vendor's code.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;

	public WXWebpageObject() {
	}
}
