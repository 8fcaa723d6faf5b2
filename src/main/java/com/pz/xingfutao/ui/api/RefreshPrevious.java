/*
 * Declares an empty marker interface; implementing classes declare no methods.
 */
package com.pz.xingfutao.ui.api;

public interface RefreshPrevious {
}
