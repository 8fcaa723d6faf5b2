/*
 * Abstract clickable text span that keeps the default link drawing and leaves the click action to
 * subclasses.
 */
package com.pz.xingfutao.text.style;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public abstract class AccureClickSpan extends ClickableSpan {

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
	}

	@Override
	public abstract void onClick(View widget);

}
