/*
 * Holds one bonus record as four text values. They are set either through the four-argument
 * constructor or through the setters after the empty constructor, and nothing is parsed or
 * checked, so money, credits and use_end_date keep whatever string they were given.
 */
package com.pz.xingfutao.entities;

public class BbsBonus {
    private String money;
    private String credits;
    private String bonus_sn;
    private String use_end_date;

    public BbsBonus() {
    }

    /**
     * Arguments are stored in the order money, credits, bonus_sn, use_end_date, which matches the
     * field order.
     */
    public BbsBonus(String money, String credits, String bonus_sn, String use_end_date) {
        this.money = money;
        this.credits = credits;
        this.bonus_sn = bonus_sn;
        this.use_end_date = use_end_date;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getBonus_sn() {
        return bonus_sn;
    }

    public void setBonus_sn(String bonus_sn) {
        this.bonus_sn = bonus_sn;
    }

    public String getUse_end_date() {
        return use_end_date;
    }

    public void setUse_end_date(String use_end_date) {
        this.use_end_date = use_end_date;
    }
}
