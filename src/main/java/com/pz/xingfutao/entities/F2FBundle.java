/*
 * Carries one value of any type: each put replaces the previous value, and get returns null before
 * the first put.
 */
package com.pz.xingfutao.entities;

import com.pz.xingfutao.entities.base.BaseEntity;

public class F2FBundle<T> extends BaseEntity {
    /** serialVersionUID */
    private static final long serialVersionUID = -640335399500507476L;
	private T value;
	public void put(T t) {
		value = t;
	}
	public T get(){
		return value;
	}
}
