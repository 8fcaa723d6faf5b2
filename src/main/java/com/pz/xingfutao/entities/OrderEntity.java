/*
 * Carries one order parsed by Gson, and also stands for a product in search results. Each field
 * maps to the JSON key in its @SerializedName. Only orderId is numeric; statuses, amount and
 * prices stay strings exactly as the server sends them, so callers compare or parse them
 * themselves.
 */
package com.pz.xingfutao.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 实体类名：订单列表中的一个订单<br/>
 * 搜索结果中的产品也用它，只读 goods_name、goods_thumb、shop_price。
 */
public class OrderEntity implements Serializable {
	/**
	 * Gson must read a number here; a non-numeric value makes the whole parse fail.
	 */
	@Expose
	@SerializedName("order_id")
	private long orderId;

	@Expose
	@SerializedName("order_sn")
	private String orderSn;

	@Expose
	@SerializedName("order_time")
	private String orderTime;

	/**
	 * 订单状态：0 未确认，1 已确认，2 已取消，3 无效，4 退货，5 完成，8 申请退款。
	 */
	@Expose
	@SerializedName("order_status")
	private String orderStatus;

	@Expose
	@SerializedName("shipping_status")
	private String shippingStatus;

	/**
	 * 支付状态：0 未付款，1 付款中，2 已付款。
	 */
	@Expose
	@SerializedName("pay_status")
	private String payStatus;

	@Expose
	@SerializedName("now_status")
	private String nowStatus;//显示的状态文字

	@Expose
	@SerializedName("pay_name")
	private String payName;//"支付宝" 或 "货到付款"

	/**
	 * Kept as text, so any sum or comparison needs a parse first.
	 */
	@Expose
	@SerializedName("order_amount")
	private String orderAmount;

	@Expose
	@SerializedName("log_id")
	private String logId;//支付宝付款用

	/**
	 * This and the next two keys are the fields a search result fills.
	 */
	@Expose
	@SerializedName("goods_name")
	private String goodName;

	@Expose
	@SerializedName("goods_thumb")
	private String goodThumb;

	/**
	 * A string, so the price is shown exactly as sent, with no rounding.
	 */
	@Expose
	@SerializedName("shop_price")
	private String shopPrice;

	@Expose
	@SerializedName("pay_code")
	private String payCode;

	@Expose
	@SerializedName("refund_status")
	private String refundStatus;

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	/**
	 * Compare with a string such as "8" for a refund request, not the int 8.
	 */
	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getShippingStatus() {
		return shippingStatus;
	}

	public void setShippingStatus(String shippingStatus) {
		this.shippingStatus = shippingStatus;
	}

	/**
	 * Returns text, so paid is tested with "2".equals(getPayStatus()); a null status fails that
	 * test instead of throwing.
	 */
	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	public String getNowStatus() {
		return nowStatus;
	}

	public void setNowStatus(String nowStatus) {
		this.nowStatus = nowStatus;
	}

	public String getPayName() {
		return payName;
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public String getGoodThumb() {
		return goodThumb;
	}

	public void setGoodThumb(String goodThumb) {
		this.goodThumb = goodThumb;
	}

	public String getShopPrice() {
		return shopPrice;
	}

	public void setShopPrice(String shopPrice) {
		this.shopPrice = shopPrice;
	}

	public String getPayCode() {
		return payCode;
	}

	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}

	public String getRefundStatus() {
		return refundStatus;
	}

	public void setRefundStatus(String refundStatus) {
		this.refundStatus = refundStatus;
	}
}
