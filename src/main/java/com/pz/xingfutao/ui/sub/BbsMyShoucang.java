/*
 * Shows the current user's saved posts in a list that grows by range as the user scrolls to the
 * bottom. getData requests a range of entries, and each response replaces the contents of
 * list_all_adapter. The first response creates the BbsListAdapter; later ones only notify it. Each
 * getData also starts getLoading, which checks the ten entries after the range and records in
 * loading whether any remain. loading and delete reach the adapter only when a new adapter is
 * built.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.pz.xingfutao.adapter.BbsListAdapter;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.BbsEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.RefreshableListViewFragment;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.List;

public class BbsMyShoucang extends RefreshableListViewFragment{
	private BbsListAdapter bbsListAdapter;
	private List<BbsEntity> list_all_adapter;
	private List<BbsEntity> list_all ;
	private List<BbsEntity> list_loading;
	/**
	 * Chooses between building the adapter and notifying it; cleared after the first response.
	 */
	private boolean isFirstLoad = true;
	private boolean loading;
	/**
	 * Starts at 1, so the first scroll to the bottom raises it to 2.
	 */
	private int page = 1;
	/**
	 * Only the edit button changes it, setting it to false.
	 */
	private boolean delete = true;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		list_all_adapter = new ArrayList<BbsEntity>();
		setMode(35);
		getLeftButton().setImageResource(R.drawable.zuo1);
		getRightTextButton().setText("编辑");
		getTitleView().setText("我的收藏");

		getLeftButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		getRightTextButton().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				delete = false;
				// A new adapter is built so the changed delete flag and the current loading value
				// reach it; it shares list_all_adapter with the previous one.
				bbsListAdapter = new BbsListAdapter(getActivity(), list_all_adapter, loading, delete);
				list.setAdapter(bbsListAdapter);
			}
		});

		list.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){  
                    // Fires only at the last row; with page at 2 this requests the range "1" to "20",
                    // growing by ten per scroll.
                    if(view.getLastVisiblePosition()==view.getCount()-1){  
                    	page++;
                    	getData(1+"", page*10+"");
                    	// Moves back to the first row of the newest page, for example row 10 when page
                    	// is 2.
                    	list.setSelection(page*10-10);
                    }  
                    onFooterRefreshComplete();
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
			}
		});
		// The first load asks for "0" to "10"; later loads start at "1".
		getData(0+"", 10+"");
	}
	public void getData(String start,String end) {
		String url = BbsApi.get_myshoucang(XFSharedPreference.getInstance(getActivity()).getUserId()+"", start, end);
		getLoading(Integer.parseInt(start), Integer.parseInt(end));
		NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.GET, url, new Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				if(list_all_adapter !=null){
					// The list is cleared and refilled rather than replaced, so it stays the
					// object the adapter holds and notifyDataSetChanged shows the new range. Each
					// range starts from the beginning, so replacing instead of appending avoids
					// repeated rows.
					list_all_adapter.clear();
				}
				list_all = BbsApi.getBbs_list(arg0,1);
				list_all_adapter.addAll(list_all);
				if (isFirstLoad){
					onHeaderRefreshComplete();
					setStatus(4);
					bbsListAdapter = new BbsListAdapter(getActivity(), list_all_adapter, loading, delete);
					list.setAdapter(bbsListAdapter);
					isFirstLoad = false;
				} else {
					bbsListAdapter.notifyDataSetChanged();
					setStatus(4);
				}
			}
		}, this);

	}
	// Probes the next ten entries; loading becomes true when there are none left
	public boolean getLoading(int start,int end){
		// Only end is used: for end 10 this asks for "11" to "20", and for end 20 it asks for "21"
		// to "30".
		String url = BbsApi.get_myshoucang(XFSharedPreference.getInstance(getActivity()).getUserId()+"", (end+1)+"", (end+10)+"");
		NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.GET, url, new Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				list_loading =  BbsApi.getBbs_list(arg0,1);
				// An empty reply sets loading to true; any entries set it to false.
				if(list_loading.size() !=0){
					loading = false;
				} else {
					loading = true;
				}
			}
		}, this);
		return loading;
		
	}
	@Override
	protected void onHeaderRefresh() {
		
	}
	@Override
	protected void onFooterRefresh() {

		
	}

	

}
