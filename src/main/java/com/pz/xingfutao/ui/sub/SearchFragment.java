/*
 * Runs a goods search page with two views sharing one area, the hot-word list and a grid of
 * results; search() and showHotWords() show one at a time. A search starts from the keyboard's
 * search action, a tap on a hot word, or a non-empty key given to the constructor. Each search
 * resets the results and fetches page 1, and scrolling to the grid's end fetches further pages.
 * The current key is kept in a field so that answers for a key replaced in the meantime are
 * dropped.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.pz.xingfutao.adapter.MyFavAdapter;
import com.pz.xingfutao.api.ContentApi;
import com.pz.xingfutao.entities.ItemDetailEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.utils.PLog;
import com.pz.xingfutao.widget.XFToast;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品搜索：标题栏是搜索框和“取消”，下面是热门搜索词；搜索后结果以两列的格子显示，滚到底部加载下一页。
 * type 为搜索范围（0 商品），key 不为空时一打开就搜索它，为空时只显示热门搜索词。
 */
public class SearchFragment extends BaseTitleFragment {

	/**
	 * 每页的结果数
	 */
	private static final int amount = 20;

	private int type;
	private String key;

	private ListView hotList;
	private View resultLayout;
	private GridView resultGrid;
	/**
	 * Empty until the hot-word answer arrives, so the hot list starts with no rows instead of
	 * reading a null array.
	 */
	private String[] hotWords = new String[0];
	private HotAdapter hotAdapter;
	private List<ItemDetailEntity> results;
	private MyFavAdapter resultAdapter;
	private int page;
	/**
	 * loading blocks new page requests while one is out. doneLoading is set once a page comes back
	 * shorter than amount.
	 */
	private boolean loading;
	private boolean doneLoading;

	public SearchFragment(int type, String key) {
		this.type = type;
		this.key = key;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// search bar and the right text button
		setContentViewWithMode(R.layout.fragment_search, 40);
		getRightTextButton().setText("取消");
		getRightTextButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		hotList = (ListView) content.findViewById(R.id.list);
		hotAdapter = new HotAdapter();
		hotList.setAdapter(hotAdapter);
		hotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped word is also put into the search bar, so the bar shows the key being
				// searched.
				getSearchBar().setText(hotWords[position]);
				search(hotWords[position]);
			}
		});

		// the results sit over the hot words in the "pull" area
		resultLayout = inflateResource(R.layout.fragment_search_result);
		((ViewGroup) content.findViewById(R.id.pull)).addView(resultLayout);
		resultGrid = (GridView) resultLayout.findViewById(R.id.gridView);
		results = new ArrayList<ItemDetailEntity>();
		resultAdapter = new MyFavAdapter(getActivity(), results);
		resultGrid.setAdapter(resultAdapter);
		resultGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// While the grid is empty no page is asked for, so a scroll before any results
				// does nothing.
				if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0 && !loading
						&& !doneLoading) {
					retrieveResults(page + 1);
				}
			}
		});

		getSearchBar().setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(getSearchBar().getText().toString());
					return true;
				}
				return false;
			}
		});

		// The hot list is shown before its words arrive. Status 4 is set only when the hot-word
		// answer comes in.
		showHotWords();
		NetworkHandler.getInstance(getActivity()).stringRequest(Method.GET, ContentApi.getHotSearchUrl(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						hotWords = ContentApi.parseHotSearch(response);
						hotAdapter.notifyDataSetChanged();
						setStatus(4);
					}
				}, this);

		// A key from the constructor is written into the bar and searched right away, as a typed
		// key would be.
		if (!TextUtils.isEmpty(key)) {
			getSearchBar().setText(key);
			search(key);
		}
	}

	/**
	 * An empty key shows the hot words again instead of searching.
	 */
	private void search(String k) {
		// Only whitespace counts as empty. For example, "  " goes back to the hot words, while "
		// tea " searches for "tea".
		if (TextUtils.isEmpty(k.trim())) {
			showHotWords();
			return;
		}
		hideSoftInput();
		key = k.trim();
		// Old results are cleared and doneLoading reset before page 1, so a new key starts with an
		// empty grid and paging open.
		results.clear();
		resultAdapter.notifyDataSetChanged();
		doneLoading = false;
		hotList.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		retrieveResults(1);
	}

	private void showHotWords() {
		resultLayout.setVisibility(View.GONE);
		hotList.setVisibility(View.VISIBLE);
	}

	private void retrieveResults(final int p) {
		loading = true;
		// The key is captured per request. For example, after searching "tea" and then "cup"
		// before the first answer, the "tea" answer finds key equal to "cup" and is dropped.
		final String searchKey = key;
		NetworkHandler.getInstance(getActivity()).stringRequest(Method.POST, ContentApi.getSearchUrl(type, searchKey, p, amount),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// an answer for a key that has been replaced meanwhile
						if (!searchKey.equals(key)) {
							return;
						}
						PLog.d("search", response);
						List<ItemDetailEntity> items = ContentApi.parseItemList(response);
						results.addAll(items);
						page = p;
						// A full page of 20 keeps paging open. A later page of 7 sets doneLoading
						// and stops the scroll listener from asking again.
						doneLoading = items.size() < amount;
						loading = false;
						resultAdapter.notifyDataSetChanged();
						// The toast appears only when the first page is empty, not when a later
						// page is.
						if (p == 1 && items.isEmpty()) {
							XFToast.showTextShort("没有找到相关商品");
						}
					}
				}, this);
	}

	/**
	 * 热门搜索词：序号和词
	 */
	private class HotAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return hotWords.length;
		}

		@Override
		public String getItem(int position) {
			return hotWords[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and both text views are set every time, so a reused row
			// never shows an old word. The number starts at 1; position 0 shows "1".
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_listview_hot_fragment_search,
						null, false);
			}
			((TextView) convertView.findViewById(R.id.index)).setText(String.valueOf(position + 1));
			((TextView) convertView.findViewById(R.id.hot_word)).setText(hotWords[position]);
			return convertView;
		}
	}
}
