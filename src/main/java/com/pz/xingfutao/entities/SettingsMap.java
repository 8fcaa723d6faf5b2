/*
 * Describes one settings row built in code rather than parsed, since no field has a Gson
 * annotation. A row is made in one chain, e.g. new
 * SettingsMap().setType(1).setTitle(t).setPosition(0).
 */
package com.pz.xingfutao.entities;

/**
 * 设置页的一行。type：1 普通行，3 分隔，4 退出登录；position 为行的编号，分隔行为 -1。
 * 各 set 方法返回自身，便于连写。
 */
public class SettingsMap {
	/**
	 * Left unset it is 0, which is none of the listed row types.
	 */
	private int type;
	private String title;
	private String extra;//右侧的附加文字
	private int position;

	public int getType() {
		return type;
	}

	public SettingsMap setType(int type) {
		this.type = type;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public SettingsMap setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getExtra() {
		return extra;
	}

	public SettingsMap setExtra(String extra) {
		this.extra = extra;
		return this;
	}

	public int getPosition() {
		return position;
	}

	public SettingsMap setPosition(int position) {
		this.position = position;
		return this;
	}
}
