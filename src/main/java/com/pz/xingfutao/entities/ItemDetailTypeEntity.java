/*
 * Groups the options of one spec under its name; Gson fills the list from the JSON key "values",
 * and each element becomes an ItemDetailTypeContentEntity.
 */
package com.pz.xingfutao.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pz.xingfutao.entities.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 实体类名：商品的一组规格（如颜色、尺码）
 */
public class ItemDetailTypeEntity extends BaseEntity {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1894625503177269386L;

	@Expose
	@SerializedName("name")
	private String name;//规格名称

	/**
	 * Starts as an empty list, so when the key is absent callers can still loop over it.
	 */
	@Expose
	@SerializedName("values")
	private List<ItemDetailTypeContentEntity> typeContentEntitys = new ArrayList<ItemDetailTypeContentEntity>();

	public ItemDetailTypeEntity() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the live list, so changes made through it change this entity.
	 */
	public List<ItemDetailTypeContentEntity> getTypeContentEntitys() {
		return typeContentEntitys;
	}

	public void setTypeContentEntitys(List<ItemDetailTypeContentEntity> typeContentEntitys) {
		this.typeContentEntitys = typeContentEntitys;
	}
}
