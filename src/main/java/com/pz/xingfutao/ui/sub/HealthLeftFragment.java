/*
 * Shows the left-hand keyword list of the health screen. When the activity is created it hides the
 * title bar and requests the list for the stored user id through BbsApi and NetworkHandler. The
 * response is parsed into leftEntities, and the refresh state is reset both right after the
 * request is sent and when the answer arrives.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.HealthLeftEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.RefreshableListViewFragment;
import com.zh.dayifu.R;

import java.util.List;

/*
 * 生活页面左侧片段
 */
public class HealthLeftFragment extends RefreshableListViewFragment{
	
	/**
	 * Replaced as a whole by each parsed response in getData, and null until the first response
	 * arrives.
	 */
	private List<HealthLeftEntity> leftEntities;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		hideTitleBar();
		// The user id kept in XFSharedPreference is sent as text, and the request runs
		// asynchronously, so the list data arrives after this method has returned.
		getData(String.valueOf(XFSharedPreference.getInstance(getActivity()).getUserId()));
		list.setDividerHeight(1);
		list.setSelector(getActivity().getResources().getDrawable(R.drawable.selector_global_adapterview));
		list.setBackgroundColor(0xFF4040);
		onHeaderRefreshComplete();
		setStatus(4);
	}

	@Override
	protected void onHeaderRefresh() {
		getData(String.valueOf(XFSharedPreference.getInstance(getActivity()).getUserId()));
		onHeaderRefreshComplete();
	}

	@Override
	protected boolean headerPullable() {
		return false;
	}

	@Override
	protected void onFooterRefresh() {
		
	}
	
	/*
	 * 左侧关键字数据
	 */
	public void getData(String user_id){
		String url = BbsApi.get_health_list_left(user_id);
		NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Parsing is left to BbsApi, and the refresh state is reset again here because
				// this callback runs well after onActivityCreated or onHeaderRefresh have
				// finished.
				leftEntities = BbsApi.get_health_left(response);
				onHeaderRefreshComplete();
				setStatus(4);
			}
		}, this);
	}
	
}
