/*
 * Side index bar for a letter-grouped list. onDraw splits the height into 27 equal cells and
 * centres one label in each. onTouchEvent maps the finger's y position to a cell, stores it in
 * selectIndex for highlighting and tells the listener. selectIndex goes back to -1 when the finger
 * lifts, which also removes the darker background.
 */
package com.teldario.pinyin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条：竖排 A-Z 和 #。手指按下、移动时报告手指下的字母，抬起时报告 onTouchAssortUP。
 */
public class AssortView extends View {

	public interface OnTouchAssortListener {
		/**
		 * 手指移到了字母 s 上
		 */
		public void onTouchAssortListener(String s);

		/**
		 * 手指离开
		 */
		public void onTouchAssortUP();
	}

	/**
	 * This order is both the top-to-bottom drawing order and the string handed to the listener.
	 */
	private static final String[] ASSORT = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 while untouched; otherwise the index of the cell under the finger.
	 */
	private int selectIndex = -1;
	private OnTouchAssortListener onTouch;

	public AssortView(Context context) {
		super(context);
	}

	public AssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchAssortListener(OnTouchAssortListener onTouch) {
		this.onTouch = onTouch;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 按下时加深背景
		if (selectIndex != -1) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int height = getHeight();
		int width = getWidth();
		float interval = height / (float) ASSORT.length;
		// The text takes 80% of the cell height or of the width, whichever is smaller, so labels
		// fit a narrow bar.
		paint.setTextSize(Math.min(interval * 0.8f, width * 0.8f));
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int i = 0; i < ASSORT.length; i++) {
			paint.setColor(i == selectIndex ? Color.parseColor("#ff5a3c") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == selectIndex);
			// 文字垂直居中在第 i 格
			float y = interval * i + interval / 2 - (fm.ascent + fm.descent) / 2;
			canvas.drawText(ASSORT[i], width / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: on a 540-pixel bar, a touch at y 110 gives 110 / 540 * 27 = 5.5, truncated to
		// 5, the letter F.
		int index = (int) (event.getY() / getHeight() * ASSORT.length);
		// A finger dragged above or below the bar still counts; it is clamped to A or #.
		if (index < 0) {
			index = 0;
		} else if (index >= ASSORT.length) {
			index = ASSORT.length - 1;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The listener hears each letter once while the finger stays in its cell, not on every
			// move event.
			if (index != selectIndex) {
				selectIndex = index;
				if (onTouch != null) {
					onTouch.onTouchAssortListener(ASSORT[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selectIndex = -1;
			if (onTouch != null) {
				onTouch.onTouchAssortUP();
			}
			invalidate();
			break;
		}
		// Returning true for every event keeps the move and up events coming after the down.
		return true;
	}
}
