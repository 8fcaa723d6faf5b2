/*
 * One tag on the right side of the health page, holding an id and the shown name. Its fixed
 * serialVersionUID keeps the serialized form stable.
 */
package com.pz.xingfutao.entities;

import com.pz.xingfutao.entities.base.BaseEntity;

/**模型 : 健康页右侧的标签<br>
 */
public class HealthTag extends BaseEntity {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -5824203961745519340L;
	private String tag_id;    ////标签id
	private String tag_name;  ////标签名称，点击后按它搜索

	public HealthTag() {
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
}
