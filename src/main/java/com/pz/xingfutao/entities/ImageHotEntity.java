package com.pz.xingfutao.entities;

import com.pz.xingfutao.entities.base.BaseTabStoreEntity;

/**
 * 实体类名：首页粗类型实体类
 */
public class ImageHotEntity extends BaseTabStoreEntity {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -8831315230597807249L;
}
