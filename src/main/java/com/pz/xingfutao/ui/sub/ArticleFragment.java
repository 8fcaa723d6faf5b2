/*
 * Shows an article's content from the fragment arguments in an EventTextView and wires its
 * purchase, add-to-cart and cart buttons. onActivityCreated reads the item entity and an
 * ItemDetailAdapter from the arguments. The layout is built only after the enter animation ends,
 * and the text is formatted on the view's first measure pass. Purchase and add-to-cart both fill
 * one reusable bottom popup with the item's type list and give its add button an
 * AddCartOnClickListener; they differ only in the index and flag passed. The cart button opens the
 * cart tab fragment with a back button.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pz.xingfutao.adapter.ItemDetailAdapter;
import com.pz.xingfutao.adapter.ItemDetailTypeAdapter;
import com.pz.xingfutao.entities.ItemDetailEntity;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.tab.fragments.TabCartFragment;
import com.pz.xingfutao.utils.PLog;
import com.pz.xingfutao.utils.TextViewUtil;
import com.pz.xingfutao.view.PopupWindowDispatcher;
import com.pz.xingfutao.widget.EventTextView;
import com.zh.dayifu.R;

public class ArticleFragment extends BaseBackButtonFragment {

	private EventTextView tv;
	/**
	 * Ensures the content is formatted once: it is set when the layout is built and cleared by the
	 * first measure callback, since measuring can repeat.
	 */
	private boolean layout;
	private ItemDetailEntity detailEntity;
	private ItemDetailAdapter adapter; 
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setStatus(2);
		detailEntity = (ItemDetailEntity) getArguments().getSerializable("detail_entity");
		// The adapter arrives through the arguments and is used only to build its inner
		// AddCartOnClickListener.
		adapter = (ItemDetailAdapter) getArguments().getSerializable("detail_adapter");
	}

	@Override
	protected void onEnterAnimationEnd() {
		new BaseTitleFragment.ArgExec(this, "content", "article_url") {

			@Override
			protected void set(final int index, final Object value) {
				switch (index) {
				// Only index 0, the content argument, is handled; the article_url value reaches no
				// case.
				case 0:
					layout = true;
					setContentView(R.layout.fragment_article);
					tv = (EventTextView) content.findViewById(R.id.tv);
					PLog.d("on","enter");
					tv.shouldInvokeMeasureListener(true);
					tv.setOnMeasureCompleteListener(new EventTextView.OnMeasureCompleteListener() {
						
						@Override
						public void onMeasureComplete(int widthMeasureSpec, int heightMeasureSpec) {
							PLog.d("tv","asdfas");
							if (layout) {
								TextViewUtil.formatContent(getActivity(), (String) value, tv);
								layout = false;
								setStatus(4);
							}
						}
					});
					// The popup view is inflated once and reused for every click on either button.
					final View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_detail_window,null);
					final TextView addButton = (TextView) view.findViewById(R.id.add_button);
					final ListView listView = (ListView) view.findViewById(R.id.list);
					final ItemDetailTypeAdapter typeAdapter = new ItemDetailTypeAdapter(getActivity(),detailEntity,null);
					content.findViewById(R.id.purchase).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listView.setAdapter(typeAdapter);
							// The shared popup view is detached from its previous parent before it
							// is shown again.
							if (view != null && view.getParent() != null) {
								((ViewGroup) view.getParent()).removeAllViews();
							}
							PopupWindow popupWindow = PopupWindowDispatcher.getInstance(getActivity()).popupView(view, null, Gravity.BOTTOM,
									true, 0x90000000, 0, 0);
							typeAdapter.setPopupWindow(popupWindow);
							// Purchase passes index 0 and true; add-to-cart below passes index 1
							// and false.
							addButton.setOnClickListener(adapter.new AddCartOnClickListener(0,detailEntity.getTypeEntitys(),typeAdapter,popupWindow,true));
						}
					});
					content.findViewById(R.id.add_to_cart).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							listView.setAdapter(typeAdapter);
							if (view != null && view.getParent() != null) {
								((ViewGroup) view.getParent()).removeAllViews();
							}
							PopupWindow popupWindow = PopupWindowDispatcher.getInstance(getActivity()).popupView(view, null, Gravity.BOTTOM,
									true, 0x90000000, 0, 0);
							typeAdapter.setPopupWindow(popupWindow);
							addButton.setOnClickListener(adapter.new AddCartOnClickListener(1,detailEntity.getTypeEntitys(),typeAdapter,popupWindow,false));
						}
					});
					content.findViewById(R.id.cart).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							TabCartFragment fragment = new TabCartFragment();
							Bundle bundle = new Bundle();
							// Marks the cart fragment with extra_back_button before it is opened.
							bundle.putBoolean("extra_back_button", true);
							fragment.setArguments(bundle);
							PLog.d("bundle", fragment.getArguments().toString());
							startFragmentWithBackEnabled(fragment, getString(R.string.tab_title_cart), getActivity());
						}
					});
					break;
				}
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PLog.d("onDestroy", "fragment");
	}
}
