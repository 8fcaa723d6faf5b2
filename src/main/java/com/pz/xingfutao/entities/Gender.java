/*
 * Defines five gender labels as string constants and declares no instance fields of its own;
 * compare values with equals.
 */
package com.pz.xingfutao.entities;

import com.pz.xingfutao.entities.base.BaseEntity;

public class Gender extends BaseEntity {
	public final static String MALE = "male";
    public final static String TRANSEXUAL_MALE = "transexual_male";
	public final static String FEMALE = "female";
	public final static String TRANSEXUAL_FEMALE = "transexual_female";
	public final static String UNKNOWN = "unknown";
}
