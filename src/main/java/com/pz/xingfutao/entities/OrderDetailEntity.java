/*
 * Maps one order's detail from JSON through Gson. It covers order ids and codes, consignee and
 * address, the order, pay, shipping and refund states, payment and shipping names, both raw and
 * formatted money amounts, and the list of goods in the order. Most fields are strings taken as
 * sent; only orderId is an int and orderAmount a Double. Getters and setters read and write the
 * fields directly, with no checks or conversion.
 */
package com.pz.xingfutao.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailEntity {
    /**
     * orderId is a primitive int, so an order with no order_id key reads as 0.
     */
    @Expose
    @SerializedName("order_id")
    private int orderId;

    @Expose
    @SerializedName("order_sn")
    private String orderSn;

    @Expose
    @SerializedName("order_time")
    private String orderTime;

    /**
     * The JSON key "mobile" fills phone.
     */
    @Expose
    @SerializedName("mobile")
    private String phone;

    @Expose
    @SerializedName("consignee")
    private String consignee;

    @Expose
    @SerializedName("address")
    private String address;
    /**
     * The order, pay, shipping and refund states are kept as strings, so any comparison must match
     * the exact text in the JSON.
     */
    @Expose
    @SerializedName("order_status")
    private String orderStatus;

    @Expose
    @SerializedName("pay_status")
    private String payStatus;

    @Expose
    @SerializedName("shipping_status")
    private String shippingStatus;

    /**
     * The formatted amounts are separate strings from the raw shippingFee and goodsAmount further
     * down, and nothing here derives one from the other.
     */
    @Expose
    @SerializedName("formated_goods_amount")
    private String formatedGoodsAmount;

    @Expose
    @SerializedName("formated_shipping_fee")
    private String formatedShippingFee;

    @Expose
    @SerializedName("formated_total_fee")
    private String formatedTotalFee;

    @Expose
    @SerializedName("now_status")
    private String nowStatus;

    @Expose
    @SerializedName("log_id")
    private String logId;

    @Expose
    @SerializedName("refund_status")
    private String refundStatus;

    @Expose
    @SerializedName("pay_name")
    private String payName;

    /**
     * payOnline is a string like the other states, and the class does not interpret it.
     */
    @Expose
    @SerializedName("pay_online")
    private String payOnline;

    @Expose
    @SerializedName("shipping_name")
    private String shippingName;

    /**
     * bonus is read as a string here, unlike the float money in BonusEntity.
     */
    @Expose
    @SerializedName("bonus")
    private String bonus;

    public String getPayOnline() {
        return payOnline;
    }

    public void setPayOnline(String payOnline) {
        this.payOnline = payOnline;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    /**
     * These fields are declared after the getters above; field order in the class has no effect on
     * how Gson maps keys.
     */
    @Expose
    @SerializedName("shipping_fee")
    private String shippingFee;
    @Expose
    @SerializedName("goods_amount")
    private String goodsAmount;
    @Expose
    @SerializedName("invoice_no")
    private String invoiceNo;
    /**
     * orderAmount is a boxed Double, so it is null when order_amount is absent, and unboxing that
     * null into a double throws NullPointerException.
     */
    @Expose
    @SerializedName("order_amount")
    private Double orderAmount;

    public String getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(String shippingFee) {
        this.shippingFee = shippingFee;
    }

    public String getGoodsAmount() {
        return goodsAmount;
    }

    public void setGoodsAmount(String goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getNowStatus() {
        return nowStatus;
    }

    public void setNowStatus(String nowStatus) {
        this.nowStatus = nowStatus;
    }

    /**
     * Returns the Double itself, so callers doing arithmetic need to handle null first.
     */
    public Double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(Double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getShippingStatus() {
        return shippingStatus;
    }

    public void setShippingStatus(String shippingStatus) {
        this.shippingStatus = shippingStatus;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public String getShippingName() {
        return shippingName;
    }

    public void setShippingName(String shippingName) {
        this.shippingName = shippingName;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFormatedGoodsAmount() {
        return formatedGoodsAmount;
    }

    public void setFormatedGoodsAmount(String formatedGoodsAmount) {
        this.formatedGoodsAmount = formatedGoodsAmount;
    }

    public String getFormatedShippingFee() {
        return formatedShippingFee;
    }

    public void setFormatedShippingFee(String formatedShippingFee) {
        this.formatedShippingFee = formatedShippingFee;
    }

    public String getFormatedTotalFee() {
        return formatedTotalFee;
    }

    public void setFormatedTotalFee(String formatedTotalFee) {
        this.formatedTotalFee = formatedTotalFee;
    }

    /**
     * goods has no Expose or SerializedName annotation. Gson therefore matches it by the field
     * name goods and skips it entirely when configured to require Expose. It starts as an empty
     * list, which stays in place when the key is absent, because Gson runs the implicit
     * no-argument constructor.
     */
    private List<ItemDetailEntity> goods = new ArrayList<ItemDetailEntity>();

    public List<ItemDetailEntity> getGoods() {
        return goods;
    }

    /**
     * Stores the given list by reference, so passing null makes getGoods return null.
     */
    public void setGoods(List<ItemDetailEntity> goods) {
        this.goods = goods;
    }
}
