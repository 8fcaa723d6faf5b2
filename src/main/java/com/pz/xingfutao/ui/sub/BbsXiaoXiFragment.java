/*
 * Lists the user's messages, fetched once on creation by user id, with an edit/done button. The
 * button label holds the state: while it reads "编辑" the adapter is built with true, and while
 * editing it is built with false. Pull-to-refresh is turned off, so the list reloads only when the
 * fragment is created again.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.adapter.XiaoXiAdapter;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.XiaoXiEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.RefreshableListViewFragment;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.List;

public class BbsXiaoXiFragment extends RefreshableListViewFragment {
	private XiaoXiAdapter adapter;
	private List<XiaoXiEntity> xiaoXiEntities;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setMode(0x00000023);
		getLeftButton().setImageResource(R.drawable.zuo1);
		getRightTextButton().setText("编辑");
		getTitleView().setText("消息");
		getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Each tap rebuilds the adapter over the same list with the opposite flag and changes the
		// label to match.
		getRightTextButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getRightTextButton().getText().toString().trim()
						.equals("编辑")) {
					adapter = new XiaoXiAdapter(getActivity(), xiaoXiEntities,
							false);
					list.setAdapter(adapter);
					getRightTextButton().setText("完成");
				} else {
					adapter = new XiaoXiAdapter(getActivity(), xiaoXiEntities,
							true);
					list.setAdapter(adapter);
					getRightTextButton().setText("编辑");
				}
			}
		});
		// Starts with an empty list so that a tap on the button before the response arrives still
		// passes a list to the adapter.
		xiaoXiEntities = new ArrayList<XiaoXiEntity>();
		getData();
	}

	private void getData() {
		String url = BbsApi.get_xiaoxi_url(String.valueOf(XFSharedPreference
				.getInstance(getActivity()).getUserId()));
		NetworkHandler networkHandler = NetworkHandler
				.getInstance(getActivity());
		networkHandler.stringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						xiaoXiEntities = BbsApi.get_xiaoxi(response);
						adapter = new XiaoXiAdapter(getActivity(),
								xiaoXiEntities, getRightTextButton().getText().toString().trim().equals("编辑"));
						list.setAdapter(adapter);
						onHeaderRefreshComplete();
						setStatus(4);
					}

				}, BbsXiaoXiFragment.this);
	}

	@Override
	protected void onHeaderRefresh() {
	}

	@Override
	protected void onFooterRefresh() {

	}

	/**
	 * The header cannot be pulled, so onHeaderRefresh is never needed and stays empty.
	 */
	@Override
	protected boolean headerPullable() {
		return false;
	}
}
