package com.pz.xingfutao.view;

/**
 * The rows of a PopupWindowDispatcher title menu (icon and title each) and what a click on row
 * position does.
 */
public abstract class TitleClickListener {

	private int[] icons;
	private String[] titles;

	public TitleClickListener(int[] icons, String[] titles) {
		this.icons = icons;
		this.titles = titles;
	}

	public int[] getIcons() {
		return icons;
	}

	public String[] getTitles() {
		return titles;
	}

	public abstract void onClick(int position);
}
