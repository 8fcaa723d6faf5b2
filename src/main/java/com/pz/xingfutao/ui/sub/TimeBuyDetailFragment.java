/*
 * Shows a list of timed-sale items fetched by a POST request. Setup and a pull-down header refresh
 * send the same request, and their listeners refill the shared buys list in place before telling
 * the adapter to redraw. The footer refresh does nothing.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.adapter.TimeBuyItemDetailAdapter;
import com.pz.xingfutao.api.TimeBuyApi;
import com.pz.xingfutao.entities.TimeBuyItemDetailEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.RefreshableListViewFragment;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.List;

/**
* 描述:限时抢购的详情页
*/
public class TimeBuyDetailFragment extends RefreshableListViewFragment {
	List<TimeBuyItemDetailEntity> buys;
	TimeBuyItemDetailAdapter adapter;
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is created before the adapter because the adapter is handed this same object,
		// and both listeners later change it in place rather than replacing it.
		buys=new ArrayList<TimeBuyItemDetailEntity>();
		this.setMode(3);
		adapter=new TimeBuyItemDetailAdapter(getActivity(), buys);
		list.setAdapter(adapter);
		getLeftButton().setImageResource(R.drawable.selector_title_button_back);
		getLeftButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The left title button closes this detail page instead of opening anything.
				dismiss();
			}
		});
		getTitleView().setText("\u9650\u65f6\u62a2\u8d2d");
		NetworkHandler.getInstance(getActivity()).addToStringQueue(Request.Method.POST, TimeBuyApi.getListBuyUrl(),
				this,new Response.Listener<String>() {
					public void onResponse(String response) {
						Log.d("testjson", response);
						List<TimeBuyItemDetailEntity> newBuys=TimeBuyApi.parseItemList(response);
						// Clearing and refilling keeps the list object the adapter holds;
						// assigning a new list here would leave the adapter showing the old items.
						buys.clear();
						buys.addAll(newBuys);
						//测试倒计时
						for (int i=0;i<newBuys.size();i++){
							buys.get(i).getCountdown();
							Log.d("countdown", buys.get(i).toString());
						}
						adapter.setSetTime(true);
						// This is needed because the adapter reads the shared list, which changed
						// without its knowledge.
						adapter.notifyDataSetChanged();
						setStatus(4);
					}
				});
	}
	@Override
	protected void onHeaderRefresh() {
		NetworkHandler.getInstance(getActivity()).addToStringQueue(Request.Method.POST, TimeBuyApi.getListBuyUrl(),
				this,new Response.Listener<String>() {
					public void onResponse(String response) {
						Log.d("testjson", response);
						List<TimeBuyItemDetailEntity> newBuys=TimeBuyApi.parseItemList(response);
						// Same refill as the first load, so a refresh replaces every item rather
						// than appending duplicates.
						buys.clear();
						buys.addAll(newBuys);
						adapter.setSetTime(true);
						adapter.notifyDataSetChanged();
						setStatus(4);
					}
				});
		onHeaderRefreshComplete();
	}
	@Override
	protected void onFooterRefresh() {
		
	}

}
