/*
 * Draws a horizontal bar in two passes. First the padded content area is filled as a rounded track
 * in the chosen colour with alpha 0x33. Then the same area, cut off at progress times its width,
 * is drawn over it in the full colour. setProgress stores the fraction and asks for a redraw.
 * onMeasure takes the height from a dimension resource plus the vertical padding, while the width
 * follows the parent.
 */
package com.pz.xingfutao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zh.dayifu.R;

/**
 * Flat horizontal progress bar: a pale track and the done part in android:color. The progress is
 * a fraction, 0 empty to 1 full.
 */
public class XFProgressBar extends View {

	private Paint trackPaint;
	private Paint progressPaint;
	/**
	 * onDraw reads this on every frame; it starts at 0, so a new bar shows only the track.
	 */
	private float progress;
	/**
	 * Reused for both the track and the fill, so onDraw allocates nothing.
	 */
	private RectF rect = new RectF();

	public XFProgressBar(Context context) {
		this(context, null);
	}

	public XFProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XFProgressBar);
		// When android:color is not set, the app's highlight colour is used.
		int color = a.getColor(R.styleable.XFProgressBar_android_color, context.getResources().getColor(R.color.global_highlight_color));
		a.recycle();

		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(color);
		trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// the same colour at a fifth of its opacity
		trackPaint.setColor(Color.argb(0x33, Color.red(color), Color.green(color), Color.blue(color)));
	}

	/**
	 * fraction: 0 to 1.
	 */
	public void setProgress(float fraction) {
		this.progress = fraction;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getResources().getDimensionPixelSize(R.dimen.widget_xfprogressbar_height);
		// The width follows the measure spec. The wanted height is the resource height plus
		// padding, which resolveSize lowers to an AT_MOST limit or replaces with an EXACTLY size.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		// A radius of half the height gives the bar round ends.
		float radius = (bottom - top) / 2;
		rect.set(left, top, right, bottom);
		canvas.drawRoundRect(rect, radius, radius, trackPaint);
		// Example: with left 10, right 210 and progress 0.25, done is 60, so the fill spans 50
		// pixels.
		float done = left + (right - left) * progress;
		// At zero progress, done equals left and the fill is skipped entirely.
		if (done > left) {
			rect.set(left, top, done, bottom);
			canvas.drawRoundRect(rect, radius, radius, progressPaint);
		}
	}
}
