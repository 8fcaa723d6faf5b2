/*
 * Shows a sectioned list as flat rows: each section is a title row followed by one row per item,
 * with index giving the section order and map giving each section's items. getItemViewType does
 * more than return a type: it walks the sections to find the one holding a position and stores
 * that section and its title position in fields. getView calls getItemViewType first and then
 * reads those fields to pick the title text or the item.
 */
package com.pz.xingfutao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pz.xingfutao.entities.BaiKeEntity;
import com.pz.xingfutao.entities.BaiKeItemEntity;
import com.zh.dayifu.R;

import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class BaiKeAdapter extends BaseAdapter {
	private Context context;
	private String[] index;
	private Map<String, List<BaiKeItemEntity>> map;
	private int rowCount;
	
	private int section = 0;
	/** position of the title row of that section */
	private int first = 0;
	public BaiKeAdapter(Context context, BaiKeEntity entity) {
		
		this.context = context;
		index = entity.getIndex();
		map = entity.getMap();
		
		// Computed once here, so later changes to the map are not counted. Sections of 3 and 2
		// items give 2 titles + 5 items = 7 rows.
		rowCount = getCountSum();
	}

	public int getCountSum(){
		int itemCount = 0;
		for (int i = 0; i < index.length; i++) {
			// Every key in index must have a list in map for the sizes to add up.
			itemCount = itemCount + map.get(index[i]).size();
		}
		rowCount = index.length + itemCount;
		return rowCount;
	}
	
	@Override
	public int getCount() {
		
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		
		return 2;
	}
	
	/**
	 * Type 0 is a title row and type 1 is a content row. It also sets the section counter (and
	 * first, the position of its title row) to the section the position falls in, whatever order
	 * positions are requested in.
	 */
	@Override
	public int getItemViewType(int position) {
		section = 0;
		first = 0;
		// Trace with sections of 3 and 2 items, position 5: 5 > 0+3, so first becomes 4 and
		// section becomes 1; 5 > 4+2 is false, so the loop stops; 5 ≠ 4, so it is a content row.
		while(position > first + map.get(index[section]).size()){
			first = first + map.get(index[section]).size() + 1;
			section++;
		}
		if(position == first){
			return 0;
		}
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaikeTitleHolder baikeTitleHolder ;
		BaikeContentHolder baikeContentHolder ;
		LayoutInflater inflater = LayoutInflater.from(context);
		switch (getItemViewType(position)) {
		case 0:
			if(convertView == null){
				convertView = inflater.inflate(R.layout.baike_title, null,false);
				baikeTitleHolder = new BaikeTitleHolder();
				
				baikeTitleHolder.title = (TextView) convertView.findViewById(R.id.baike_right_title);
				convertView.setTag(baikeTitleHolder);
			}
			baikeTitleHolder = (BaikeTitleHolder) convertView.getTag();
			// The title shown comes from the section counter getItemViewType set for this position.
			baikeTitleHolder.title.setText(index[section]);
			break;
		case 1:
			if(convertView == null){
				convertView = inflater.inflate(R.layout.baike_content, null, false);
				baikeContentHolder = new BaikeContentHolder();
				
				baikeContentHolder.content = (TextView) convertView.findViewById(R.id.baike_right_content);
				convertView.setTag(baikeContentHolder);
			}
			baikeContentHolder = (BaikeContentHolder) convertView.getTag();
			// position - first - 1 skips the title row: in the trace above, position 5 gives item
			// 5-4-1 = 0 of section 1.
			baikeContentHolder.content.setText(map.get(index[section]).get(position - first - 1).getTitle());
			break;

		default:
			break;
		}
		
		return convertView;
	}

	public class BaikeTitleHolder{
		TextView title;
		
	}
	
	public class BaikeContentHolder{
		TextView content;
	}
}
