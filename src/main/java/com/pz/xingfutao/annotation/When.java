/*
 * Three timing choices, FIRST, ANYTIME and LAST, that OverrideMustInvoke's value takes.
 */
package com.pz.xingfutao.annotation;

public enum When{
	FIRST,
	ANYTIME,
	LAST,
}
