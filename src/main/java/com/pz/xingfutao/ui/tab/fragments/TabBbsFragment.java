/*
 * Shows the square tab as a pull-to-refresh list of forum content fetched for the stored user id.
 * getdata_json sends a GET request, parses the reply into one TabBbsEntity, ends the header
 * refresh and binds a new Tab_BbsAdapter. A pull on the header, onResume and onActivityCreated all
 * go through getdata_json. The title button opens the login screen or the posting screen,
 * depending on the stored user id. Scrolling to the last row reveals a button that jumps back to
 * the top.
 */
package com.pz.xingfutao.ui.tab.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.adapter.Tab_BbsAdapter;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.BbsEntity;
import com.pz.xingfutao.entities.TabBbsEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.RefreshableListViewFragment;
import com.pz.xingfutao.ui.sub.BbsToPostFragment;
import com.pz.xingfutao.ui.sub.LoginFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.zh.dayifu.R;

import java.util.List;

public class TabBbsFragment extends RefreshableListViewFragment {
	Tab_BbsAdapter adapter;
	TabBbsEntity tabBbsEntity;
	List<BbsEntity> list_all;
	List<BbsEntity> xiu_list;
	List<BbsEntity> zhang_list;
	List<BbsEntity> yue_list;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setMode(773);
		getShang().setVisibility(View.GONE);
		getRightButton().setImageResource(R.drawable.btn_fatie);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checks only when scrolling stops. For example, with 20 rows and row 19 visible,
				// the top button is shown; stopping higher up hides it.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						//当滑动到底部的时候
						getShang().setVisibility(View.VISIBLE);
						// Tapping it selects row 0 and hides the button, which stays hidden until
						// the bottom is reached again.
						getShang().setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								list.setSelection(0);
								getShang().setVisibility(View.GONE);
							}
						});
					} else {
						getShang().setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A stored user id of 0 is routed to LoginFragment; any other id goes to
				// BbsToPostFragment.
				if (XFSharedPreference.getInstance(getActivity()).getUserId() == 0) {
					((TabActivity) getActivity()).getLastFragment().startFragmentWithBackEnabled(new LoginFragment(), "", getActivity());
				} else {
					((TabActivity) getActivity()).getLastFragment().startFragmentWithBackEnabled(new BbsToPostFragment(), "", getActivity());
				}
			}
		});

		// The id is read from the application-wide preferences, so a login made elsewhere applies
		// on the next reload.
		getdata_json(XFSharedPreference.getInstance(XFApplication.getInstance()).getUserId());
		list.setDividerHeight(1);
		list.setSelector(getActivity().getResources().getDrawable(R.drawable.selector_global_adapterview));
		list.setBackgroundColor(0xff4040);
		getTitleView().setText("广场");
	}

	public void getdata_json(int id) {
		NetworkHandler.getInstance(getActivity()).stringRequest(
				Method.GET,
				BbsApi.get_bbs_index(id),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						tabBbsEntity = BbsApi.getBbsInfo(response);

						// Ends the refresh state on every successful reply, whether the load came
						// from a pull or from onResume.
						onHeaderRefreshComplete();
						setStatus(4);
						adapter = new Tab_BbsAdapter(getActivity(),
								tabBbsEntity);
						// Each reply replaces the whole adapter; rows are not appended.
						list.setAdapter(adapter);
					}
				}, this);

	}

	@Override
	protected void onHeaderRefresh() {
		getdata_json(XFSharedPreference.getInstance(XFApplication.getInstance()).getUserId());
	}

	@Override
	protected void onFooterRefresh() {
	}

	@Override
	public void onResume() {
		super.onResume();
		onHeaderRefresh();
		getdata_json(XFSharedPreference.getInstance(XFApplication.getInstance()).getUserId());
	}
}
