/*
 * Abstract image span that adds an onClick(View) hook, which ImageSpan itself lacks.
 */
package com.pz.xingfutao.text.style;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

public abstract class ClickableImageSpan extends ImageSpan {

	public ClickableImageSpan(Drawable b) {
		super(b);
	}

	public abstract void onClick(View view);

}
