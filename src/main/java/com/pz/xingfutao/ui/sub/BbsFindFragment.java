/*
 * Shows one set of search results in a list, with the search word as the title. The entity and
 * title come from the two-argument constructor. When a fragment is recreated through the no-arg
 * constructor, they come from the saved arguments instead. onActivityCreated then builds a
 * BbsFindAdapter from them.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.pz.xingfutao.adapter.BbsFindAdapter;
import com.pz.xingfutao.entities.BbsFindEntity;
import com.pz.xingfutao.ui.base.RefreshableListViewFragment;
import com.zh.dayifu.R;

public class BbsFindFragment extends RefreshableListViewFragment {
	private BbsFindEntity bbsFindEntity;
	private BbsFindAdapter adapter;
	private String title;
	/**
	 * Title and entity are held in fields and read later in onActivityCreated, so both must be set
	 * before the fragment is shown. They are kept in the arguments too, for a recreated fragment.
	 */
	public BbsFindFragment(String title, BbsFindEntity bbsFindEntity) {
		this.title = title;
		this.bbsFindEntity = bbsFindEntity;
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putSerializable("bbs_find_entity", bbsFindEntity);
		setArguments(args);
	}
	public BbsFindFragment() {
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments are read only when the entity field is null, so an instance built with the
		// two-argument constructor keeps its field values.
		if (bbsFindEntity == null && getArguments() != null) {
			title = getArguments().getString("title");
			bbsFindEntity = (BbsFindEntity) getArguments().getSerializable("bbs_find_entity");
		}
		setMode(3);
		getTitleView().setText(title);
		getLeftButton().setImageResource(R.drawable.zuo1);
		getLeftButton().setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				dismiss();
				
			}
		});
		list.setDividerHeight(1);
		list.setSelector(getActivity().getResources().getDrawable(R.drawable.selector_global_adapterview));
		list.setBackgroundColor(0xFF4040);
		// The adapter gets the title as well as the entity, so both must be restored before this
		// line.
		adapter = new BbsFindAdapter(title, getActivity(), bbsFindEntity);
		list.setAdapter(adapter);
		onHeaderRefreshComplete();
		setStatus(4);
		

	}
	@Override
	protected void onHeaderRefresh() {
		onHeaderRefreshComplete();
		
	}
	@Override
	protected void onFooterRefresh() {
		
	}

	
}
