package com.pz.xingfutao.utils;

/**
 * Fixed ids and addresses; read from static initializers, so no Context is needed.
 */
public class Renderer {

	// WeChat app id, the same value BbsPostFragment registers
	private static final String MM_ID = "YOUR_WECHAT_APP_ID";
	// Forum API base, the prefix of every ForumApi/BbsApi url
	private static final String BASE_FORUM_URL = "http://bbs.store.example/api/";

	/**
	 * This returns the fixed app id that is registered with WeChat.
	 */
	public static String getMMID() {
		return MM_ID;
	}

	/**
	 * Callers append API paths to this base, which ends with a slash.
	 */
	public static String getBaseForumUrl() {
		return BASE_FORUM_URL;
	}
}
