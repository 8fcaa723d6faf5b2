package com.pz.xingfutao.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zh.dayifu.R;

/**
 * Shows the app's popups (alerts, the title menu, a view sliding over the page) one at a time;
 * dismiss() closes the one showing.
 */
public class PopupWindowDispatcher {

	/** 标题菜单的宽度（dp） */
	private static final int TITLE_MENU_WIDTH = 160;

	private static PopupWindowDispatcher instance;

	/** the activity of the last caller: popups show in its window */
	private Context context;
	private PopupWindow popupWindow;

	private PopupWindowDispatcher() {
	}

	public static PopupWindowDispatcher getInstance(Context context) {
		if (instance == null) {
			instance = new PopupWindowDispatcher();
		}
		instance.context = context;
		return instance;
	}

	/**
	 * An alert at the bottom with two buttons; a touch beside it closes it.
	 */
	public PopupWindow popupAlert(View parent, AlertListener positive, AlertListener negative) {
		return popupAlert(parent, positive, negative, null);
	}

	/**
	 * An alert at the bottom with a description and two buttons; a touch beside it closes it.
	 */
	public PopupWindow popupAlert(View parent, AlertListener positive, AlertListener negative, String desc) {
		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_alert, null, false);
		TextView descView = (TextView) view.findViewById(R.id.desc);
		if (desc != null) {
			descView.setText(desc);
		} else {
			descView.setVisibility(View.GONE);
		}
		bindButton(view, R.id.confirm, positive);
		bindButton(view, R.id.cancel, negative);
		view.setOnClickListener(dismissListener);
		return show(view, parent, R.style.PopupWindowSlideFade);
	}

	/**
	 * A centered alert that only its buttons close: texts[0] is the question, texts[1] (if any)
	 * an explanation under it.
	 */
	public PopupWindow popupInterceptAlert(View parent, AlertListener positive, AlertListener negative, String... texts) {
		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_intercept_alert, null, false);
		TextView primary = (TextView) view.findViewById(R.id.desc_primary);
		TextView extra = (TextView) view.findViewById(R.id.extra_desc);
		if (texts.length > 0) {
			primary.setText(texts[0]);
		} else {
			primary.setVisibility(View.GONE);
		}
		if (texts.length > 1) {
			extra.setText(texts[1]);
		} else {
			extra.setVisibility(View.GONE);
		}
		bindButton(view, R.id.confirm, positive);
		bindButton(view, R.id.cancel, negative);
		return show(view, parent, R.style.PopupWindowFade);
	}

	/**
	 * A menu under anchor, right-aligned with it, offset dp below; a click on row i calls
	 * listener.onClick(i).
	 */
	public PopupWindow popupTitle(View anchor, final TitleClickListener listener, int offset) {
		dismiss();
		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_title, null, false);
		ListView list = (ListView) view.findViewById(R.id.list);
		list.setAdapter(new TitleAdapter(listener));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				listener.onClick(position);
			}
		});
		float density = context.getResources().getDisplayMetrics().density;
		int width = (int) (TITLE_MENU_WIDTH * density);
		popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopupWindowFade);
		popupWindow.showAsDropDown(anchor, anchor.getWidth() - width, (int) (offset * density));
		return popupWindow;
	}

	/**
	 * Shows view at gravity over a full-screen backgroundColor cover; with cancelable a touch on
	 * the cover closes it. parent null means the activity's window.
	 */
	public PopupWindow popupView(View view, View parent, int gravity, boolean cancelable, int backgroundColor, int x, int y) {
		dismiss();
		FrameLayout cover = new FrameLayout(context);
		cover.setBackgroundColor(backgroundColor);
		cover.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
		// touches on the view itself must not reach the cover
		view.setClickable(true);
		if (cancelable) {
			cover.setOnClickListener(dismissListener);
		}
		if (parent == null) {
			parent = ((Activity) context).getWindow().getDecorView();
		}
		popupWindow = new PopupWindow(cover, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
				? R.style.PopupWindowSlideFade : R.style.PopupWindowFade);
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
		return popupWindow;
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		popupWindow = null;
	}

	private PopupWindow show(View view, View parent, int animationStyle) {
		dismiss();
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(animationStyle);
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
		return popupWindow;
	}

	private void bindButton(View view, int id, AlertListener listener) {
		TextView button = (TextView) view.findViewById(id);
		button.setText(listener.getText());
		button.setOnClickListener(listener);
	}

	private final View.OnClickListener dismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	private class TitleAdapter extends BaseAdapter {
		private final TitleClickListener listener;

		TitleAdapter(TitleClickListener listener) {
			this.listener = listener;
		}

		@Override
		public int getCount() {
			return listener.getTitles().length;
		}

		@Override
		public Object getItem(int position) {
			return listener.getTitles()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_popup_title, parent, false);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			if (listener.getIcons() != null && position < listener.getIcons().length) {
				icon.setImageResource(listener.getIcons()[position]);
				icon.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.GONE);
			}
			title.setText(listener.getTitles()[position]);
			return convertView;
		}
	}
}
