package com.pz.xingfutao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zh.dayifu.R;

/**
 * Flow layout for tags: children are placed left to right and wrap to a new row when the row is
 * full. With setLimited(true), the default and the "查看更多" state, only the first rows are
 * shown; with setLimited(false), the "收起" state, every row is shown. Spacing comes from the
 * FlowLayout attributes horizontal_spacing and vertical_spacing.
 */
public class FixGridLayout extends ViewGroup {

	/**
	 * Rows shown while limited.
	 */
	private static final int LIMITED_ROWS = 2;

	private int horizontalSpacing;
	private int verticalSpacing;
	private boolean limited = true;

	public FixGridLayout(Context context) {
		this(context, null);
	}

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
		horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontal_spacing, (int) (8 * density));
		verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_vertical_spacing, (int) (8 * density));
		a.recycle();
	}

	/**
	 * true: only the first rows (collapsed); false: all rows.
	 */
	public void setLimited(boolean limited) {
		this.limited = limited;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

		int childWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth == Integer.MAX_VALUE ? 0 : maxWidth,
				maxWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		int rows = 0;
		int rowWidth = 0;
		int rowHeight = 0;
		int contentHeight = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			child.measure(childWidthSpec, childHeightSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (rows == 0 || rowWidth + horizontalSpacing + w > maxWidth) {
				// a new row
				if (limited && rows == LIMITED_ROWS) {
					break;
				}
				if (rows > 0) {
					contentHeight += rowHeight + verticalSpacing;
				}
				rows++;
				rowWidth = w;
				rowHeight = h;
			} else {
				rowWidth += horizontalSpacing + w;
				rowHeight = Math.max(rowHeight, h);
			}
			widest = Math.max(widest, rowWidth);
		}
		contentHeight += rowHeight;

		int width = widthMode == MeasureSpec.EXACTLY ? widthSize : widest + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rows = 0;
		int rowHeight = 0;
		boolean full = false;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (!full && (rows == 0 || x + w > maxRight)) {
				if (rows > 0) {
					if (limited && rows == LIMITED_ROWS) {
						full = true;
					} else {
						x = getPaddingLeft();
						y += rowHeight + verticalSpacing;
						rowHeight = 0;
					}
				}
				if (!full) {
					rows++;
				}
			}
			if (full) {
				// beyond the rows shown
				child.layout(0, 0, 0, 0);
				continue;
			}
			child.layout(x, y, x + w, y + h);
			x += w + horizontalSpacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
