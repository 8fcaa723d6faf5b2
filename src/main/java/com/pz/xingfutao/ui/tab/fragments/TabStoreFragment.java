/*
 * Shows the store home tab: a refreshable list fed by a chain of up to three POST requests, plus
 * an update check that runs at most once a day and can download a new package. getData fills the
 * shared datas and postDatas lists in place, and then notifies the adapter, which was built over
 * those lists. onActivityCreated creates the lists and adapter before calling getData and
 * checkUpdate, and a header pull runs getData again. The title buttons open search or the full
 * item list.
 */
package com.pz.xingfutao.ui.tab.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.adapter.TabStoreAdapter;
import com.pz.xingfutao.api.ContentApi;
import com.pz.xingfutao.api.ForumApi;
import com.pz.xingfutao.api.TimeBuyApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.ImageTimeBuyInfoEntity;
import com.pz.xingfutao.entities.PostDetailEntity;
import com.pz.xingfutao.entities.base.BaseTabStoreEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.RefreshableListViewFragment;
import com.pz.xingfutao.ui.sub.ItemListFragment;
import com.pz.xingfutao.ui.sub.SearchFragment;
import com.pz.xingfutao.utils.FileUtil;
import com.zh.dayifu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物/精彩页面
 */
public class TabStoreFragment extends RefreshableListViewFragment {

	/**
	 * Built over datas and postDatas, so it sees every in-place change to them; each change must
	 * be followed by notifyDataSetChanged for the list to redraw.
	 */
	private TabStoreAdapter adapter;
	/**
	 * Store blocks in display order; the time-buy entry, when one is parsed, is inserted at index
	 * 1.
	 */
	private List<BaseTabStoreEntity> datas;
	/**
	 * Recommended forum posts; they are replaced as a whole only when a post list parses.
	 */
	private List<PostDetailEntity> postDatas;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Status 2 is set before the first load, and the request callbacks later move it to 4.
		setStatus(2);

		datas = new ArrayList<BaseTabStoreEntity>();
		postDatas = new ArrayList<PostDetailEntity>();
		// The lists must exist before the adapter is made and before getData runs, because its
		// callbacks write straight into them.
		adapter = new TabStoreAdapter(getActivity(), datas,postDatas);
		list.setAdapter(adapter);
		getData();

		setMode(21);
		getTitleView().setText(getString(R.string.app_name));
		getTitleView().setBold(true);
		getRightButton().setImageResource(R.drawable.selector_title_button_search);
		getLeftTextButton().setText("全部商品");
		Log.i("wzc_AlertDialog", XFSharedPreference.getInstance(XFApplication.getInstance()).getAlertDialog()+"");
		checkUpdate();
		
	}

	
	/**
	 * NewApi is suppressed because the DownloadManager calls below run only behind an SDK version
	 * check.
	 */
	@SuppressLint("NewApi")
	public void checkUpdate() {
		// With DAY_IN_MILLIS = 86,400,000, a last check at time T means a call at T + 23 h skips
		// the request and a call at T + 25 h sends it.
		long lastCheck = XFSharedPreference.getInstance(
				XFApplication.getInstance()).getLastCheckTime();
		// 每天最多检查一次更新
		if ((System.currentTimeMillis()) > (lastCheck
			+ DateUtils.DAY_IN_MILLIS)) {
		// The error listener is null, and the check time below is stored as soon as the request is
		// queued, not when a response arrives.
		NetworkHandler.getInstance(getActivity()).stringRequest(Method.POST,
			ContentApi.getCheckUpdateUrl(getActivity().getPackageName()),
				new Response.Listener<String>() {
	
					@Override
					public void onResponse(String response) {
	
						// The dialog appears only while the stored flag is 0; it is set to 1
						// before the dialog shows, so later responses skip the dialog while that
						// flag stays 1.
						if(XFSharedPreference.getInstance(
							XFApplication.getInstance()).getAlertDialog() ==0){
							if (ContentApi.checkUpdate(response)) {
								XFSharedPreference.getInstance(getActivity()).setNewVersion(true);
								XFSharedPreference.getInstance(
										XFApplication.getInstance()).putAlertDialog(1);
								// The version name, description and download URL are read back
								// from preferences, not taken from the response string.
								String versionDesc = XFSharedPreference.getInstance(getActivity()).getNewVersionDesc();
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setTitle("版本更新"+XFSharedPreference.getInstance(getActivity()).getNewVersionName())
								.setMessage(versionDesc)
								.setPositiveButton("确定",  new DialogInterface.OnClickListener(){		
								public void onClick(DialogInterface dialog, int which) {
												
										File file = new File(FileUtil.getExternalPath(getActivity()), "xingfutao.apk");
										File filePath = file.getParentFile();
										if(!filePath.exists() ){
											filePath.mkdirs();
										}else{
											Log.d("cz", "cz");
										}
										
										XFSharedPreference.getInstance(getActivity()).putIsDown(true);
									    // DownloadManager needs API 11, which is above
									    // GINGERBREAD_MR1 (10); on older devices the download flag
									    // above is still set but nothing is enqueued.
									    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
										    	Toast.makeText(getActivity(), "开始下载...", Toast.LENGTH_SHORT).show();
										    	
										    	DownloadManager dm = (DownloadManager) getActivity().getSystemService(Service.DOWNLOAD_SERVICE);
												DownloadManager.Request request = new DownloadManager.Request(
													Uri.parse(XFSharedPreference.getInstance(XFApplication.getInstance()).getNewVersionUrl()));
		                                        Log.i("wzc", "11111+"+XFSharedPreference.getInstance(XFApplication.getInstance()).getNewVersionUrl());

		                                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
												//放到DOWNLOAD文件夹下
												request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "xingfutao.apk");
												request.setMimeType("application/cn.trinea.download.file");
												request.setVisibleInDownloadsUi(true);
												// The id returned by enqueue is kept in preferences,
												// where other code can look up this download.
												XFSharedPreference.getInstance(getActivity()).putDownloadId(dm.enqueue(request));
									    }
									   
									}}).setNegativeButton("取消",  new DialogInterface.OnClickListener(){		
										public void onClick(DialogInterface dialog, int which) {						
										
									}}).show();
								}	
								
							}
					}
							
				}, null);
			// only a check that ran starts the next day's wait
			XFSharedPreference.getInstance(
					XFApplication.getInstance()).putLastCheckTime(
					System.currentTimeMillis());
		}
	
	}
	
	
	/**
	 * 获取首页内容
	 */
	private void getData() {
		// Sends the first of up to three chained requests: store content, then time-buy info, then
		// forum recommendations; each request is sent only from inside the previous response.
		NetworkHandler.getInstance(getActivity()).stringRequest(
				Method.POST,
				ContentApi.getStoreContentUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						final List<BaseTabStoreEntity> jsonResultList = ContentApi
								.parseStoreContent(response);
						// An empty or unparsable store list ends the chain with status 4 and
						// leaves the old rows in place.
						if (jsonResultList != null && jsonResultList.size() > 0) {
							NetworkHandler.getInstance(getActivity())
									.stringRequest(Method.POST,
											TimeBuyApi.getInfoBuyUrl(),
											new Response.Listener<String>() {
												@Override
												public void onResponse(
														String response) {

													final ImageTimeBuyInfoEntity jsonResultTime = TimeBuyApi
															.parseImageTimeBuyInfo(response);
													
														// datas is cleared only here, after both the store
														// and the time-buy responses have arrived, so a
														// refresh keeps the old rows on screen until the new
														// ones are ready.
														datas.clear();
														
														datas.addAll(jsonResultList);
														
														if (jsonResultTime != null) {

															// Index 1 is valid because the check above
															// guarantees at least one entry; for example, [A, B,
															// C] becomes [A, T, B, C].
															datas.add(1,jsonResultTime);
															adapter.setTime();
															adapter.notifyDataSetChanged();
															
															if (datas!=null) {
																NetworkHandler.getInstance(getActivity()).stringRequest(
																		Method.POST,
																		ForumApi.getForumRecommendUrl(),
																		new Response.Listener<String>() {

																			@Override
																			public void onResponse(
																					String response) {
																				
																				final List<PostDetailEntity> posts = ForumApi
																						.parsePostList(response);

																				// A null post list keeps the previous posts.
																				if (posts != null) {
																					postDatas.clear();
																					postDatas.addAll(posts);
																					adapter.notifyDataSetChanged();
																				}
																			}
																		},
																		TabStoreFragment.this);
															}else{
																setStatus(4);
															}
															// In this branch status 4 is set right after the
															// forum request is queued, without waiting for its
															// response.
															setStatus(4);
														}else{
															// the store's content shows without the time-buy block
															adapter.notifyDataSetChanged();
															NetworkHandler.getInstance(getActivity()).stringRequest(
																	Method.POST,
																	ForumApi.getForumRecommendUrl(),
																	new Response.Listener<String>() {
	
																		@Override
																		public void onResponse(
																				String response) {
																			
																			final List<PostDetailEntity> posts = ForumApi
																					.parsePostList(response);
	
																			if (posts != null) {
																				postDatas.clear();
																				postDatas.addAll(posts);
																				adapter.notifyDataSetChanged();
																			}else{
																				setStatus(4);
																			}
																			// In this branch status 4 is set only after the
																			// forum response arrives, whether or not any posts
																			// were parsed.
																			setStatus(4);
																		}
																	},
																	TabStoreFragment.this);
														
														}

												}
											}, TabStoreFragment.this);
						} else {
							setStatus(4);
						}
					}
				}, TabStoreFragment.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(XFSharedPreference.getInstance(getActivity()).isFirstVisitStore()){
			handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					
				}
			}, 10L);
			
			
		}
	}

	@Override
	protected boolean isContentEmpty() {
		// The list counts as empty when the list or its adapter is missing, or when the adapter
		// has no rows.
		return list == null || list.getAdapter() == null
				|| list.getAdapter().getCount() == 0;
	}

	@Override
	protected void onClick(int id) {
		switch (id) {
		case MODE_RIGHT_BUTTON:
			// Opens search with 0 and an empty string as its arguments, with back navigation
			// enabled.
			startFragmentWithBackEnabled(new SearchFragment(0,""), null,
					getActivity());
			break;
		case MODE_LEFT_TEXT_BUTTON:
			ItemListFragment itemListFragment=new ItemListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("all", "all");
			itemListFragment.setArguments(bundle);
			startFragmentWithBackEnabled(itemListFragment, "全部商品", getActivity());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onHeaderRefresh() {
		getData();
		// Completion is signalled right away, before getData's requests answer; the rows change
		// later, from their callbacks.
		onHeaderRefreshComplete();
	}

	@Override
	protected void onFooterRefresh() {

	}
}
