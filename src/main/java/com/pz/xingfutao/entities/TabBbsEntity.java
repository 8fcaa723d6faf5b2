/*
 * Holds the banner list and the category list of a bbs tab, each starting as an empty list.
 */
package com.pz.xingfutao.entities;

import java.util.ArrayList;
import java.util.List;

public class TabBbsEntity {
    private List<BbsBannerEntity> banner = new ArrayList<BbsBannerEntity>();//轮播图广告图片地址
    private List<BbsInfoEntity> info = new ArrayList<BbsInfoEntity>();

    public TabBbsEntity() {
        super();
    }

    /**
     * Stores both lists by reference, so either becomes null if null is passed.
     */
    public TabBbsEntity(List<BbsBannerEntity> banner, List<BbsInfoEntity> info) {
        super();
        this.banner = banner;
        this.info = info;
    }

    public List<BbsBannerEntity> getBanner() {
        return banner;
    }

    public void setBanner(List<BbsBannerEntity> banner) {
        this.banner = banner;
    }

    /**
     * Returns the live list, so adding to it changes this object.
     */
    public List<BbsInfoEntity> getInfo() {
        return info;
    }

    public void setInfo(List<BbsInfoEntity> info) {
        this.info = info;
    }
}
