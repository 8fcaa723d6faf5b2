/*
 * Declares a method-only annotation carrying a When value that defaults to ANYTIME; with SOURCE
 * retention it is dropped during compilation.
 */
package com.pz.xingfutao.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Deprecated
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.SOURCE)
public @interface OverrideMustInvoke {
	When value() default When.ANYTIME;
}
