/*
 * Clickable span holding a URL; its click handler does nothing with it.
 */
package com.pz.xingfutao.text.style;

import android.view.View;

public class AccureUrlSpan extends AccureClickSpan {
	
	private String url;
	
	public AccureUrlSpan(String url) {
		this.url = url;
	}
	
	@Override
	public void onClick(View target) {
	}
	
}
