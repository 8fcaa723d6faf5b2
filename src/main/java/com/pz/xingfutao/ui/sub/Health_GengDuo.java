/*
 * Shows a paged list of posts for one tag, with the tag name in the title bar, a back button that
 * dismisses it and a search button that opens BbsHuntFragment. Each getData call reloads every
 * item from the start index up to page * 10 and replaces the adapter's list contents. At the same
 * time getLoading probes the next ten items to learn whether more exist. When the list is scrolled
 * to its last row and comes to rest, page grows and a longer range is fetched. The first response
 * creates the adapter, and later ones only refill list_all_adapter and notify it.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.adapter.HealthGDAdapter;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.entities.BbsEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.RefreshableListViewFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 第二页面
 */
public class Health_GengDuo extends RefreshableListViewFragment{
	
	private List<BbsEntity> list_all,list_loading;
	/**
	 * Pages hold ten items each, so page * 10 is the last index requested.
	 */
	private int page  = 1;
	private HealthGDAdapter adapter;
	private boolean isFirstLoad = true;
	private List<BbsEntity> list_all_adapter = new ArrayList<BbsEntity>();
	private String tagId,tagName;
	/**
	 * Set to true once the probe past the current end comes back empty, meaning every item has
	 * been loaded.
	 */
	private boolean loading;

	/**
	 * The tag is also copied into the arguments because the system recreates fragments through the
	 * no-argument constructor, which leaves the fields null, and onActivityCreated then reads the
	 * values back from the arguments.
	 */
	public Health_GengDuo(String tagId,String tagName){
		this.tagId = tagId;
		this.tagName = tagName;
		Bundle args = new Bundle();
		args.putString("tag_id", tagId);
		args.putString("tag_name", tagName);
		setArguments(args);
	}

	public Health_GengDuo(){
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(tagId == null){
			tagId = getArguments().getString("tag_id");
			tagName = getArguments().getString("tag_name");
		}
		setMode(7);	//设为标题栏显示搜索样式
		//设置标题栏
		getTitleView().setText(tagName);
		//设置跳转回第一页
		getLeftButton().setImageResource(R.drawable.zuo1);
		//标题栏按钮改变
		getRightButton().setImageResource(R.drawable.selector_title_button_search);
		
		getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		//实现listView滑动到最后
		list.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//滑动停止时 scrollState = 0，且已到最后一项时加载更多
				if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() -1){
					page++;
					getData(tagId,"1",String.valueOf(page*10));
					onFooterRefreshComplete();
					list.setSelection((page-1)*10);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		
		//标题栏中搜索框
		getRightButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BbsHuntFragment fragment = new BbsHuntFragment();
				((TabActivity) getActivity()).getLastFragment().startFragmentWithBackEnabled(fragment, "", getActivity());
			}
		});
		
		
		//获取首页数据
		getData(tagId,"0", "10");
	}
	

	@Override
	protected void onHeaderRefresh() {
		// Only the first ten items are reloaded while page keeps its value, so the next scroll to
		// the end still requests (page + 1) * 10 items.
		getData(tagId,"0", "10");
		onHeaderRefreshComplete();
		
	}
	@Override
	protected void onFooterRefresh() {
	}
	
	private void getData(String tagId,String start_index,String end_index){
		String url = BbsApi.get_health_url(tagId, start_index, end_index);
		// The probe runs alongside every data request, so the all-loaded flag follows the latest
		// range.
		getLoading(tagId, start_index, end_index);
		NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The list is cleared rather than appended to, because each request already covers
				// everything from the start up to the current end.
				if(list_all_adapter != null){
					list_all_adapter.clear();
				}
				
				list_all = BbsApi.getBbs_list(response, 1);
				
				list_all_adapter.addAll(list_all);
				
				if(isFirstLoad){
					onHeaderRefreshComplete();
					setStatus(4);
					// The adapter receives loading as it stands at this moment; later probe
					// results reach it through setLoadedAll.
					adapter = new HealthGDAdapter(getActivity(),list_all_adapter,loading,true);
					list.setAdapter(adapter);
					isFirstLoad = false;
				}else{
					adapter.notifyDataSetChanged();
					setStatus(4);
				}
				
			}
		}, this);
	}
	
	private void getLoading(String tagId,String start_index,String end_index){
		// The probe covers the ten items after end_index, so an end of "10" asks for 11 to 20.
		// end_index must be numeric or parseInt throws.
		String url = BbsApi.get_health_url(tagId, String.valueOf(Integer.parseInt(end_index)+1), String.valueOf(Integer.parseInt(end_index)+10));
		NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				list_loading = BbsApi.getBbs_list(response, 1);
				if(list_loading.size() != 0){
					loading = false;
				}else{
					loading = true;
				}
				if(adapter != null){
					adapter.setLoadedAll(loading);
				}
			}
		}, this);
	}

}
