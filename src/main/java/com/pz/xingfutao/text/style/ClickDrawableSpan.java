/*
 * Image span that draws one of two drawables, a normal or a pressed one, picked by its clicked
 * flag each time getDrawable is called. clicked(b) sets the flag on this span and also returns a
 * new span built from the same drawables with that flag.
 */
package com.pz.xingfutao.text.style;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class ClickDrawableSpan extends ImageSpan {
	private Drawable normalDrawable;
	private Drawable pressedDrawable;
	private boolean clicked;
	private int verticalAlignment;
	private ClickDrawableSpan thiz;

	public ClickDrawableSpan(Drawable normalDrawable, Drawable pressedDrawable,
			int verticalAlignment) {

		super(normalDrawable, verticalAlignment);
		this.normalDrawable = normalDrawable;
		this.pressedDrawable = pressedDrawable;
		this.verticalAlignment = verticalAlignment;
		this.clicked = false;
		thiz = this;
	}

	public ClickDrawableSpan(Drawable normalDrawable, Drawable pressedDrawable,
			int verticalAlignment, boolean clicked) {

		super(normalDrawable, verticalAlignment);
		this.normalDrawable = normalDrawable;
		this.pressedDrawable = pressedDrawable;
		this.verticalAlignment = verticalAlignment;
		this.clicked = clicked;
		thiz = this;
	}

	/**
	 * This constructor leaves verticalAlignment at 0, so spans that clicked creates from it use
	 * ImageSpan.ALIGN_BOTTOM.
	 */
	public ClickDrawableSpan(Context context, int normalDrawable,
			int pressedDrawable) {
		super(context, normalDrawable);
		this.normalDrawable = context.getResources().getDrawable(normalDrawable);
		this.pressedDrawable = context.getResources().getDrawable(
				pressedDrawable);
		this.clicked = false;
		thiz = this;
	}

	public ClickDrawableSpan clicked(boolean b) {
		clicked = b;
		return new ClickDrawableSpan(normalDrawable,
				pressedDrawable, verticalAlignment, clicked);
	}

	@Override
	public Drawable getDrawable() {
		// The pressed drawable is returned only while clicked is true; a null drawable passed in
		// is returned as is.
		return clicked ? pressedDrawable : normalDrawable;
	}

	@Override
	public String toString() {
		// Throws NullPointerException if either drawable is null.
		return normalDrawable.toString() + ":" + pressedDrawable.toString();
	}
}
