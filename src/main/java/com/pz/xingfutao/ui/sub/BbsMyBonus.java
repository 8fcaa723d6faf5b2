/*
 * Lists the coupons the current user already holds. The setup matches the exchange screen: the
 * shop button switches the TabActivity and the back button dismisses. getData then requests the
 * user's coupons. Its callback parses them with BbsApi.get_my_bonus and sets a new
 * BbsMyBonusAdapter on the list.
 */
package com.pz.xingfutao.ui.sub;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.pz.xingfutao.adapter.BbsMyBonusAdapter;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.BbsBonus;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.RefreshableListViewFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.zh.dayifu.R;

import java.util.List;

public class BbsMyBonus extends RefreshableListViewFragment{
	private List<BbsBonus> bonus;
	BbsMyBonusAdapter adapter;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setMode(35);
		getTitleView().setText("我的优惠券");
		getLeftButton().setImageResource(R.drawable.zuo1);
		getRightTextButton().setText("商城");
		list.setDividerHeight(1);
		list.setSelector(getActivity().getResources().getDrawable(R.drawable.selector_global_adapterview));
		list.setBackgroundColor(0xFF4040);
		// The header is closed and the status set before any data arrives; the response callback
		// repeats both calls.
		this.onHeaderRefreshComplete();
		setStatus(4);
		getRightTextButton().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Activity activity = getActivity();
				// Outside a TabActivity the shop button has no effect.
				if(activity instanceof TabActivity){
					TabActivity tabActivity = ((TabActivity) activity);
					tabActivity.removeFragmentsAndSwitchTo(BbsMyBonus.this,2);
				}
				
			}
		});
		getLeftButton().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		getData();

	}
	/**
	 * The request is asynchronous, so the coupons cannot be ready when this returns. It always
	 * returns null, and the data reaches the screen only through the adapter set in the callback.
	 */
	public List<BbsBonus> getData(){
		String url = BbsApi.my_bonus(XFSharedPreference.getInstance(getActivity()).getUserId()+"");
		NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.GET, url, new Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				bonus = BbsApi.get_my_bonus(arg0);
				onHeaderRefreshComplete();
				setStatus(4);
				// A new adapter is built for each response instead of updating the previous one.
				adapter = new BbsMyBonusAdapter(bonus, getActivity());
				list.setAdapter(adapter);
			}
		}, this);
		return null;
	}
	@Override
	protected void onHeaderRefresh() {
	
	}
	@Override
	protected void onFooterRefresh() {
		
	}

	
}
