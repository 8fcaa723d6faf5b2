/*
 * Maps one bonus from JSON through Gson, reading bonus_id and bonus_name into camel-case fields,
 * and prints its three values in toString.
 */
package com.pz.xingfutao.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BonusEntity {

    @Expose
    @SerializedName("bonus_id")
    private int bonusId;

    @Expose
    @SerializedName("money")
    private float money;

    @Expose
    @SerializedName("bonus_name")
    private String bonusName;

    public int getBonusId() {
        return bonusId;
    }

    public void setBonusId(int bonusId) {
        this.bonusId = bonusId;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public String getBonusName() {
        return bonusName;
    }

    public void setBonusName(String bonusName) {
        this.bonusName = bonusName;
    }

    @Override
    public String toString() {
        // For bonusId 5, money 10 and bonusName Gift this gives [ bonusId : 5, money : 10.0,
        // bonusName : Gift ], since concatenating a float prints 10 as 10.0.
        return "[ bonusId : " + bonusId + ", money : " + money + ", bonusName : " + bonusName + " ]";
    }
}
