/*
 * One reply under a post: who replied, whether to hide them, when, and what they wrote. Every
 * value is a string, the time included.
 */
package com.pz.xingfutao.entities;

/**模型 : 帖子的回复<br>
 */
public class BbsReplyEntity {
	private String user_name;     ////回复人昵称
	private String user_avatar;   ////回复人头像
	/**
	 * Same rule as the post detail: only "0" reveals the name and avatar, and any other value
	 * marks the reply anonymous.
	 */
	private String anonymous;     ////"0" 显示回复人，其他为匿名
	private String comment_time;  ////回复时间（秒）
	private String content;       ////回复内容

	public BbsReplyEntity() {
		super();
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}

	public String getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(String anonymous) {
		this.anonymous = anonymous;
	}

	public String getComment_time() {
		return comment_time;
	}

	public void setComment_time(String comment_time) {
		this.comment_time = comment_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
