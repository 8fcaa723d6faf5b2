package com.pz.xingfutao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that reports each finished measure pass while asked to, so text that depends on the
 * view's width can be laid out once the width is known.
 */
public class EventTextView extends TextView {

	public interface OnMeasureCompleteListener {
		public void onMeasureComplete(int widthMeasureSpec, int heightMeasureSpec);
	}

	private boolean invokeMeasureListener;
	private OnMeasureCompleteListener onMeasureCompleteListener;

	public EventTextView(Context context) {
		super(context);
	}

	public EventTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EventTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Whether the listener is called after onMeasure; off by default.
	 */
	public void shouldInvokeMeasureListener(boolean invoke) {
		invokeMeasureListener = invoke;
	}

	public void setOnMeasureCompleteListener(OnMeasureCompleteListener listener) {
		onMeasureCompleteListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (invokeMeasureListener && onMeasureCompleteListener != null) {
			onMeasureCompleteListener.onMeasureComplete(widthMeasureSpec, heightMeasureSpec);
			// The listener may have set new text; measure again so the size fits it in this pass.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
