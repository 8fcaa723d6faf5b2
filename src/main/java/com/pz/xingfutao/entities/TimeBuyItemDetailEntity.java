/*
 * Holds one flash-sale item as Gson parses it: prices, promotion start and end times, server time,
 * countdown, status text, and month and day strings. getThumb returns the stored relative path
 * with a fixed shop address in front, while toString prints the stored path.
 */
package com.pz.xingfutao.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 实体类名：限时抢购列表中的一件商品
 */
public class TimeBuyItemDetailEntity {
	@Expose
	@SerializedName("goods_id")
	private int id;

	@Expose
	@SerializedName("goods_name")
	private String name;

	/**
	 * 相对路径，getThumb 在前面加上商城的地址，同 ImageTimeBuyInfoEntity。
	 */
	@Expose
	@SerializedName("goods_thumb")
	private String thumb;

	/**
	 * A float while marketPrice is a string, so each needs its own formatting.
	 */
	@Expose
	@SerializedName("promote_price")
	private float promotePrice;//抢购价

	@Expose
	@SerializedName("market_price")
	private String marketPrice;//市场价

	/**
	 * An int, so a value above Integer.MAX_VALUE cannot be parsed; promoteEndDate is the same.
	 */
	@Expose
	@SerializedName("promote_start_date")
	private int promoteStartDate;//抢购开始时间戳

	@Expose
	@SerializedName("promote_end_date")
	private int promoteEndDate;//抢购结束时间戳

	@Expose
	@SerializedName("time")
	private int time;//服务器时间

	@Expose
	@SerializedName("countdown")
	private int countdown;//倒计时秒数

	/**
	 * 列表显示时会被改写为 "开始"、"本商品抢购即将开始" 或 "本商品抢购已结束"。
	 */
	@Expose
	@SerializedName("status")
	private String status;

	@Expose
	@SerializedName("mon")
	private String mon;//抢购的月

	@Expose
	@SerializedName("day")
	private String day;//抢购的日

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Joins the strings without a check: a null path gives the prefix followed by "null", and
	 * "/a.jpg" gives a double slash.
	 */
	public String getThumb() {
		return "http://m.shop.example/" + thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public float getPromotePrice() {
		return promotePrice;
	}

	public void setPromotePrice(float promotePrice) {
		this.promotePrice = promotePrice;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public int getPromoteStartDate() {
		return promoteStartDate;
	}

	public void setPromoteStartDate(int promoteStartDate) {
		this.promoteStartDate = promoteStartDate;
	}

	public int getPromoteEndDate() {
		return promoteEndDate;
	}

	public void setPromoteEndDate(int promoteEndDate) {
		this.promoteEndDate = promoteEndDate;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getCountdown() {
		return countdown;
	}

	public void setCountdown(int countdown) {
		this.countdown = countdown;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMon() {
		return mon;
	}

	public void setMon(String mon) {
		this.mon = mon;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	@Override
	public String toString() {
		// Shows the raw thumb path, not the prefixed one from getThumb.
		return "TimeBuyItemDetailEntity[id=" + id + ",name=" + name + ",thumb=" + thumb + ",promotePrice=" + promotePrice
				+ ",marketPrice=" + marketPrice + ",promoteStartDate=" + promoteStartDate + ",promoteEndDate="
				+ promoteEndDate + ",time=" + time + ",countdown=" + countdown + ",status=" + status + ",mon=" + mon
				+ ",day=" + day + "]";
	}
}
