/*
 * Deprecated class with no members; as shown it processes nothing.
 */
package com.pz.xingfutao.annotation;

@Deprecated
public class OverrideMustInvokeProcessor {
}
