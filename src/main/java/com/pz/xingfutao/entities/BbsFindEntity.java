/*
 * Groups three result lists, two of BbsEntity and one of OrderEntity, with three strings beside
 * them, and can be written with Java serialization. The constructor and the setters store lists by
 * reference, so a caller who changes a list afterwards changes what this object holds.
 */
package com.pz.xingfutao.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 实体类名：帖子实体类<br/>
 */
public class BbsFindEntity implements Serializable {
    /**
     * With no declared serialVersionUID, the runtime derives one from the class structure, so
     * adding, removing or retyping a member makes earlier serialized copies unreadable.
     * Serializing an instance also needs every list element to be serializable.
     */
    private List<BbsEntity> baike;//百科
    private List<BbsEntity> wenzhang;//文章
    private List<OrderEntity> chanpin;//产品

    public List<BbsEntity> getBaike() {
        return baike;
    }

    public void setBaike(List<BbsEntity> baike) {
        this.baike = baike;
    }

    public List<BbsEntity> getWenzhang() {
        return wenzhang;
    }

    public void setWenzhang(List<BbsEntity> wenzhang) {
        this.wenzhang = wenzhang;
    }

    public List<OrderEntity> getChanpin() {
        return chanpin;
    }

    public void setChanpin(List<OrderEntity> chanpin) {
        this.chanpin = chanpin;
    }

    private String wenzhangString;
    private String baikeString;
    private String chanpinString;

    public String getWenzhangString() {
        return wenzhangString;
    }

    public void setWenzhangString(String wenzhangString) {
        this.wenzhangString = wenzhangString;
    }

    public String getBaikeString() {
        return baikeString;
    }

    public void setBaikeString(String baikeString) {
        this.baikeString = baikeString;
    }

    public String getChanpinString() {
        return chanpinString;
    }

    public void setChanpinString(String chanpinString) {
        this.chanpinString = chanpinString;
    }

    /**
     * Mind the argument order: the lists come as baike, wenzhang, chanpin, but the strings come as
     * wenzhangString, baikeString, chanpinString.
     */
    public BbsFindEntity(List<BbsEntity> baike, List<BbsEntity> wenzhang, List<OrderEntity> chanpin, String wenzhangString, String baikeString, String chanpinString) {
        this.baike = baike;
        this.wenzhang = wenzhang;
        this.chanpin = chanpin;
        this.wenzhangString = wenzhangString;
        this.baikeString = baikeString;
        this.chanpinString = chanpinString;
    }

    public BbsFindEntity() {
    }
}
