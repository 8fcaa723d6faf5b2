/*
 * Runs the search screen: it loads hot words into the list and runs a search when the keyboard's
 * search action fires. getData fetches the hot words and sets a BbsHuntAdapter over them. The
 * editor listener saves the typed key in the search history held in preferences and posts the
 * search. On response it opens a BbsFindFragment with the parsed result on top of the
 * TabActivity's last fragment. The search path reuses whatever hotWords the last hot-word response
 * stored, which is null until that response arrives.
 */
package com.pz.xingfutao.ui.sub;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.pz.xingfutao.adapter.BbsHuntAdapter;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.BbsFindEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.RefreshableListViewFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.zh.dayifu.R;

import java.util.HashSet;
import java.util.Set;

public class BbsHuntFragment extends RefreshableListViewFragment {
	/**
	 * Set only by the hot-word response in getData.
	 */
	String[] hotWords;
	private BbsHuntAdapter adapter;
	private BbsFindEntity bbsFindEntity;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setMode(40);
		getRightTextButton().setText("取消");
		getRightTextButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		list.setDividerHeight(1);
		list.setSelector(getActivity().getResources().getDrawable(R.drawable.selector_global_adapterview));
		list.setBackgroundColor(0xFF4040);
		getData();
		this.getSearchBar().setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other editor actions return false, leaving them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				      InputMethodManager imm = (InputMethodManager)getSearchBar().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				      imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
				              .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				      
					final String key = getSearchBar().getText().toString();
					String url = BbsApi.get_bbs_find(key);
					Log.e("wzc", "ssss-----w---"+url);
					// A null history means none has been saved yet, so a new set is started;
					// otherwise the key is added to the stored set and written back. Because it is
					// a set, a key searched twice is kept once.
					if(XFSharedPreference.getInstance(getActivity()).getSearchList() == null){
						Set<String> history =new HashSet<String>();
						history.add(key);
						XFSharedPreference.getInstance(getActivity()).putSearchList(history);
					} else {
						Set<String> history = XFSharedPreference.getInstance(getActivity()).getSearchList();
						history.add(key);
						XFSharedPreference.getInstance(getActivity()).putSearchList(history);
					}
					NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.POST, url, new Listener<String>() {

						@Override
						public void onResponse(String arg0) {
							// the user may have left the search screen meanwhile
							if (!isAttachedToActivity()) {
								return;
							}
							Log.e("wzc", "sssss "+arg0);
							bbsFindEntity = BbsApi.bbs_find(arg0);
							// The typed key becomes the result screen's title; it is final so this
							// callback can read it.
							BbsFindFragment fragment = new BbsFindFragment(key, bbsFindEntity);
							((TabActivity) getActivity()).getLastFragment()
							.startFragmentWithBackEnabled(fragment, "", getActivity());
							// The search bar is emptied once the result screen is started.
							getSearchBar().setText("");
						}
					}, null);
					// The list is reset to the hot words right away, before the search response
					// arrives.
					adapter = new BbsHuntAdapter(getActivity(), hotWords ,list);
					list.setAdapter(adapter);
					return (true);
				}
				return(false);
			}
		});
	}
	public void getData(){
		String url = BbsApi.get_bbs_hot();
		NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.GET, url, new Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				hotWords = BbsApi.bbs_hot(arg0);
				Log.e("wzc", "SIZE----"+hotWords.length);
				adapter = new BbsHuntAdapter(getActivity(), hotWords ,list);
				list.setAdapter(adapter);
				onHeaderRefreshComplete();
				setStatus(4);
			}
		}, this);
		
	}
	@Override
	protected void onHeaderRefresh() {
		// getData is asynchronous, so the header is closed here at once and again when the hot
		// words arrive.
		getData();
		onHeaderRefreshComplete();
		
	}
	@Override
	public void onResume() {
		super.onResume();
		
	}
	@Override
	protected void onFooterRefresh() {
		
	}
}
