/*
 * Left column of tags for the baike screen; each row shows a tag's icon and name, and the selected
 * tag gets a white background. Clicking a row marks that tag as the only selected one, redraws the
 * list and calls getData. getData fetches the tag's items through BbsApi and sends them as a
 * Serializable extra "test" in a broadcast with action "TEST_RIGHT", for a receiver elsewhere to
 * show. The adapter changes the selected flags directly on the caller's list objects.
 */
package com.pz.xingfutao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.entities.BaiKeItemEntity;
import com.pz.xingfutao.entities.HealthEntity;
import com.pz.xingfutao.entities.HealthLeftEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.utils.FragmentUtil;
import com.zh.dayifu.R;

import java.io.Serializable;
import java.util.List;

/**
 * 	baike 列表
 */

public class BaikeLeftAdapter extends BaseAdapter {
	
	/**
	 * Left-hand tag list; at most one entry is meant to have its selected flag set, which marks the
	 * selected tag.
	 */
	private List<HealthLeftEntity> list;
	private Context context;
	private Intent intent;
	/**
	 * Holds the items from the most recent getData response, which are the ones put in the
	 * broadcast.
	 */
	private List<BaiKeItemEntity> baiKeItemEntities;
	private HealthEntity healthEntity;
	

	public BaikeLeftAdapter(Context context,
			List<HealthLeftEntity> list) {
		this.context = context;
		this.list = list;
		
	}

	@Override
	public int getCount() {
		return list.size();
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
		return 1;
	}
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HealthLeftHolder holder;
		LayoutInflater inflater = LayoutInflater.from(context);
		switch (getItemViewType(position)) {
		case 0:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.health_left, null,false);
				holder = new HealthLeftHolder();
				holder.health_ico = (ImageView) convertView.findViewById(R.id.health_ico);
				holder.health_title = (TextView) convertView.findViewById(R.id.health_title);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.health);
				convertView.setTag(holder);
			}
			holder = (HealthLeftHolder) convertView.getTag();
			FragmentUtil.setImage(holder.health_ico, list.get(position).getTag_image());
			holder.health_title.setText(list.get(position).getTag_name());
			// The listener is set again on every bind because rows are recycled and must act on
			// the position they now show.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The clicked tag is set first and all other tags are cleared, so afterwards
					// exactly one tag is selected.
					list.get(position).setSelected(true);
					for (int i = 0; i < list.size(); i++) {
						if(i != position){
							list.get(i).setSelected(false);
						}
					}
					// Redraws before the request, so the highlight moves at once and does not wait
					// for the network.
					notifyDataSetChanged();
					getData(list.get(position).getTag_id());
				}
			});
			for (int i = 0; i < list.size(); i++) {
				// Both branches set a background, because a recycled row would otherwise keep the
				// colour of the tag it showed before.
				if(list.get(position).isSelected()){
					holder.layout.setBackgroundColor(Color.WHITE);
				}else{
					holder.layout.setBackgroundResource(R.drawable.list_bord1);
				}
			}
			break;

		default:
			break;
		}
		return convertView;
	}

	/**
	 * 获取之界面数据
	 * @param tag_id 
	 */
	public void getData(String tag_id){
		String url = BbsApi.get_baike_list_right(tag_id);
		NetworkHandler.getInstance(context).stringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The parsed list is later cast to Serializable for the Bundle, so the list BbsApi
				// returns must be of a serializable class.
				baiKeItemEntities = BbsApi.get_baike_right(response);
				intent = new Intent();
				// Action and extra key "test" are what a receiver must match to get the items.
				intent.setAction("TEST_RIGHT");
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("test",  (Serializable) baiKeItemEntities);
				intent.putExtras(mBundle);
				context.sendBroadcast(intent);
				
			}
		}, null);
	}
	public class HealthLeftHolder {
		ImageView health_ico;
		TextView health_title;
		LinearLayout layout;
	}
}
