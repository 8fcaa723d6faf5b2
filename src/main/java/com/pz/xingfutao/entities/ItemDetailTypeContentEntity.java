/*
 * Holds one choosable option of a product spec as Gson reads it: an id, the shown label and an
 * extra price. It also has a checked flag kept only on the client, which Gson skips because the
 * field is transient and not @Expose.
 */
package com.pz.xingfutao.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pz.xingfutao.entities.base.BaseEntity;

/**
 * 实体类名：规格中的一个选项
 */
public class ItemDetailTypeContentEntity extends BaseEntity {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -2296914062870915330L;

	@Expose
	@SerializedName("id")
	private String id;//选项id

	@Expose
	@SerializedName("label")
	private String label;//显示的文字

	/**
	 * A missing key leaves 0, so the option adds nothing to the price.
	 */
	@Expose
	@SerializedName("price")
	private float price;//选这个选项要加的价钱

	/**
	 * 是否选中，只在客户端使用，不参与解析。
	 */
	private transient boolean checked;

	public ItemDetailTypeContentEntity() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	/**
	 * False for every new object, because parsing never writes this flag.
	 */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
