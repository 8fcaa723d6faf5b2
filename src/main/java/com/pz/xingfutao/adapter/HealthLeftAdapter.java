/*
 * Shows the health categories as a left-hand list, each row with a tag icon and a tag name.
 * Tapping a row makes it the only selected row and stores its tag id in TabHealthFragment. It then
 * fetches that tag's health list for the stored user. When the reply arrives, getData parses it
 * and puts a newly built HealthRightAdapter on the right-hand ListView. The selected row is drawn
 * with a white background, and the others use the list_bord1 drawable.
 */
package com.pz.xingfutao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.BaiKeItemEntity;
import com.pz.xingfutao.entities.HealthEntity;
import com.pz.xingfutao.entities.HealthLeftEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.tab.fragments.TabHealthFragment;
import com.pz.xingfutao.utils.FragmentUtil;
import com.zh.dayifu.R;

import java.util.List;

@SuppressLint("InflateParams")
public class HealthLeftAdapter extends BaseAdapter {
	private Context context;
	private List<HealthLeftEntity> list;
	/**
	 * Replaced by a fresh adapter on each reply, so the adapter passed to the constructor stays in
	 * place only until the first tap gets an answer.
	 */
	private HealthRightAdapter adapter;
	private Intent intent;
	private ListView listView;
	private List<BaiKeItemEntity> baiKeItemEntities;
	/**
	 * Not used here except to pass it on to each new HealthRightAdapter.
	 */
	private int fragment_width;
	private HealthEntity healthEntity;
	
	public HealthLeftAdapter(Context context, List<HealthLeftEntity> list,
			ListView listView, HealthRightAdapter adapter,int fragment_width) {
		this.context = context;
		this.list = list;
		this.listView = listView;
		this.adapter = adapter;
		this.fragment_width=fragment_width;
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
		LayoutInflater inflater = LayoutInflater.from(context);
		switch (getItemViewType(position)) {
		case 0:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.health_left, null,
						false);
				HealthLeftHolder healthLeft = new HealthLeftHolder();
				healthLeft.health_ico = (ImageView) convertView
						.findViewById(R.id.health_ico);
				healthLeft.health_title = (TextView) convertView
						.findViewById(R.id.health_title);
				healthLeft.layout = (LinearLayout) convertView
						.findViewById(R.id.health);
				convertView.setTag(healthLeft);
			}
			HealthLeftHolder leftHolder = (HealthLeftHolder) convertView
					.getTag();

			FragmentUtil.setImage(leftHolder.health_ico, list.get(position)
					.getTag_image());

			leftHolder.health_title.setText(list.get(position).getTag_name());

			leftHolder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing every other entry keeps at most one entry selected after any tap.
					list.get(position).setSelected(true);
					for (int i = 0; i < list.size(); i++) {
						if (i != position) {
							list.get(i).setSelected(false);
						}
					}
					// The tag id string must parse as an integer, because Integer.valueOf throws
					// NumberFormatException otherwise.
					TabHealthFragment.setTagId(Integer.valueOf(list.get(position).getTag_id()));
					getData(String.valueOf(XFSharedPreference.getInstance(context).getUserId()),list.get(position).getTag_id());
					// Redraws right away, so the selection background moves before the network
					// reply arrives.
					notifyDataSetChanged();
				}
			});

			// Every pass checks the same row's flag, so the result depends only on whether this
			// position is selected.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(position).isSelected()) {
					leftHolder.layout.setBackgroundColor(Color.WHITE);
				} else {
					leftHolder.layout
							.setBackgroundResource(R.drawable.list_bord1);
				}
			}

			break;
		default:
			break;
		}
		return convertView;
	}

	public class HealthLeftHolder {
		ImageView health_ico;
		TextView health_title;
		LinearLayout layout;
	}

	
	
	/**
	 * Builds the URL from the user and tag ids and sends a GET request. The right-hand list
	 * changes only when a reply arrives.
	 */
	public void getData(String user_id,String tag_id){
		String url=BbsApi.get_health_list(user_id, tag_id);
		NetworkHandler.getInstance(context).stringRequest(Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
			   healthEntity=BbsApi.get_health_right(response);
			   // Builds a new adapter for each reply instead of updating the old one, and also
			   // passes it the left list.
			   adapter=new HealthRightAdapter(context, healthEntity,fragment_width, list);
			   listView.setAdapter(adapter);
			}
		}, null);
	}
}
