/*
 * Pages through goods ten at a time, from the full item list or, when "search_key" is set, from
 * the goods search. retrieveData() is the only loader: the first load, a pull-down refresh and the
 * scroll listener all call it. Its answer either replaces (page 1) or extends the shared datas
 * list that the adapter shows. page, footerLoading and the adapter's done flag together decide
 * whether reaching the end asks for another page.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.pz.xingfutao.adapter.ItemListAdapter;
import com.pz.xingfutao.api.ContentApi;
import com.pz.xingfutao.entities.ItemDetailEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.base.RefreshableListViewFragment;
import com.pz.xingfutao.utils.PLog;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表，每行两个：参数 "all" 为全部商品，"search_key" 为按关键字搜索的商品。
 * 滚到底部时加载下一页，一页不满时加载完毕。
 */
public class ItemListFragment extends RefreshableListViewFragment {

	/**
	 * 每页的商品数
	 */
	private static final int amount = 10;

	private ItemListAdapter adapter;
	private List<ItemDetailEntity> datas;
	private String searchKey;
	/**
	 * The last page whose answer was applied; it changes only in the response, never when a
	 * request is sent.
	 */
	private int page;
	/**
	 * True from the moment a request is sent until its answer is applied. This way the many
	 * onScroll calls at the bottom send one request, not one per call.
	 */
	private boolean footerLoading;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setMode(3);
		getLeftButton().setImageResource(R.drawable.selector_title_button_back);
		getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		new BaseTitleFragment.ArgExec(this, "search_key") {

			@Override
			protected void set(int index, Object value) {
				searchKey = (String) value;
			}
		};
		// pushed with an empty tag from the forum search results
		if (TextUtils.isEmpty(getTag()) && searchKey != null) {
			getTitleView().setText(searchKey);
		}

		datas = new ArrayList<ItemDetailEntity>();
		adapter = new ItemListAdapter(getActivity(), datas);
		list.setAdapter(adapter);
		list.setDividerHeight(0);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// the footer row is in view: next page
				if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 1 && !footerLoading
						&& !adapter.isDoneLoading()) {
					// After page 1 this asks for page 2. Further scroll calls are ignored until
					// that answer sets page to 2 and clears footerLoading.
					retrieveData(page + 1);
				}
			}
		});
		retrieveData(1);
	}

	/**
	 * Page 1 replaces the list, later pages are appended.
	 */
	private void retrieveData(final int p) {
		footerLoading = true;
		// The search URL uses scope 0 and the same page size as the full list.
		String url = searchKey != null ? ContentApi.getSearchUrl(0, searchKey, p, amount) : ContentApi.getItemListUrl(p, amount);
		NetworkHandler.getInstance(getActivity()).stringRequest(Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				PLog.d("item_list", response);
				List<ItemDetailEntity> items = ContentApi.parseItemList(response);
				if (p == 1) {
					datas.clear();
				}
				datas.addAll(items);
				page = p;
				// A short page ends paging. For example, a page of 10 keeps it open, while a later
				// page of 4 sets done because 4 < 10. A refresh sets the flag again from page 1's
				// size.
				adapter.setDoneLoading(items.size() < amount);
				adapter.notifyDataSetChanged();
				footerLoading = false;
				onHeaderRefreshComplete();
				setStatus(4);
			}
		}, this);
	}

	@Override
	protected boolean isContentEmpty() {
		return datas == null || datas.isEmpty();
	}

	@Override
	protected void onHeaderRefresh() {
		retrieveData(1);
	}

	@Override
	protected void onFooterRefresh() {
	}
}
