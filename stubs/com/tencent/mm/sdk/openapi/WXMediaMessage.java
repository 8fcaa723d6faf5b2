// Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk.openapi.WXMediaMessage): not the vendor's code.
package com.tencent.mm.sdk.openapi;

/**
 * The message shared: title, description, thumbnail (JPEG bytes) and the object itself.
 */
public class WXMediaMessage {

	/** what a message carries: a web page, a text... */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}
}
