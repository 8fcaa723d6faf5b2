/*
 * Emotion panel that shows one group at a time as an 8-column grid of images inside a
 * RelativeLayout, with one name tab per group in a switcher row. Choosing a tab replaces
 * subEmotionMap and sets requireLayout, and onMeasure then rebuilds the grid. Tapping an image
 * reports its pattern and drawable id to the listener and inserts the pattern, drawn as an
 * ImageSpan, into the listener's EditText. setVisibility plays in and out animations, and
 * getVisibility reports the requested value while the out animation runs.
 */
package com.pz.xingfutao.widget.emotion;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pz.xingfutao.utils.PLog;
import com.pz.xingfutao.widget.ViewPagerIndicator;
import com.zh.dayifu.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EmotionSelector extends LinearLayout {

	public interface OnEmotionEventListener {
		void onBackButtonClicked();

		void onEmotionSelected(String pattern, int drawable);

		/**
		 * May return null, in which case only onEmotionSelected is called.
		 */
		public EditText getEditText();
	}
	/**
	 * Grid is COLUMNS = 8 cells across and ROWS = 3 cells down.
	 */
	private static final int COLUMNS = 8, ROWS = 3;

	private OnEmotionEventListener onEmotionEventListener;

	private RelativeLayout container;
	private ViewPagerIndicator indicator;
	private LinearLayout switcher;

	/**
	 * Set by the constructor and tab clicks; cleared by onMeasure once the container has a
	 * non-zero height.
	 */
	private boolean requireLayout;
	private Map<String, List<Map<Integer, String>>> emotionMap;
	/**
	 * Group whose cells are currently built; each list entry is a single-entry map of drawable id
	 * to pattern.
	 */
	private List<Map<Integer, String>> subEmotionMap;
	/**
	 * -1 means setVisibility has never been called.
	 */
	private int visible = -1;

	public EmotionSelector(Context context) {
		this(context, null);
	}

	public EmotionSelector(Context context, AttributeSet attrs) {
		super(context, attrs);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		View v = LayoutInflater.from(context).inflate(R.layout.selector_emotion, null, false);
		container = (RelativeLayout) v.findViewById(R.id.container);
		indicator = (ViewPagerIndicator) v.findViewById(R.id.indicator);
		switcher = (LinearLayout) v.findViewById(R.id.emotion_switch);
		addView(v, params);

		// Gives every tab an equal weight in the switcher.
		params.weight = 1;
		emotionMap = EmotionGenerator.getInstance(context).getEmotionMap();
		Iterator<String> keys = emotionMap.keySet().iterator();
		String key;
		TextView tv;
		int switcherPadding = context.getResources().getDimensionPixelOffset(R.dimen.emotion_selector_switcher_padding);
		while (keys.hasNext()) {
			key = keys.next();
			tv = new TextView(context);
			tv.setText(key);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, switcherPadding, 0, switcherPadding);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					subEmotionMap = emotionMap.get(((TextView) v).getText());
					requireLayout = true;
					requestLayout();
				}
			});
			switcher.addView(tv, params);

			// The first key the HashMap iterator yields becomes the initial group, so the starting
			// group need not follow the array order.
			if (subEmotionMap == null) {
				subEmotionMap = emotionMap.get(key);
			}
		}
		requireLayout = true;
	}

	public void setOnEmotionEventListener(OnEmotionEventListener onEmotionEventListener) {
		this.onEmotionEventListener = onEmotionEventListener;
	}

	public OnEmotionEventListener getOnEmotionEventListener() {
		return onEmotionEventListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The grid is rebuilt only when flagged, not on every measure pass.
		if (requireLayout) {
			if (container != null) {
				container.removeAllViewsInLayout();
				// Uses the container's height measured by super.onMeasure, e.g. a width of 720 and
				// a height of 270 give 90x90 cells.
				height = container.getMeasuredHeight();
				int blockWidth = width / COLUMNS;
				int blockHeight = height / ROWS;
				if (subEmotionMap.size() > 0) {
					ImageView child;
					int emotionPadding = getContext().getResources().getDimensionPixelOffset(R.dimen.emotion_selector_emotion_padding);
					RelativeLayout.LayoutParams params;
					for (int i = 0; i < subEmotionMap.size(); i++) {
						// Takes the drawable id from the entry's only key.
						final int key = subEmotionMap.get(i).keySet().iterator().next();
						child = new ImageView(getContext());
						// Ids start at 1 so that the placement rules below can refer to earlier
						// cells by id.
						child.setId(i + 1);
						child.setImageResource(key);
						child.setBackgroundResource(R.drawable.selector_settings);
						child.setPadding(emotionPadding, emotionPadding, emotionPadding, emotionPadding);
						final int index = i;
						child.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								PLog.d("key", subEmotionMap.get(index).get(key));
								if (onEmotionEventListener != null) {
									String pattern = subEmotionMap.get(index).get(key);
									onEmotionEventListener.onEmotionSelected(pattern, key);
									if (onEmotionEventListener.getEditText() != null) {
										EditText editText = onEmotionEventListener.getEditText();
										// The cast applies before doubling, so a text size of 16.7
										// gives 32-pixel square bounds.
										int size = (int) editText.getPaint().getTextSize() * 2;
										Drawable drawable = getContext().getResources().getDrawable(key);
										drawable.setBounds(0, 0, size, size);
										SpannableString ss = new SpannableString(pattern);
										ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, pattern.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										// Replaces the selected text, or inserts at the cursor
										// when nothing is selected.
										editText.getText().replace(editText.getSelectionStart(), editText.getSelectionEnd(), ss);
									}
								}
							}
						});
						params = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
						// Grid placement: right of the previous cell, below the cell one row up
						if (i % COLUMNS != 0)
							params.addRule(RelativeLayout.RIGHT_OF, i + 1 - 1);
						if (i > COLUMNS - 1)
							params.addRule(RelativeLayout.BELOW, i + 1 - COLUMNS);
						container.addView(child, params);
					}
				}
			}
			// A zero height means the container has not been measured yet, so the flag stays set
			// and the next pass retries.
			if (height != 0)
				requireLayout = false;
		}
	}

	@Override
	public int getVisibility() {
		// Reports the requested value even while the out animation has not yet applied it.
		return visible == -1 ? super.getVisibility() : visible;
	}

	@Override
	public void setVisibility(final int visibility) {
		visible = visibility;
		if (visibility == VISIBLE) {
			super.setVisibility(visibility);
			Animation initAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.emotion_selector_in);
			this.startAnimation(initAnimation);
		} else if (getAnimation() == null || (getAnimation() != null && !getAnimation().isInitialized())) {
			// Nothing happens if the view already has the requested visibility.
			if (visibility != super.getVisibility()) {
				Animation destroyAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.emotion_selector_out);
				destroyAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						EmotionSelector.super.setVisibility(visibility);
					}
				});
				this.startAnimation(destroyAnimation);
			}
		} else {
			// Otherwise the attached animation is dropped and the view hides immediately.
			setAnimation(null);
			super.setVisibility(visibility);
		}
	}

}
