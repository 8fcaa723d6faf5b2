/*
 * Empty serializable base class that gives entity subclasses Serializable and a fixed
 * serialVersionUID.
 */
package com.pz.xingfutao.entities.base;

import java.io.Serializable;

public class BaseEntity implements Serializable {
	private static final long serialVersionUID = -2573152867632801891L;
}
