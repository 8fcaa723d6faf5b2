/*
 * Full detail of one post, all as strings: title and HTML body, the poster's identity with its
 * anonymous flag, the post time, and the share page and image.
 */
package com.pz.xingfutao.entities;

/**模型 : 帖子详情<br>
 */
public class BbsPostInfoEntity {
	private String title;        ////标题
	private String content;      ////正文（HTML）
	/**
	 * Only the exact text "0" shows the poster; "1", "" or any other value means anonymous.
	 */
	private String anonymous;    ////"0" 显示发帖人，其他为匿名
	private String user_id;      ////发帖人id
	private String user_name;    ////发帖人昵称
	private String user_avatar;  ////发帖人头像
	private String time;         ////发帖时间（秒）
	private String url;          ////分享的网页地址
	/**
	 * Check for the "0" sentinel before loading, because "0" is not an image address.
	 */
	private String share_image;  ////分享图片地址，"0" 为没有

	public BbsPostInfoEntity() {
		super();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(String anonymous) {
		this.anonymous = anonymous;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The accessors use camel case while the field keeps the name share_image, so anything that
	 * maps by field name sees share_image.
	 */
	public String getShareImage() {
		return share_image;
	}

	public void setShareImage(String share_image) {
		this.share_image = share_image;
	}
}
