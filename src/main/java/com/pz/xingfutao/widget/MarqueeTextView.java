package com.pz.xingfutao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One line of text that scrolls to the left by itself when it is wider than the view, starting
 * over from the right edge once it has gone by. It needs no focus or selection, unlike the
 * framework marquee.
 */
public class MarqueeTextView extends TextView implements Runnable {

	// pixels per step, and the delay between steps in milliseconds
	private static final int STEP = 2;
	private static final int DELAY = 30;

	private int currentScrollX;
	private boolean running;

	public MarqueeTextView(Context context) {
		this(context, null);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setHorizontallyScrolling(true);
	}

	/**
	 * Shows the text from its start (x = 0) and scrolls it again from there.
	 */
	public void startFromBeginning() {
		currentScrollX = 0;
		scrollTo(0, 0);
		running = true;
		removeCallbacks(this);
		postDelayed(this, DELAY);
	}

	@Override
	public void run() {
		if (!running) {
			return;
		}
		int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int textWidth = (int) getPaint().measureText(getText().toString());
		if (visibleWidth > 0 && textWidth > visibleWidth) {
			currentScrollX += STEP;
			// gone by: come in again from the right edge
			if (currentScrollX >= textWidth) {
				currentScrollX = -visibleWidth;
			}
			scrollTo(currentScrollX, 0);
		} else if (currentScrollX != 0) {
			currentScrollX = 0;
			scrollTo(0, 0);
		}
		postDelayed(this, DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (running) {
			removeCallbacks(this);
			postDelayed(this, DELAY);
		}
	}
}
