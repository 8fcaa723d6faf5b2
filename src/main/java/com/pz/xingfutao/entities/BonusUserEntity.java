package com.pz.xingfutao.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pz.xingfutao.entities.base.BaseEntity;

public class BonusUserEntity extends BaseEntity {

    @Expose
    @SerializedName("bonus_id")
    private int bonusId;

    @Expose
    @SerializedName("bonus_type_id")
    private int bonusTypeId;

    /**
     * The JSON key is "bonus_on" while the field and its accessors are spelled bons_on. Renaming
     * the field keeps the key, but changing the annotation changes what is read.
     */
    @Expose
    @SerializedName("bonus_on")
    private String bons_on;

    @Expose
    @SerializedName("user_id")
    private int userId;


    /**
     * These are primitive ints, so a missing or null key leaves 0, and 0 cannot be told apart from
     * an absent value.
     */
    @Expose
    @SerializedName("used_time")
    private int usedTime;


    @Expose
    @SerializedName("order_id")
    private int orderId;


    @Expose
    @SerializedName("emailed")
    private int emailed;


    public int getBonusId() {
        return bonusId;
    }

    public void setBonusId(int bonusId) {
        this.bonusId = bonusId;
    }

    public int getBonusTypeId() {
        return bonusTypeId;
    }

    public void setBonusTypeId(int bonusTypeId) {
        this.bonusTypeId = bonusTypeId;
    }

    public String getBons_on() {
        return bons_on;
    }

    public void setBons_on(String bons_on) {
        this.bons_on = bons_on;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }


    public int getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(int usedTime) {
        this.usedTime = usedTime;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getEmailed() {
        return emailed;
    }

    public void setEmailed(int emailed) {
        this.emailed = emailed;
    }
}
