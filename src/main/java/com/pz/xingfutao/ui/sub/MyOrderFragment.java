/*
 * Shows the user's orders in a list and, once after an order is placed, a toast confirming it.
 * Every resume puts a fresh empty list and adapter on the ListView and calls onEnterAnimationEnd.
 * That method POSTs the order URL for the user id and fills the new list from the parsed response.
 * isContentEmpty and getEmptyStateView decide when an empty-state layout with a shopping button
 * replaces the list.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.pz.xingfutao.adapter.MyOrderAdapter;
import com.pz.xingfutao.api.UserApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.OrderEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.utils.PLog;
import com.pz.xingfutao.widget.XFToast;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 菜单：订单
 * 查看我的订单
 */
public class MyOrderFragment extends BaseBackButtonFragment {
	private List<OrderEntity> datas;
	private ListView list;
	private MyOrderAdapter adapter;
	
	// 订单提交后的页面展示
	private boolean showText;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.fragment_my_order);
		getTitleView().setText(getString(R.string.title_my_order));
		
		list = (ListView)content.findViewById(R.id.list);
		datas = new ArrayList<OrderEntity>();
		adapter = new MyOrderAdapter(getActivity(), datas);
		list.setAdapter(adapter);
		
		// 订单提交后的页面展示
		showText = getArguments().getBoolean("show_text", false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getTitleView().setText(getString(R.string.title_my_order));
		
		// Rebuilt on each resume. The response callback writes into the datas created here, which
		// is the list the current adapter shows.
		list = (ListView)content.findViewById(R.id.list);
		datas = new ArrayList<OrderEntity>();
		adapter = new MyOrderAdapter(getActivity(), datas);
		list.setAdapter(adapter);
		
		// Called directly so the orders load again on every resume.
		onEnterAnimationEnd();
	}
	
	@Override
	protected void onEnterAnimationEnd() {
		new BaseTitleFragment.ArgExec(this, "success") {
			@Override
			public void set(int index, Object value) {
				switch(index) {
				case 0:
					// Only index 0 is handled; other indexes do nothing.
					if(showText) {
						XFToast.showTextShort("订单提交成功，工作人员很快会打电话跟您确认订单");
						showText = false;
					}
					break;
				}
			}
		};
		
		NetworkHandler.getInstance(getActivity()).stringRequest(
				Method.POST, 
				UserApi.getMyOrderUrl(XFSharedPreference.getInstance(getActivity()).getUserId()),
				new Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.i("myorder_info_dev", response);
				PLog.d("response", response);
				// Clearing first makes each response replace the rows instead of adding to them. A
				// null parse result leaves the list empty.
				datas.clear();
				if(UserApi.parseMyOrder(response) != null) {
					datas.addAll(UserApi.parseMyOrder(response));
				}
				adapter.notifyDataSetChanged();
				setStatus(4);
			}
			
		},this);
	}
	
	@Override
	protected boolean isContentEmpty() {
		// Empty when there is no list, no adapter or no rows.
		if(list != null && 
				list.getAdapter() != null && 
				list.getAdapter().getCount() != 0) {
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	protected View getEmptyStateView() {
		View v = inflateResource(R.layout.empty_layout_my_order);
		v.findViewById(R.id.go_shopping).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((TabActivity)getActivity()).removeFragmentsAndSwitchTo(MyOrderFragment.this, 2);
			}
			
		});
		return v;
	}
}
