package com.pz.xingfutao.entities;

import com.pz.xingfutao.entities.base.BaseTabStoreEntity;

/**
 * 实体类名：瀑布流的图片实体类
 */
public class ImageFlowEntity extends BaseTabStoreEntity {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 4033186098981163794L;
}
