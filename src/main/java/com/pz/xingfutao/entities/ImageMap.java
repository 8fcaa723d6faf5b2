/*
 * Describes where a tap or a push leads. type picks the kind of screen and value supplies its key,
 * while title, content and timestamp carry the push's text and time.
 */
package com.pz.xingfutao.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pz.xingfutao.entities.base.BaseEntity;

/**
 * 实体类名：跳转目标（商城区块、商品、推送共用）<br/>
 * type："item" 按 id 打开商品详情，"list" 按关键字打开商品列表，"post" 按 tid 打开帖子，"url" 打开网页；
 * value 为对应的 id、关键字或网址。
 */
public class ImageMap extends BaseEntity {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -3017482255862019034L;
	/**
	 * Compare type against these constants with equals; they must match the server's strings
	 * exactly.
	 */
	public final static String TYPE_ITEM = "item";
	public final static String TYPE_LIST = "list";
	public final static String TYPE_POST = "post";
	public final static String TYPE_URL = "url";

	@Expose
	@SerializedName("type")
	private String type;
	@Expose
	@SerializedName("value")
	private String value;
	@Expose
	@SerializedName("title")
	private String title;//推送标题
	@Expose
	@SerializedName("content")
	private String content;//推送内容
	/**
	 * A primitive long, so a target without timestamp reads 0, and two pushes with equal values
	 * would look like duplicates.
	 */
	@Expose
	@SerializedName("timestamp")
	private long timestamp;//推送时间，用于去重

	public ImageMap() {
		super();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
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

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
