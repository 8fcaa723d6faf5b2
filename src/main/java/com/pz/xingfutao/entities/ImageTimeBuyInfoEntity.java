/*
 * Maps one timed-sale entry from JSON through Gson on top of BaseTabStoreEntity. It keeps the
 * promotion dates, server time, start, end and countdown as ints, and the related bbs and new
 * entries as strings. Two getters, for thumb and newImg, return the stored path joined to a fixed
 * site prefix, while every other getter returns its field unchanged. The stored value is therefore
 * the relative form, and those two getters give the full address.
 */
package com.pz.xingfutao.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pz.xingfutao.entities.base.BaseTabStoreEntity;

/**
 * 实体类名：限时抢购实体类
 */
public class ImageTimeBuyInfoEntity extends BaseTabStoreEntity {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 2966755113983693996L;
	/**
	 * thumb is stored as received and only getThumb adds the prefix, so passing a full address to
	 * setThumb makes getThumb return the prefix followed by that address.
	 */
	@Expose
	@SerializedName("goods_thumb")
	private String thumb; //商品的缩略图
	@Expose
	@SerializedName("promote_start_date")
	private int promoteStartDate;//促销活动的开始日期
	@Expose
	@SerializedName("promote_end_date")
	private int promoteEndDate;//促销活动的结束日期
	/**
	 * time, start and end are ints, so they hold whole numbers up to 2147483647, and a key missing
	 * from the JSON leaves 0.
	 */
	@Expose
	@SerializedName("time")
	private int time;//服务器时间
	@Expose
	@SerializedName("start")
	private int start;//开始时间时间戳
	@Expose
	@SerializedName("end")
	private int end;//结束时间时间戳
	@Expose
	@SerializedName("bbs_url")
	private String bbsUrl;//bbs的网址
	@Expose
	@SerializedName("bbs_name")
	private String bbsName;//bbs的名称
	/**
	 * Unlike thumb and newImg, bbsImg gets no prefix from its getter.
	 */
	@Expose
	@SerializedName("bbs_img")
	private String bbsImg;
	@Expose
	@SerializedName("bbs_info")
	private String bbsInfo;
	@Expose
	@SerializedName("new_url")
	private String newUrl;
	@Expose
	@SerializedName("new_name")
	private String newName;
	@Expose
	@SerializedName("new_info")
	private String newInfo;
	@Expose
	@SerializedName("new_img")
	private String newImg;
	/**
	 * status is kept as a string, and the class does not check its values.
	 */
	@Expose
	@SerializedName("status")
	private String status;
	@Expose
	@SerializedName("countdown")
	private int countdown;//限时秒数时间戳

	public String getThumb() {
		// For thumb img/a.jpg the result is the prefix plus img/a.jpg. A null thumb gives the
		// prefix followed by the text null, since string concatenation turns null into that word.
		return "http://m.shop.example/"+thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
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

	public String getBbsUrl() {
		return bbsUrl;
	}

	public void setBbsUrl(String bbsUrl) {
		this.bbsUrl = bbsUrl;
	}

	public String getBbsName() {
		return bbsName;
	}

	public void setBbsName(String bbsName) {
		this.bbsName = bbsName;
	}

	public String getBbsImg() {
		return bbsImg;
	}

	public void setBbsImg(String bbsImg) {
		this.bbsImg = bbsImg;
	}

	public String getBbsInfo() {
		return bbsInfo;
	}

	public void setBbsInfo(String bbsInfo) {
		this.bbsInfo = bbsInfo;
	}

	public String getNewUrl() {
		return newUrl;
	}

	public void setNewUrl(String newUrl) {
		this.newUrl = newUrl;
	}

	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public String getNewInfo() {
		return newInfo;
	}

	public void setNewInfo(String newInfo) {
		this.newInfo = newInfo;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getCountdown() {
		return countdown;
	}

	public void setCountdown(int countdown) {
		this.countdown = countdown;
	}

	public String getNewImg() {
		// Uses the same joining as getThumb, applied to newImg.
		return "http://m.shop.example/"+ newImg;
	}

	public void setNewImg(String newImg) {
		this.newImg = newImg;
	}

	@Override
	public String toString() {
		// Prints thumb and newImg as stored, without the prefix the getters add, so with thumb
		// img/a.jpg this shows thumb=img/a.jpg.
		return "ImageTimeBuyInfoEntity[thumb=" + thumb + ",promoteStartDate=" + promoteStartDate + ",promoteEndDate=" +
				promoteEndDate
				+ ",time=" + time + ",start=" + start + ",end=" + end + ",bbsUrl=" + bbsUrl + ",bbsName=" + bbsName +
				",bbsImg=" + bbsImg
				+ ",bbsInfo=" + bbsInfo + ",newUrl=" + newUrl + ",newName=" + newName + ",newInfo=" + newInfo +
				",newImg=" + newImg
				+ ",status=" + status + ",countdown=" + countdown + "]";
	}

	public ImageTimeBuyInfoEntity(String thumb, int promoteStartDate, int promoteEndDate, int time, int start, int end,
			String bbsUrl, String bbsName, String bbsImg, String bbsInfo, String newUrl, String newName, String newInfo,
			String newImg, String status, int countdown) {
	}
}
