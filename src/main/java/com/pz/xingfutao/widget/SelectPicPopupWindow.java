package com.pz.xingfutao.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zh.dayifu.R;

/**
 * Board picker: 秀私照 (xiusizhao), 涨姿势 (zhangzishi), 约不约 (yuebuyue), each sent to the given
 * listener, which switches on the view id. A touch outside the panel closes it.
 */
public class SelectPicPopupWindow extends PopupWindow {

	private Activity context;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
		view.findViewById(R.id.xiusizhao).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.zhangzishi).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.yuebuyue).setOnClickListener(itemsOnClick);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// focusable with a background: a touch outside pop_layout or the back key dismisses
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(R.style.AnimBottom);
	}

	/**
	 * The callers anchor on R.id.main1, which may not be in the shown layout: the window's root
	 * view is used then.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		if (parent == null) {
			parent = context.getWindow().getDecorView();
		}
		super.showAtLocation(parent, gravity, x, y);
	}
}
