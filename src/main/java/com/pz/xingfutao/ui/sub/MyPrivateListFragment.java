/*
 * Lists the signed-in user's private message conversations and opens one on tap. A single POST,
 * sent from onActivityCreated, asks for entries startIndex to startIndex + amountPerLoad, which
 * with the fixed values is 1 to 21. The response replaces the shared datas list, which the adapter
 * and the click handler both read. Tapping a row opens PrivateMessageFragment with the sender's id
 * as an argument and the sender's name as the title.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.pz.xingfutao.adapter.MyPrivateListAdapter;
import com.pz.xingfutao.api.ForumApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.PrivateMessageEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.api.RequireLogin;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.pz.xingfutao.utils.PLog;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 信息管理 列表页
 */
public class MyPrivateListFragment extends BaseBackButtonFragment implements RequireLogin{
	/**
	 * Neither this nor startIndex changes, so only this one range is ever requested.
	 */
	private static final int amountPerLoad = 20;
	private List<PrivateMessageEntity> datas;
	private int startIndex = 1;
	private ListView list;
	private MyPrivateListAdapter adapter;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.fragment_private_list);
		getTitleView().setText(getString(R.string.title_private_message));
		
		list = (ListView)content.findViewById(R.id.list);
		datas = new ArrayList<PrivateMessageEntity>();
		adapter = new MyPrivateListAdapter(getActivity(), datas);
		list.setAdapter(adapter);
		
		// 点击进入与该用户的私信页面
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				PrivateMessageFragment frag = new PrivateMessageFragment();
				Bundle data = new Bundle();
				// datas is the adapter's own list, so position maps straight to its entry.
				data.putString("from_user_id", datas.get(position).getFromUserId());
				frag.setArguments(data);
				startFragmentWithBackEnabled(frag, datas.get(position).getFromUserName(), getActivity());
			}
			
		});
		
		NetworkHandler.getInstance(getActivity()).stringRequest(
				Method.POST, 
				ForumApi.getPrivateListUrl(XFSharedPreference.getInstance(getActivity()).getUserId(),
						                    startIndex, startIndex + amountPerLoad),
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						PLog.d("response", response);
						// A body of the four-character text "null" keeps the current rows; any
						// other body replaces them.
						if(!response.equals("null")) {
							datas.clear();
							datas.addAll(ForumApi.parsePrivateList(response));
							adapter.notifyDataSetChanged();
						}
						// Runs whether or not the list was replaced.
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
}
