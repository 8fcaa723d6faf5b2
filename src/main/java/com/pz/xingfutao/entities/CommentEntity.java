/*
 * One forum comment, mapped from JSON by Gson. Every field carries @Expose and @SerializedName, so
 * the snake_case keys fill the camel-case fields even when Gson is set to read only exposed
 * fields.
 */
package com.pz.xingfutao.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 实体类名：论坛帖子的评论
 */
public class CommentEntity {
	/**
	 * The ids stay strings exactly as sent, so compare them with equals rather than parsing them
	 * as numbers.
	 */
	@Expose
	@SerializedName("comment_id")
	private String commentId;

	@Expose
	@SerializedName("user_id")
	private String userId;

	@Expose
	@SerializedName("user_name")
	private String userName;

	@Expose
	@SerializedName("avatar")
	private String avatar;

	@Expose
	@SerializedName("gender")
	private String gender;//取 Gender 中的值

	@Expose
	@SerializedName("content")
	private String content;

	/**
	 * A primitive long, so a comment without timestamp reads 0 rather than null; multiply by 1000
	 * to get milliseconds.
	 */
	@Expose
	@SerializedName("timestamp")
	private long timestamp;//评论时间（秒）

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
