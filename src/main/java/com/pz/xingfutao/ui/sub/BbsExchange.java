/*
 * Lists the coupons the current user can exchange with points. onActivityCreated sets up the title
 * bar and list and wires the two buttons, then calls getExchangeData. getExchangeData requests the
 * list for the stored user id. Its callback parses the reply with BbsApi.get_bbs_bonus and
 * installs a BbsExchangeAdapter that also gets the user's credits from preferences. The fragment
 * itself is passed as the request's error listener.
 */
package com.pz.xingfutao.ui.sub;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.pz.xingfutao.adapter.BbsExchangeAdapter;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.BbsBonus;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.RefreshableListViewFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.zh.dayifu.R;

import java.util.List;

public class BbsExchange extends RefreshableListViewFragment {
	private BbsExchangeAdapter adapter;
	private List<BbsBonus> bonus;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setMode(35);
		getTitleView().setText("兑换优惠券");
		getLeftButton().setImageResource(R.drawable.zuo1);
		getRightTextButton().setText("商城");
		list.setDividerHeight(1);
		list.setSelector(getActivity().getResources().getDrawable(R.drawable.selector_global_adapterview));
		list.setBackgroundColor(0xFF4040);
		// The refresh header is closed and the status set here before any data arrives; the
		// response callback repeats both calls once the list is filled.
		this.onHeaderRefreshComplete();
		setStatus(4);
		getRightTextButton().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				// Only a TabActivity host can switch away; under any other activity the button
				// does nothing.
				if(activity instanceof TabActivity){
					TabActivity tabActivity = ((TabActivity) activity);
					tabActivity.removeFragmentsAndSwitchTo(BbsExchange.this,2);
				}

				
			}
		});
		getLeftButton().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		getExchangeData();
	
	}
	public void getExchangeData(){
		String url = BbsApi.get_exchange_bonus(XFSharedPreference.getInstance(getActivity()).getUserId()+"");
		NetworkHandler.getInstance(getActivity()).stringRequest(Request.Method.GET, url, new Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				bonus = BbsApi.get_bbs_bonus(arg0);
				onHeaderRefreshComplete();
				setStatus(4);
				Log.e("wzc", "bonus---"+bonus.size());
				// Each response builds a fresh adapter rather than updating the old one, so the
				// credits shown are those stored in preferences when the response arrives.
				adapter = new BbsExchangeAdapter(bonus,getActivity(),XFSharedPreference.getInstance(getActivity()).getCredits());
				list.setAdapter(adapter);
			}
		}, this);
	}
	@Override
	public void onResume() {
		super.onResume();
		
	}
	@Override
	protected void onHeaderRefresh() {
		
	}
	@Override
	protected void onFooterRefresh() {
		
	}
}
