/*
 * Gives the store home blocks their shared parsed fields: type, title, image address and the
 * ImageMap to open on tap. There are getters only, and the fields are private, so values come from
 * Gson, not from setters.
 */
package com.pz.xingfutao.entities.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pz.xingfutao.entities.ImageMap;

/**
 * 实体类名：商城首页区块的基类<br/>
 * type 为 "flow"（轮播）、"hot"（热门）或 "brick"（瀑布流），点击后按 map 跳转。
 */
public class BaseTabStoreEntity extends BaseEntity {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 6170934418123720594L;
	@Expose
	@SerializedName("type")
	private String type;//区块类型
	@Expose
	@SerializedName("title")
	private String title;//标题
	@Expose
	@SerializedName("image")
	private String image;//图片地址
	@Expose
	@SerializedName("map")
	private ImageMap map;//点击跳转目标

	/**
	 * Gson can build the object through this no-argument constructor.
	 */
	public BaseTabStoreEntity() {
		super();
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public ImageMap getMap() {
		return map;
	}
}
