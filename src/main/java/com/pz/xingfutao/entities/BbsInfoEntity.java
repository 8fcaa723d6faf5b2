/*
 * Describes one category with its name, url and id strings and its list of BbsEntity items, all
 * reached through plain getters and setters.
 */
package com.pz.xingfutao.entities;

import java.util.ArrayList;
import java.util.List;

/**模型 : 子类型Bbs 标题(名字)<br>
 */
public class BbsInfoEntity {
	private String category_name;
	private String category_url;
	/**
	 * Starts as an empty list so an instance made with the no-argument constructor can be iterated
	 * at once. The four-argument constructor and the setter replace it with the given list by
	 * reference, and that list may be null.
	 */
	private List<BbsEntity> category_content = new ArrayList<BbsEntity>();
	private String category_id;
	public BbsInfoEntity() {
		super();
	}
	public BbsInfoEntity(String category_name, String category_url, List<BbsEntity> category_content, String category_id) {
		super();
		this.category_name = category_name;
		this.category_url = category_url;
		this.category_content = category_content;
		this.category_id = category_id;
	}
	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	public String getCategory_url() {
		return category_url;
	}
	public void setCategory_url(String category_url) {
		this.category_url = category_url;
	}
	public List<BbsEntity> getCategory_content() {
		return category_content;
	}
	public void setCategory_content(List<BbsEntity> category_content) {
		this.category_content = category_content;
	}
	public String getCategory_id() {
		return category_id;
	}
	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
	
	
	
}
