package com.pz.xingfutao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewUtil {

	// Emoji text patterns as EmotionGenerator makes them, e.g. "{:2_07:}" for drawable emo_2_07
	private static final Pattern EMOTION_PATTERN = Pattern.compile("\\{:(\\d+_\\d+):\\}");

	/**
	 * One queue is shared by all calls. It is made on the first image request and never released.
	 */
	private static RequestQueue imageQueue;

	/**
	 * Text to post from what the user typed. The emoji in an input box are their pattern text under
	 * an image, so the plain text already carries the patterns, which formatContent turns back into
	 * images; the text is sent as it is.
	 */
	public static String formPatternLessEmoText(String text) {
		return text;
	}

	/**
	 * Shows HTML content in tv: the markup rendered, emoji patterns as their images and each
	 * <img> loaded from its url and fitted to the text width. The loaded bitmaps are kept, in
	 * loading order, as a List<Bitmap> in tv's tag (the first one serves as a share thumbnail).
	 * Call it once the view has been measured, so the width is known.
	 */
	public static void formatContent(final Context context, String content, final TextView tv) {
		final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		// The tag is set first. A later call on the same view replaces it, and image responses
		// compare against it to drop images meant for older content.
		tv.setTag(bitmaps);
		// For example, a measured width of 720 with 16 px padding on each side gives 688. An
		// unmeasured view (width 0) falls back to the full screen width.
		int width = tv.getMeasuredWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
		if (width <= 0) {
			width = SystemMeasurementUtil.getScreenWidth(context);
		}
		final int maxWidth = width;

		Spanned html = Html.fromHtml(content, new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				final UrlDrawable urlDrawable = new UrlDrawable();
				// Max width maxWidth and height 0 let Volley scale wide images down to the text
				// width, keeping the aspect ratio. RGB_565 uses half the memory of ARGB_8888 but
				// drops transparency.
				getImageQueue(context).add(new ImageRequest(source, new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap bitmap) {
						// The view may show other content by now
						if (tv.getTag() != bitmaps) {
							return;
						}
						bitmaps.add(bitmap);
						urlDrawable.setDrawable(new BitmapDrawable(context.getResources(), bitmap), bitmap.getWidth(), bitmap.getHeight());
						// Setting the same text again lays it out with the image's size
						tv.setText(tv.getText());
					}
				}, maxWidth, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed image stays at zero size and is not retried.
						PLog.d("formatContent", "image failed: " + error);
					}
				}));
				// Returned before it loads, with empty bounds, so the image takes no space until
				// its bitmap arrives.
				return urlDrawable;
			}
		}, null);

		// Emoji are matched in the rendered text, so patterns inside tags or attributes are not
		// turned into images.
		SpannableStringBuilder ssb = new SpannableStringBuilder(html);
		// Emoji are drawn at twice the text size, as in the emoji input
		int size = (int) tv.getTextSize() * 2;
		Matcher matcher = EMOTION_PATTERN.matcher(ssb);
		while (matcher.find()) {
			int id = context.getResources().getIdentifier(context.getPackageName() + ":drawable/emo_" + matcher.group(1), null, null);
			// An unknown emoji name yields id 0, and its pattern stays as plain text.
			if (id != 0) {
				Drawable drawable = context.getResources().getDrawable(id);
				drawable.setBounds(0, 0, size, size);
				ssb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		tv.setText(ssb);
	}

	/**
	 * Synchronized so that two first calls cannot make two queues.
	 */
	private static synchronized RequestQueue getImageQueue(Context context) {
		if (imageQueue == null) {
			// The application context keeps the shared queue from holding on to an activity.
			imageQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return imageQueue;
	}

	/**
	 * Stands in for an <img> until its bitmap has loaded; takes the bitmap's size then.
	 */
	private static class UrlDrawable extends Drawable {

		private Drawable drawable;

		public void setDrawable(Drawable drawable, int width, int height) {
			this.drawable = drawable;
			drawable.setBounds(0, 0, width, height);
			// The span lays out by this drawable's own bounds, so these must be set too, not just
			// the inner drawable's.
			setBounds(0, 0, width, height);
		}

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
