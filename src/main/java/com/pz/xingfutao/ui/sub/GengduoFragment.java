/*
 * Shows a paged forum post list in one of two modes held in the url field. A url of "0" means a
 * board listed by numeric id through BbsApi.get_bbs_list; any other value is a full URL from
 * BbsApi.get_bbs_gengduo for a titled listing. getBbs_list fetches the current range and refills
 * list_all_adapter, while getLoading fetches the next ten items to learn whether more exist and
 * tells the adapter. Scrolling to the bottom or a footer refresh widens the range by ten, the
 * title popup switches boards, and a header refresh reloads the first ten.
 */
package com.pz.xingfutao.ui.sub;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.adapter.BbsListAdapter;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.BbsEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.RefreshableListViewFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.widget.SelectPicPopupWindow;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class GengduoFragment extends RefreshableListViewFragment {

	private BbsListAdapter bbsListAdapter;
	/**
	 * Board id used in "0" mode: 1 by default, and 2 to 4 for the three named boards chosen by
	 * title.
	 */
	private int type = 1;
	private List<BbsEntity> list_all;
	private List<BbsEntity> list_loading;
	/**
	 * True when the probe for the next ten items came back empty, meaning everything is loaded.
	 */
	private boolean loading;
	private String title;
	/**
	 * Number of ten-item pages loaded so far; paging requests items 1 to page*10.
	 */
	private int page = 1;
	private Handler handler;
	private Message message;
	private SelectPicPopupWindow picPopupWindow;
	/**
	 * Passed as the second argument of BbsApi.get_bbs_gengduo when url is not "0"; the paging code
	 * handles only 0 and 1.
	 */
	private int type_baike = 0;
	public GengduoFragment(String title, String url, int type_baike) {
		this.title = title;
		this.url = url;
		this.type_baike = type_baike;
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("url", url);
		args.putInt("type_baike", type_baike);
		setArguments(args);
		// The Handler binds to the looper of the thread running the constructor, so setHeadTitle's
		// title update runs there.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					getTitleView().setText(msg.obj.toString());
					getTitleView().invalidate();
				}
			}
		};
	}

	/** For a recreated fragment: title, url and type_baike come from the arguments. */
	public GengduoFragment() {
		this(null, null, 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Values from the constructor take precedence; the arguments are read only when url is
		// still null.
		if (url == null && getArguments() != null) {
			title = getArguments().getString("title");
			url = getArguments().getString("url");
			type_baike = getArguments().getInt("type_baike");
		}
		setMode(135);
		getLeftButton().setImageResource(R.drawable.zuo1);
		getRightButton().setImageResource(R.drawable.btn_fatie);
		getRightExtraButton().setImageResource(
				R.drawable.selector_title_button_search);
		getRightExtraButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Title clicks stay disabled while the search screen is open and are re-enabled in
				// onResume.
				getTitleView().setClickable(false);
				BbsHuntFragment fragment = new BbsHuntFragment();
				((TabActivity) getActivity()).getLastFragment()
						.startFragmentWithBackEnabled(fragment, "",
								getActivity());
			}
		});
		getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int user_id = XFSharedPreference.getInstance(getActivity())
						.getUserId();
				// A user id of 0 sends the user to login instead of the post editor.
				if (user_id == 0) {
					((TabActivity) getActivity())
							.getLastFragment()
							.startFragmentWithBackEnabled(new LoginFragment(),
									"", getActivity());
				} else {

					BbsToPostFragment fragment = new BbsToPostFragment();
					((TabActivity) getActivity()).getLastFragment()
							.startFragmentWithBackEnabled(fragment, "",
									getActivity());
				}
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// 加载更多功能的代码
						page++;
						if (url.equals("0")) {
							// Paging refetches from 1 up to page*10, e.g. page=3 asks for items 1 to 30,
							// and the list is cleared and refilled.
							getBbs_list(type, 1, page * 10, 0);
						} else if(type_baike == 0){
							// In URL mode the url is rebuilt to ask for items 1 to page*10 before
							// getBbs_list reads it.
							url = BbsApi.get_bbs_gengduo(title, 0, "1",
									String.valueOf(page * 10));
							getBbs_list(1, 1, page * 10, 0);
						}else if(type_baike == 1){
							url = BbsApi.get_bbs_gengduo(title, 1, "1",
									String.valueOf(page * 10));
							getBbs_list(1, 1, page * 10, 0);
						}
						onFooterRefreshComplete();
						// Scrolls to the first item of the newest page, e.g. page=3 selects position
						// 20.
						list.setSelection(page * 10 - 10);
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});
		
		getTitleView().setText(title);
		getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

		// The title picks the board id for "0" mode and makes the first request, for items 1 to
		// 10.
		if (title.equals("秀私照")) {
			getBbs_list(2, 1, 10, 0);
			type = 2;
		} else if (title.equals("涨姿势")) {
			getBbs_list(3, 1, 10, 0);
			type = 3;
		} else if (title.equals("约不约")) {
			getBbs_list(4, 1, 10, 0);
			type = 4;
		} else {
			getBbs_list(1, 1, 10, 0);
		}
		getTitleView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				picPopupWindow = new SelectPicPopupWindow(getActivity(),
						listener);
				picPopupWindow.showAtLocation((View) getActivity().findViewById(
						R.id.main1), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	/**
	 * Posts the new title as a message with what 0, so the handler sets the title view.
	 */
	public void setHeadTitle(String string) {
		message = new Message();
		message.what = 0;
		message.obj = string;
		handler.sendMessage(message);
	}

	public void getBbs_list(int id, int start, int end, int type) {
		String url_bbs = "";
		// The main request reads url before getLoading runs, because getLoading overwrites url in
		// URL mode with the next range; for example, end=20 turns it into items 21 to 30.
		if (url.equals("0")) {
			url_bbs = BbsApi.get_bbs_list(id, start, end, type);
		} else {
			url_bbs = url;
		}
		getLoading(id, start, end, type);
		NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.GET, url_bbs,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						// The whole list is replaced on each response, which is why paging asks
						// again for everything from item 1.
						if (list_all_adapter != null) {
							list_all_adapter.clear();
						}
						if (url.equals("0")) {
							list_all = BbsApi.getBbs_list(arg0, 0);
							list_all_adapter.addAll(list_all);
						} else {
							list_all = BbsApi.getBbs_list(arg0, 1);
							list_all_adapter.addAll(list_all);
						}
						// The first response creates and attaches the adapter over
						// list_all_adapter; later responses only notify it.
						if (isFirstLoad) {
							onHeaderRefreshComplete();
							setStatus(4);
							bbsListAdapter = new BbsListAdapter(getActivity(),
									list_all_adapter, loading, true);
							list.setAdapter(bbsListAdapter);
							isFirstLoad = false;
						} else {
							bbsListAdapter.notifyDataSetChanged();
							setStatus(4);
						}
					}
				}, this);
	}

	/**
	 * Builds the probe URL for items end+1 to end+10; for example, end=10 asks for items 11 to 20.
	 */
	public boolean getLoading(int id, int start, int end, int type) {
		String url_loading = "";
		if (url.equals("0")) {
			url_loading = BbsApi.get_bbs_list(id, end + 1, end + 10, type);
		} else if (type_baike == 0){
			url = BbsApi.get_bbs_gengduo(title, 0, String.valueOf(end + 1),
					String.valueOf(end + 10));
			url_loading = url;
		}else if (type_baike == 1){
			url = BbsApi.get_bbs_gengduo(title, 1, String.valueOf(end + 1),
					String.valueOf(end + 10));
			url_loading = url;
		}
		NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.GET,
				url_loading, new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						if (url.equals("0")) {
							list_loading = BbsApi.getBbs_list(arg0, 0);
						} else {
							list_loading = BbsApi.getBbs_list(arg0, 1);
						}
						// An empty probe means no more posts exist; the flag goes to the adapter
						// if one has been created yet.
						if (list_loading.size() != 0) {
							loading = false;
						} else {
							loading = true;
						}
						if (bbsListAdapter != null) {
							bbsListAdapter.setLoadedAll(loading);
						}
					}
				}, this);
		// Returns the field as it stands now; the probe's listener changes it only when its
		// response arrives.
		return loading;
	}

	private boolean isFirstLoad = true;

	/**
	 * Each popup item resets url to "0", requests items 1 to 10 of its board, resets page and
	 * type, and attaches a new adapter over the shared list right away.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			picPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.xiusizhao:// 切换到秀私照
				title = "秀私照";
				setHeadTitle(title);
				// a board is listed by its id, also when a search list was shown
				url = "0";
				getBbs_list(2, 1, 10, 0);
				page = 1;
				type = 2;
				bbsListAdapter = new BbsListAdapter(getActivity(),
						list_all_adapter, loading, true);
				list.setAdapter(bbsListAdapter);
				break;
			case R.id.zhangzishi:// 切换到涨姿势
				title = "涨姿势";
				setHeadTitle(title);
				url = "0";
				getBbs_list(3, 1, 10, 0);
				page = 1;
				type = 3;
				bbsListAdapter = new BbsListAdapter(getActivity(),
						list_all_adapter, loading, true);
				list.setAdapter(bbsListAdapter);
				break;
			case R.id.yuebuyue:// 切换到约不约
				title = "约不约";
				setHeadTitle(title);
				url = "0";
				getBbs_list(4, 1, 10, 0);
				page = 1;
				type = 4;
				bbsListAdapter = new BbsListAdapter(getActivity(),
						list_all_adapter, loading, true);
				list.setAdapter(bbsListAdapter);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Backing list shared with every BbsListAdapter this fragment creates; responses clear and
	 * refill it in place.
	 */
	private List<BbsEntity> list_all_adapter = new ArrayList<BbsEntity>();
	private String url;

	@Override
	protected void onHeaderRefresh() {
		// a search list starts again from its first page (getLoading left url at the next one)
		if (!url.equals("0")) {
			// Rebuilt from type_baike for items 1 to 10.
			url = BbsApi.get_bbs_gengduo(title, type_baike, "1", "10");
		}
		getBbs_list(type, 1, 10, 0);
		onHeaderRefreshComplete();
	}

	@Override
	public void onResume() {
		super.onResume();
		getTitleView().setClickable(true);
	}

	@Override
	protected boolean footerPullable() {
		return false;
	}

	@Override
	protected void onFooterRefresh() {
		// In "0" mode this requests items 1 to page*10 of the current board; for example, page=2
		// asks for items 1 to 20.
		page++;
		if (url.equals("0")) {
			getBbs_list(type, 1, page * 10, 0);
		} else {
			url = BbsApi.get_bbs_gengduo(title, 1, "1", String.valueOf(page * 10));
			getBbs_list(1, 1, 1, 0);
		}

		onFooterRefreshComplete();
		// Offset 11 here against 10 in the scroll listener, e.g. page=2 selects position 9.
		list.setSelection(page * 10 - 11);
	}

}
