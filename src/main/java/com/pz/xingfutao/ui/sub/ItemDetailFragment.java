/*
 * Shows one goods item. It reads the item id, and an optional rush-buy price, from the arguments,
 * then posts a detail request. When a response parses, setup() builds the list, the spec popup and
 * the bottom buttons. One popup view and one type adapter serve the purchase button, the
 * add-to-cart button and the spec row. showTypeWindow() puts that view into a fresh PopupWindow
 * each time and binds the add button to it. detailEntity stays null until a response parses, and
 * isContentEmpty() reports exactly that.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.pz.xingfutao.adapter.ItemDetailAdapter;
import com.pz.xingfutao.adapter.ItemDetailTypeAdapter;
import com.pz.xingfutao.api.BaseApi;
import com.pz.xingfutao.api.ContentApi;
import com.pz.xingfutao.entities.ItemDetailEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.tab.fragments.TabCartFragment;
import com.pz.xingfutao.utils.PLog;
import com.pz.xingfutao.view.PopupWindowDispatcher;
import com.zh.dayifu.R;

/**
 * 商品详情：参数 "url"（商品 id），或限时抢购的 "good_id" + "shop_price"（抢购价，替换显示的价格）。
 * 图文详情在 ArticleFragment 中打开；购买、加入购物车先弹出规格和数量的选择窗口。
 */
public class ItemDetailFragment extends BaseBackButtonFragment {

	private ListView list;
	private ItemDetailEntity detailEntity;
	private ItemDetailAdapter adapter;
	private String desc;
	private String goodsId;
	/**
	 * A negative value means no override. Only a "shop_price" of 0 or more replaces the parsed
	 * price; for example, 9.9 is set on the entity after parsing.
	 */
	private float shopPrice = -1;

	private View typeWindow;
	private TextView addButton;
	private ListView typeList;
	private ItemDetailTypeAdapter typeAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setStatus(2);
		// pushed with an empty tag from the time-buy list
		if (TextUtils.isEmpty(getTag())) {
			getTitleView().setText(R.string.title_good_detail);
		}
		setContentView(R.layout.fragment_item_detail);
		list = (ListView) content.findViewById(R.id.list);

		// Both "url" and "good_id" fill goodsId, so whichever key the caller used supplies the id.
		// The "shop_price" value is cast to Float, so it must be passed as one.
		new BaseTitleFragment.ArgExec(this, "url", "good_id", "shop_price") {

			@Override
			protected void set(int index, Object value) {
				switch (index) {
				case 0:
				case 1:
					goodsId = (String) value;
					break;
				case 2:
					shopPrice = (Float) value;
					break;
				}
			}
		};

		// goodsId must already be set by the argument reader above. Status 4 follows every answer
		// that reaches this listener. If parsing gives null, setup() is skipped, so the buttons
		// get no listeners and isContentEmpty() stays true.
		NetworkHandler.getInstance(getActivity()).stringRequest(Method.POST, ContentApi.getItemDetailUrl(goodsId),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						PLog.d("item_detail", response);
						detailEntity = ContentApi.parseItemDetail(response);
						if (detailEntity != null) {
							desc = ContentApi.parseItemDetailDesc(response);
							if (shopPrice >= 0) {
								detailEntity.setShopPrice(shopPrice);
							}
							setup();
						}
						setStatus(4);
					}
				}, this);
	}

	private void setup() {
		adapter = new ItemDetailAdapter(getActivity(), detailEntity);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the spec row and the description row react to taps; other row types fall
				// through the switch.
				switch (adapter.getItemViewType(position)) {
				case ItemDetailAdapter.TYPE_TYPE:
					showTypeWindow(1, false);
					break;
				case ItemDetailAdapter.TYPE_DESC:
					ArticleFragment fragment = new ArticleFragment();
					Bundle args = new Bundle();
					args.putString("content", desc);
					// The page address is built from the item id, e.g. id 42 gives
					// BaseApi.mobileShopUrl + "goods.php?id=42". The entity and this list's
					// adapter go along as serializable values.
					args.putString("article_url", BaseApi.mobileShopUrl + "goods.php?id=" + detailEntity.getId());
					args.putSerializable("detail_entity", detailEntity);
					args.putSerializable("detail_adapter", adapter);
					fragment.setArguments(args);
					startFragmentWithBackEnabled(fragment, getString(R.string.fragment_item_detail_title_desc), getActivity());
					break;
				}
			}
		});

		// the spec and count window, as in ArticleFragment
		typeWindow = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_detail_window, null);
		addButton = (TextView) typeWindow.findViewById(R.id.add_button);
		typeList = (ListView) typeWindow.findViewById(R.id.list);
		// The type adapter gets the same detailEntity as the list adapter and starts with no popup
		// window; showTypeWindow() hands it one each time.
		typeAdapter = new ItemDetailTypeAdapter(getActivity(), detailEntity, null);

		content.findViewById(R.id.purchase).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTypeWindow(0, true);
			}
		});
		content.findViewById(R.id.add_to_cart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTypeWindow(1, false);
			}
		});
		content.findViewById(R.id.cart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TabCartFragment fragment = new TabCartFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("extra_back_button", true);
				fragment.setArguments(bundle);
				startFragmentWithBackEnabled(fragment, getString(R.string.tab_title_cart), getActivity());
			}
		});
	}

	/**
	 * mode 0 立即购买（buyNow），1 加入购物车
	 */
	private void showTypeWindow(int mode, boolean buyNow) {
		typeList.setAdapter(typeAdapter);
		// The popup view is reused, and an Android view can have only one parent. Its old
		// container is therefore emptied before the view goes into a new popup.
		if (typeWindow.getParent() != null) {
			((ViewGroup) typeWindow.getParent()).removeAllViews();
		}
		PopupWindow popupWindow = PopupWindowDispatcher.getInstance(getActivity()).popupView(typeWindow, null,
				Gravity.BOTTOM, true, 0x90000000, 0, 0);
		typeAdapter.setPopupWindow(popupWindow);
		// A new listener is made per popup, so the add button acts on this popupWindow and this
		// tap's mode and buyNow. The purchase button passes 0/true; add-to-cart and the spec row
		// pass 1/false.
		addButton.setOnClickListener(adapter.new AddCartOnClickListener(mode, detailEntity.getTypeEntitys(), typeAdapter,
				popupWindow, buyNow));
	}

	@Override
	protected boolean isContentEmpty() {
		return detailEntity == null;
	}
}
