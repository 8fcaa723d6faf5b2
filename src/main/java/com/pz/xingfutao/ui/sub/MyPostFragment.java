/*
 * Shows the user's forum posts, with paging by scrolling to the bottom. Each getData call asks for
 * rows start_index to end_index and replaces the whole shown list with the response, so a larger
 * page reloads every earlier row too. Alongside it, getLoading asks for the ten rows after
 * end_index. From whether any come back, it tells the adapter whether everything is loaded. The
 * fields page, loading and isFirstLoad are shared by the scroll listener and both response
 * callbacks.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.pz.xingfutao.adapter.PostListAdapter;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.BbsEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.api.RequireLogin;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的贴子
 */
public class MyPostFragment extends BaseBackButtonFragment implements RequireLogin{
	/**
	 * Page counter that starts at 1 and goes up each time scrolling stops on the last row; the
	 * rows 0 to page*10 are then asked for again.
	 */
	private int page = 1;
	private ListView list;
	/**
	 * True until the first getData response creates the adapter.
	 */
	private boolean isFirstLoad = true;
	private PostListAdapter adapter;
	/**
	 * list_all holds the latest parsed response, and list_all_adapter is the list the adapter
	 * displays, refilled on each response.
	 */
	private List<BbsEntity> list_all;
	private List<BbsEntity> list_all_adapter;
	/**
	 * Result of the latest next-page check: true when that page came back empty.
	 */
	private boolean loading;
	private List<BbsEntity> list_loading;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.fragment_my_post);
		setMode(3);
		list_all_adapter = new ArrayList<BbsEntity>();
		// 添加返回按钮
		getLeftButton().setImageResource(R.drawable.zuo1);
		getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		getTitleView().setText(getString(R.string.title_my_post));
		list = (ListView)content.findViewById(R.id.list);
		list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// True when scrolling stops with the last row in view. page grows on every
					// such stop, so page 1 becomes 2 and the request covers rows 0 to 20.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						page=page+1;
						getData(String.valueOf(XFSharedPreference.getInstance(getActivity()).getUserId()), "0", String.valueOf(page*10));
					}
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
		// The first load asks for rows 0 to 10.
		getData(String.valueOf(XFSharedPreference.getInstance(getActivity()).getUserId()), "0", "10");
	}
	
	public void getData(String user_id, String start_index, String end_index) {
		String url = BbsApi.get_my_post_list(user_id, start_index, end_index);
		Log.e("dev", "mypost--"+url);
		// getLoading's request has not answered yet when it returns, so this is the flag left by
		// the previous check, false at first. The real answer reaches the adapter later through
		// setAllLoaded.
		loading = getLoading(user_id, start_index, end_index);
		NetworkHandler.getInstance(getActivity()).stringRequest(Method.GET, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						if(list_all_adapter != null) {
							list_all_adapter.clear();
						}
						list_all = BbsApi.getBbs_list(response, 1);
						// list_all_adapter is created in onActivityCreated before the first
						// request, so it is set here.
						list_all_adapter.addAll(list_all);
						if (isFirstLoad) {
							// The adapter is created only on the first response; later responses
							// only notify it. It is set before setStatus(4), which checks
							// isContentEmpty() on it.
							adapter = new PostListAdapter(getActivity(), list_all_adapter, loading,true);
							list.setAdapter(adapter);
							setStatus(4);
							isFirstLoad = false;
						} else {
							adapter.notifyDataSetChanged();
							setStatus(4);
						}
					}
				}, this);

	}
	
	public boolean getLoading(String user_id, String start_index, String end_index) {
		// The next page starts at end_index and spans ten rows; for example, end_index "20" asks
		// for rows 20 to 30. Integer.valueOf throws if end_index is not a number.
		String url = BbsApi.get_my_post_list(user_id, end_index, String.valueOf((Integer.valueOf(end_index)+10)));
		NetworkHandler.getInstance(getActivity()).stringRequest(Method.GET, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						list_loading = BbsApi.getBbs_list(response, 1);
						if (list_loading.size() != 0) { // 下一页有数据时才允许继续加载
							loading = false;
						} else {
							loading = true;
						}
						// the footer of the rows shown tells whether more will come
						if (adapter != null) {
							adapter.setAllLoaded(loading);
						}
					}
				}, this);
		// Returns before the callback above has run.
		return loading;
	}
	
	@Override
	protected boolean isContentEmpty() {
		// Empty means no list, no adapter, or an adapter count of exactly 1.
		if (list == null ||
				list.getAdapter() == null || 
				list.getAdapter().getCount() == 1) {
			return true;
		} else {
			return false;
		}
	}
}
