/*
 * One goods record, filled by Gson through its @SerializedName keys. UserApi.parseCartList builds
 * it from cart replies, and getOrderSubmitParams reads id and purchaseCount back out to form the
 * goods parameter. Which fields are set depends on the reply that produced the record.
 */
package com.pz.xingfutao.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pz.xingfutao.entities.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 实体类名：商品（商品列表、收藏、购物车、结算、订单中的商品）
 */
public class ItemDetailEntity extends BaseEntity {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -7415302668412915907L;

	@Expose
	@SerializedName("goods_id")
	private String id;

	@Expose
	@SerializedName("goods_name")
	private String name;

	@Expose
	@SerializedName("goods_thumb")
	private String thumb;//缩略图

	@Expose
	@SerializedName("goods_img")
	private String image;//大图

	/**
	 * subtotal below stays a separate server string, and nothing here recomputes it from price and
	 * count.
	 */
	@Expose
	@SerializedName("shop_price")
	private float shopPrice;

	/**
	 * 月销量，-1 表示不显示；没有这个键时保持 -1。
	 */
	@Expose
	@SerializedName("sold_count")
	private int soldCount = -1;

	/**
	 * In cart replies goods_number is the quantity, and order submission writes it after the
	 * colon, so id "12" with 2 becomes "12:2". Being a primitive int, a missing key gives 0.
	 */
	@Expose
	@SerializedName("goods_number")
	private int purchaseCount;//购买数量

	@Expose
	@SerializedName("subtotal")
	private String subtotal;//小计

	/**
	 * Display text of the chosen specs, kept apart from the spec id list that getAddCartUrl sends.
	 */
	@Expose
	@SerializedName("goods_attr")
	private String typeNames;//所选规格，逗号分隔

	@Expose
	@SerializedName("types")
	private List<ItemDetailTypeEntity> typeEntitys = new ArrayList<ItemDetailTypeEntity>();

	@Expose
	@SerializedName("map")
	private ImageMap itemMap;//点击后的跳转目标

	/**
	 * Gson uses this no-argument constructor, so field initializers such as soldCount = -1 and the
	 * empty typeEntitys list run before the keys are applied.
	 */
	public ItemDetailEntity() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public float getShopPrice() {
		return shopPrice;
	}

	public void setShopPrice(float shopPrice) {
		this.shopPrice = shopPrice;
	}

	public int getSoldCount() {
		return soldCount;
	}

	public void setSoldCount(int soldCount) {
		this.soldCount = soldCount;
	}

	public int getPurchaseCount() {
		return purchaseCount;
	}

	public void setPurchaseCount(int purchaseCount) {
		this.purchaseCount = purchaseCount;
	}

	public String getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(String subtotal) {
		this.subtotal = subtotal;
	}

	public String getTypeNames() {
		return typeNames;
	}

	public void setTypeNames(String typeNames) {
		this.typeNames = typeNames;
	}

	public List<ItemDetailTypeEntity> getTypeEntitys() {
		return typeEntitys;
	}

	public void setTypeEntitys(List<ItemDetailTypeEntity> typeEntitys) {
		this.typeEntitys = typeEntitys;
	}

	public ImageMap getItemMap() {
		return itemMap;
	}

	public void setItemMap(ImageMap itemMap) {
		this.itemMap = itemMap;
	}
}
