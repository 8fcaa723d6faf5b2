package com.pz.xingfutao.view;

import android.view.View;

/**
 * A button of a PopupWindowDispatcher alert: its label and what a click does.
 */
public abstract class AlertListener implements View.OnClickListener {

	private String text;

	public AlertListener(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public abstract void onClick(View v);
}
