/*
 * One post row in the list, with every value kept as text, including the flag, the count and the
 * time.
 */
package com.pz.xingfutao.entities;

import com.pz.xingfutao.entities.base.BaseEntity;

/**模型 : 帖子列表中的一条帖子<br>
 */
public class BbsEntity extends BaseEntity {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 3652710935844168203L;
	private String tid;          ////帖子id
	private String title;        ////标题
	private String message;      ////摘要（HTML）
	/**
	 * This is a string, not a boolean, so it must be compared with "1" or "0" rather than used as
	 * a flag directly.
	 */
	private String is_praise;    ////是否已赞 "0"/"1"
	/**
	 * Starts as an empty array, so a post whose thumbnails were never set reports zero of them
	 * instead of null; calling setImg_thumb(null) removes that guarantee.
	 */
	private String[] img_thumb = new String[0];  ////缩略图地址，最多三张
	/**
	 * Seconds held as text, so building a millisecond time needs the parsed value multiplied by
	 * 1000.
	 */
	private String time;         ////发帖时间（秒）
	private String views;        ////显示在赞旁边的数字

	public BbsEntity() {
		super();
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getIs_praise() {
		return is_praise;
	}

	public void setIs_praise(String is_praise) {
		this.is_praise = is_praise;
	}

	public String[] getImg_thumb() {
		return img_thumb;
	}

	public void setImg_thumb(String[] img_thumb) {
		this.img_thumb = img_thumb;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}
}
