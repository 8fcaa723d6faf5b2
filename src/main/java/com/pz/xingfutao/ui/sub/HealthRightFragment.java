/*
 * Shows the right-hand health list, which takes three quarters of the screen width. Loading runs
 * in two steps: getFirstId asks the server for a starting tag id, and on success getData loads
 * that tag's entries into a new HealthRightAdapter. A receiver registered on the activity for
 * TEST_CLICK broadcasts swaps in the HealthEntity carried by the intent and builds a fresh adapter
 * from it. The receiver is registered in onActivityCreated and unregistered in onDestroyView, so
 * those two calls must stay paired.
 */
package com.pz.xingfutao.ui.sub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.adapter.HealthRightAdapter;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.HealthEntity;
import com.pz.xingfutao.entities.HealthLeftEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.RefreshableListViewFragment;
import com.zh.dayifu.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthRightFragment extends RefreshableListViewFragment{
	
	private HealthEntity healthEntity;
	private HealthRightAdapter adapter;
	/**
	 * Width in pixels handed to every adapter built here; it stays 0 until onActivityCreated has
	 * measured the screen.
	 */
	private int fragment_width = 0;
	private MyBroadcastReceiver receiver;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//获取右侧的宽度（屏幕宽度的 3/4）
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Integer division runs first, so a 1080 pixel screen gives 270 * 3 = 810, while 1079
		// gives 269 * 3 = 807.
		this.fragment_width = screenWidth / 4 * 3;
		
		hideTitleBar();
		//动态注册广播
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("TEST_CLICK");
		// The receiver is registered against the activity rather than the fragment, so it must be
		// removed in onDestroyView or it would keep updating a list whose view is gone.
		getActivity().registerReceiver(receiver, filter);
		
		// Starts the chained load, because the list request needs the tag id returned by this
		// call.
		getFirstId();
		
		list.setDividerHeight(1);
		list.setSelector(getActivity().getResources().getDrawable(R.drawable.selector_global_adapterview));
		list.setBackgroundColor(0xFF4040);
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	protected void onHeaderRefresh() {
		
	}

	@Override
	protected void onFooterRefresh() {
		
	}
	
	public void getFirstId(){
		String url = BbsApi.get_health_firstId();
		NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A response without error_code is ignored, leaving the list without an
					// adapter.
					if(!jsonObject.has("error_code")){
						return;
					}
					String error = jsonObject.optString("error_code", "");
					// Only the code 0x000 leads to a list request, and rtn_info then carries the
					// tag id, falling back to an empty string when it is absent.
					if(error.equals("0x000")){
						String tag_id = jsonObject.optString("rtn_info", "");
						getData(String.valueOf(XFSharedPreference.getInstance(getActivity()).getUserId()), tag_id);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, this);
	}
	
	/**
	 * 右侧数据显示
	 */
	public void getData(String user_id, String tag_id){
		String url = BbsApi.get_health_list(user_id, tag_id);
		NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				healthEntity = BbsApi.get_health_right(response);
				// Each response builds a new adapter, with an empty left-entity list, instead of
				// updating the previous one.
				adapter = new HealthRightAdapter(getActivity(), healthEntity, fragment_width, new ArrayList<HealthLeftEntity>());
				list.setAdapter(adapter);
				onHeaderRefreshComplete();
				setStatus(4);
			}
		}, this);
	}
	
	//自定义一个广播接收者,接收自定义广播
	public class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra named test must hold a HealthEntity, or the cast throws here.
			if(intent.getAction().equals("TEST_CLICK")){
				healthEntity = (HealthEntity) intent.getSerializableExtra("test");
				adapter = new HealthRightAdapter(getActivity(), healthEntity, fragment_width, new ArrayList<HealthLeftEntity>());
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	
}
