/*
 * Models a forum post shared by list and detail views, filled by Gson from the keys in
 * @SerializedName. Beside title and content it carries the author's id, name, avatar and gender, a
 * time in seconds and the post's image addresses. Every field except serialVersionUID is @Expose
 * and so takes part in parsing.
 */
package com.pz.xingfutao.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pz.xingfutao.entities.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 实体类名：论坛帖子（列表和详情共用）
 */
public class PostDetailEntity extends BaseEntity {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -1049562338860915412L;

	@Expose
	@SerializedName("post_id")
	private String postId;

	@Expose
	@SerializedName("title")
	private String title;

	@Expose
	@SerializedName("content")
	private String content;

	@Expose
	@SerializedName("gender")
	private String gender;//发帖人性别，取 Gender 中的值

	/**
	 * 删除帖子时借用它传回帖子在列表中的位置。
	 */
	@Expose
	@SerializedName("comment_count")
	private int commentCount;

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
	@SerializedName("timestamp")
	private long timestamp;//发帖时间（秒）

	/**
	 * Starts empty, so a post without the "images" key yields an empty list.
	 */
	@Expose
	@SerializedName("images")
	private List<String> images = new ArrayList<String>();//帖子中的图片地址

	public PostDetailEntity() {
		super();
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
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

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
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

	/**
	 * Seconds, so multiply by 1000 before using it where milliseconds are expected: 1000 becomes
	 * 1000000.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Returns the live list; adding or removing through it changes this post.
	 */
	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}
}
