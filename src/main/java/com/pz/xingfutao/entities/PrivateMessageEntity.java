/*
 * Holds one private message as Gson reads it: sender id, name and avatar, receiver id, the text
 * and a send time in seconds. It declares no constructor, so Gson builds it through the implicit
 * no-argument one and then sets each @Expose field from its key.
 */
package com.pz.xingfutao.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 实体类名：私信<br/>
 * 会话列表中每个对方一条（from_user_id 为对方）；聊天记录中最新的在前。
 */
public class PrivateMessageEntity {
	@Expose
	@SerializedName("from_user_id")
	private String fromUserId;

	@Expose
	@SerializedName("from_user_name")
	private String fromUserName;

	@Expose
	@SerializedName("from_user_avatar")
	private String fromUserAvatar;

	@Expose
	@SerializedName("to_user_id")
	private String toUserId;

	@Expose
	@SerializedName("content")
	private String content;

	@Expose
	@SerializedName("timestamp")
	private long timestamp;//发送时间（秒）

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getFromUserAvatar() {
		return fromUserAvatar;
	}

	public void setFromUserAvatar(String fromUserAvatar) {
		this.fromUserAvatar = fromUserAvatar;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Seconds, so multiply by 1000 for APIs that take milliseconds, e.g. 60 becomes 60000.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
