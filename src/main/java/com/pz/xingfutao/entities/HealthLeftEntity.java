/*
 * One category in the left list of the health and encyclopedia pages, plus a selection flag for
 * the UI. Because selected is transient, Gson and Java serialization both skip it, and it starts
 * false on every parsed object.
 */
package com.pz.xingfutao.entities;

/**模型 : 健康、百科左侧的分类<br>
 */
public class HealthLeftEntity {
	private String tag_id;     ////分类id
	private String tag_name;   ////分类名称
	private String tag_image;  ////图标地址
	/**
	 * 是否选中，只在客户端使用，不参与解析。
	 */
	private transient boolean selected;

	public HealthLeftEntity() {
		super();
	}

	public String getTag_id() {
		return tag_id;
	}

	public void setTag_id(String tag_id) {
		this.tag_id = tag_id;
	}

	public String getTag_name() {
		return tag_name;
	}

	public void setTag_name(String tag_name) {
		this.tag_name = tag_name;
	}

	public String getTag_image() {
		return tag_image;
	}

	public void setTag_image(String tag_image) {
		this.tag_image = tag_image;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
