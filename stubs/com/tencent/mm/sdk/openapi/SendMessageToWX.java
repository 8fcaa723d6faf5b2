// Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk.openapi.SendMessageToWX): not the vendor's code.
package com.tencent.mm.sdk.openapi;

/**
 * Send a message to WeChat (a chat or the timeline).
 */
public class SendMessageToWX {

	/** request/response type of sending a message */
	static final int TYPE = 2;

	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {

		/** 发送到聊天 */
		public static final int WXSceneSession = 0;
		/** 发送到朋友圈 */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		public Req() {
		}

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {

		public Resp() {
		}

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
