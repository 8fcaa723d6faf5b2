/*
 * Fetches a list of HealthLeftEntity items with one GET request and shows them through
 * BaikeLeftAdapter in the refreshable list. The title bar is hidden and pull-to-refresh is
 * disabled. Both refresh callbacks are empty, so data loads only once, from onActivityCreated. The
 * fragment itself is passed to the network call as the second listener.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.adapter.BaikeLeftAdapter;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.entities.HealthLeftEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.RefreshableListViewFragment;
import com.zh.dayifu.R;

import java.util.List;

public class BaikeLeftFragment extends RefreshableListViewFragment {

	private List<HealthLeftEntity> leftEntities;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		hideTitleBar();
		getData();
		list.setDividerHeight(1);
		list.setSelector(getActivity().getResources().getDrawable(R.drawable.selector_global_adapterview));
		list.setBackgroundColor(0xff4040);
		// The status is set here before any response arrives and set again when the data comes in.
		onHeaderRefreshComplete();
		setStatus(4);
	}

	@Override
	protected void onHeaderRefresh() {

	}

	@Override
	protected void onFooterRefresh() {

	}

	@Override
	protected boolean headerPullable() {
		return false;
	}

	public void getData() {
		String url = BbsApi.get_baike_list_left();
		NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			public void onResponse(String response) {
				// The response string is parsed into entities, and a new adapter replaces the
				// list's contents.
				leftEntities = BbsApi.get_health_left(response);
				onHeaderRefreshComplete();
				setStatus(4);
				BaikeLeftAdapter adapter = new BaikeLeftAdapter(getActivity(), leftEntities);
				list.setAdapter(adapter);
			}
		}, BaikeLeftFragment.this);
	}
}
