/*
 * One encyclopedia entry, holding its post id and its name. The fixed serialVersionUID keeps
 * copies serialized earlier readable after compatible changes to the class.
 */
package com.pz.xingfutao.entities;

import com.pz.xingfutao.entities.base.BaseEntity;

/**模型 : 百科右侧的词条<br>
 */
public class BaiKeItemEntity extends BaseEntity {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 8346010727593524418L;
	private String tid;    ////词条帖子id
	private String title;  ////词条名称，按拼音首字母分组

	public BaiKeItemEntity() {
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
}
