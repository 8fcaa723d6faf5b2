/*
 * Empty marker subtype, so its implementers also count as KeyboardInvoke.
 */
package com.pz.xingfutao.ui.api;

public interface KeyboardInvokeResizable extends KeyboardInvoke{
}
