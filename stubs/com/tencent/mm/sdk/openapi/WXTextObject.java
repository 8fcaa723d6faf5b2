// Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk.openapi.WXTextObject): not the vendor's code.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;

	public WXTextObject() {
	}
}
