/*
 * One carousel slide held as two strings, the image address and the page it opens, with a plain
 * getter and setter for each.
 */
package com.pz.xingfutao.entities;

/**模型 : 广场顶部轮播图<br>
 */
public class BbsBannerEntity {
	private String banner_image;  ////图片地址
	private String banner_url;    ////点击打开的网页

	public BbsBannerEntity() {
		super();
	}

	public String getBanner_image() {
		return banner_image;
	}

	public void setBanner_image(String banner_image) {
		this.banner_image = banner_image;
	}

	public String getBanner_url() {
		return banner_url;
	}

	public void setBanner_url(String banner_url) {
		this.banner_url = banner_url;
	}
}
