package com.pz.xingfutao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Background image of the first-run guide (NavigationActivity keeps one as a field but never binds
 * it), so it behaves as a plain ImageView.
 */
public class ScrollImageView extends ImageView {

	public ScrollImageView(Context context) {
		super(context);
	}

	public ScrollImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
