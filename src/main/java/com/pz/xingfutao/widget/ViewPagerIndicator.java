package com.pz.xingfutao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.zh.dayifu.R;

/**
 * Page indicator: one segment per page of the attached ViewPager, laid side by side across the
 * view with dividerWidth between them; the current page is drawn in foregroundColor, the others
 * in backgroundColor. Without a pager (or adapter) it draws nothing.
 */
public class ViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener onPageChangeListener;

	private int foregroundColor;
	private int backgroundColor;
	private int dividerWidth;
	/**
	 * This is the index of the segment drawn in foregroundColor. When it is not below the page
	 * count, no segment is highlighted.
	 */
	private int current;

	private Paint paint;

	public ViewPagerIndicator(Context context) {
		this(context, null);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerIndicator);
		foregroundColor = a.getColor(R.styleable.ViewPagerIndicator_foregroundColor, Color.WHITE);
		backgroundColor = a.getColor(R.styleable.ViewPagerIndicator_backgroundColor, 0x66ffffff);
		// The default is 4 dp converted to pixels, e.g. 8 px at density 2.
		dividerWidth = a.getDimensionPixelSize(R.styleable.ViewPagerIndicator_dividerWidth,
				(int) (4 * context.getResources().getDisplayMetrics().density));
		a.recycle();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Becomes the pager's page change listener and passes every event on to listener (may be
	 * null).
	 */
	public void setViewPager(ViewPager viewPager, ViewPager.OnPageChangeListener listener) {
		this.viewPager = viewPager;
		this.onPageChangeListener = listener;
		// Read from the pager here, because no onPageSelected arrives for the page that is already
		// showing.
		current = viewPager.getCurrentItem();
		// This replaces any listener already set on the pager, so the one passed in is kept and
		// every event is forwarded to it.
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		invalidate();
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null) {
			return;
		}
		// The count is read on every draw so a pager whose adapter changes stays in step.
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0) {
			return;
		}

		float left = getPaddingLeft();
		float top = getPaddingTop();
		float bottom = getHeight() - getPaddingBottom();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Dividers sit only between segments, count - 1 of them. A 100 px width, 3 pages and a 4
		// px divider give (100 - 8) / 3 ≈ 30.7 px per segment.
		float segment = (width - dividerWidth * (count - 1)) / count;

		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? foregroundColor : backgroundColor);
			canvas.drawRect(left, top, left + segment, bottom, paint);
			// Each step skips the segment just drawn and the divider after it.
			left += segment + dividerWidth;
		}
	}
}
