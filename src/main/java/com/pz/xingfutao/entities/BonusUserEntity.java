/*
 * Maps a user-held bonus record from JSON through Gson, with each field naming its own snake-case
 * key. Every field but bonusOn is an int, so a key missing from the JSON leaves 0, and a value
 * that is not a whole number fails the parse.
 */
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
     * Filled from the JSON key "bonus_on".
     */
    @Expose
    @SerializedName("bonus_on")
    private String bonusOn;

    @Expose
    @SerializedName("user_id")
    private int userId;


    /**
     * usedTime is an int, so it holds at most 2147483647, and a JSON value above that cannot be
     * read into it.
     */
    @Expose
    @SerializedName("used_time")
    private int usedTime;


    /**
     * orderId stays 0 when the JSON has no order_id.
     */
    @Expose
    @SerializedName("order_id")
    private int orderId;


    /**
     * emailed keeps the raw integer from the JSON, and this class gives its values no meaning.
     */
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

    public String getBonusOn() {
        return bonusOn;
    }

    public void setBonusOn(String bonusOn) {
        this.bonusOn = bonusOn;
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
