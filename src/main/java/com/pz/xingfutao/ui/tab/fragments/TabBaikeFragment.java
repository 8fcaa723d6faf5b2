/*
 * Shows the encyclopedia tab. It fetches the left-hand category list with a GET request, marks the
 * first category as selected and binds the list to BaikeLeftAdapter. The search button in the
 * title bar pushes BbsHuntFragment onto the last fragment of the hosting TabActivity, so the
 * search screen has back navigation.
 */
package com.pz.xingfutao.ui.tab.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.pz.xingfutao.adapter.BaikeLeftAdapter;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.entities.HealthLeftEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.sub.BbsHuntFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.zh.dayifu.R;

import java.util.List;

public class TabBaikeFragment extends BaseTitleFragment {
	/**
	 * 左右list
	 */
	private ListView baike_left, baike_right;

	private BaikeLeftAdapter leftAdapter;

	/**
	 * Rebuilt from each response and handed straight to the adapter, so the adapter shares this
	 * list.
	 */
	private List<HealthLeftEntity> leftEntities;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setStatus(4);
		setContentViewWithMode(R.layout.baike, 5);
		getTitleView().setText("百科");
		baike_left = (ListView) content.findViewById(R.id.baike_left);
		baike_left.setVerticalScrollBarEnabled(false);
		baike_left.setDivider(null);
		getRightButton().setImageResource(R.drawable.selector_title_button_search);
		getRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getTitleView().setClickable(false);
				((TabActivity) getActivity()).getLastFragment().startFragmentWithBackEnabled(
						new BbsHuntFragment(), "", getActivity());
			}
		});
		// The request is only sent here, so the categories load once per onActivityCreated.
		getData();
	}

	public void getData() {
		NetworkHandler.getInstance(getActivity()).stringRequest(
				Method.GET,
				BbsApi.get_baike_list_left(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						leftEntities = BbsApi.get_health_left(response);
						// Leaves exactly one entry selected. For three entries, index 0 becomes
						// true and indexes 1 and 2 become false. An empty list skips the loop, and
						// the adapter gets no rows.
						for (int i = 0; i < leftEntities.size(); i++) {
							if (i == 0) {
								leftEntities.get(i).setSelected(true);
							} else {
								leftEntities.get(i).setSelected(false);
							}
						}
						setStatus(4);
						// A fresh adapter is created on each response, replacing any earlier one.
						leftAdapter = new BaikeLeftAdapter(getActivity(),
								leftEntities);
						baike_left.setAdapter(leftAdapter);
						
					}
				}, this);
	}
}
