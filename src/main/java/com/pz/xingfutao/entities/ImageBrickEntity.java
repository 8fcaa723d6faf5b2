package com.pz.xingfutao.entities;

import com.pz.xingfutao.entities.base.BaseTabStoreEntity;

/**
 * 实体类名：瀑布流的图片实体类
 */
public class ImageBrickEntity extends BaseTabStoreEntity {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 520388572328565225L;
}
