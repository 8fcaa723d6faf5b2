/*
 * Renders the settings list from SettingsMap entries, whose type picks one of three layouts: a
 * divider, the logout button, or a titled row with an optional extra text. Any type other than 3
 * or 4 is drawn as a titled row. getItemViewType maps the kinds to 0, 1 and 2 so they fit
 * getViewTypeCount. isEnabled and areAllItemsEnabled together keep dividers from taking clicks.
 */
package com.pz.xingfutao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pz.xingfutao.entities.SettingsMap;
import com.zh.dayifu.R;

import java.util.List;

/**
 * Rows of the settings page by SettingsMap type: 1 a row with an arrow and an optional extra text
 * on the right, 3 a separator, 4 the logout button.
 */
public class SettingsAdapter extends BaseAdapter {

	private static final int TYPE_ROW = 1;
	private static final int TYPE_DIVIDER = 3;
	private static final int TYPE_LOGOUT = 4;

	private Context context;
	private List<SettingsMap> datas;

	public SettingsAdapter(Context context, List<SettingsMap> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public SettingsMap getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// The SettingsMap types 3 and 4 are not valid view types for a count of 3, so they are
		// remapped, e.g. type 4 becomes view type 2; every other type is 0.
		switch (getItem(position).getType()) {
		case TYPE_DIVIDER:
			return 1;
		case TYPE_LOGOUT:
			return 2;
		default:
			return 0;
		}
	}

	/**
	 * Separators take no clicks.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getItem(position).getType() != TYPE_DIVIDER;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False makes ListView ask isEnabled for each row, which is how dividers are skipped.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SettingsMap map = getItem(position);
		LayoutInflater inflater = LayoutInflater.from(context);
		switch (map.getType()) {
		case TYPE_DIVIDER:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_listview_settings_div, parent, false);
			}
			break;
		case TYPE_LOGOUT:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_listview_settings_exit, parent, false);
			}
			((TextView) convertView.findViewById(R.id.title)).setText(map.getTitle());
			break;
		case TYPE_ROW:
		default:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_listview_settings_arrow_with_extra, parent, false);
			}
			((TextView) convertView.findViewById(R.id.title)).setText(map.getTitle());
			TextView extra = (TextView) convertView.findViewById(R.id.extra);
			// Null or empty extra hides the view; the visible state is set again explicitly
			// because a recycled row may have been hidden.
			if (TextUtils.isEmpty(map.getExtra())) {
				extra.setVisibility(View.GONE);
			} else {
				extra.setVisibility(View.VISIBLE);
				extra.setText(map.getExtra());
			}
			break;
		}
		return convertView;
	}
}
