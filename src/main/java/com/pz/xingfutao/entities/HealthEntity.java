/*
 * Pairs a list of HealthTag with a list of BbsEntity, both stored by reference, and can be written
 * with Java serialization.
 */
package com.pz.xingfutao.entities;

import java.io.Serializable;
import java.util.List;

public class HealthEntity implements Serializable{

/** 健康实体声明了两个列表，一个是标签列表，另一个是文章内容列表**/

    private List<HealthTag> healthTags;
    /**
     * Both lists stay null until set, since neither field has an initializer. Serializing an
     * instance needs every element to be serializable.
     */
    private List<BbsEntity> bbsEntities;

    public List<HealthTag> getHealthTags() {
        return healthTags;
    }

    public void setHealthTags(List<HealthTag> healthTags) {
        this.healthTags = healthTags;
    }

    public List<BbsEntity> getBbsEntities() {
        return bbsEntities;
    }

    public void setBbsEntities(List<BbsEntity> bbsEntities) {
        this.bbsEntities = bbsEntities;
    }

    public HealthEntity() {
    }

    public HealthEntity(List<HealthTag> healthTags, List<BbsEntity> bbsEntities) {
        this.healthTags = healthTags;
        this.bbsEntities = bbsEntities;
    }
}
