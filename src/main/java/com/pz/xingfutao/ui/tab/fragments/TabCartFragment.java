/*
 * Shows the logged-in user's cart from the server, lets each line's count be changed or the line
 * be deleted, and opens SettleFragment with the lines. loadCart is the one refresh path: it runs
 * from onResume and each time the hidden tab is shown again, and it empties the list when nobody
 * is logged in. The list datas is shared by the adapter, updateTotal and the settle button. A
 * count change or delete touches datas only after the server confirms it; the adapter is then
 * notified and the total is recomputed. getEmptyStateView offers a login when logged out, and
 * otherwise a jump to the store tab.
 */
package com.pz.xingfutao.ui.tab.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.pz.xingfutao.api.UserApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.ItemDetailEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.api.RequireLogin;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.sub.LoginFragment;
import com.pz.xingfutao.ui.sub.SettleFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.utils.LoginUtil;
import com.pz.xingfutao.utils.SystemMeasurementUtil;
import com.pz.xingfutao.widget.XFToast;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车：服务器上该用户的购物车，可改数量、删除，结算进入 SettleFragment。
 * 作为标签页时没有返回按钮；被打开时参数 "extra_back_button" 为 true，带返回按钮。
 * 未登录时（只有标签页会这样，打开的页面会先转到登录）显示登录提示。
 */
public class TabCartFragment extends BaseTitleFragment implements RequireLogin {
	private ListView list;
	private TextView total;
	private List<ItemDetailEntity> datas;
	private CartAdapter adapter;
	private int thumbSize;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.fragment_tab_cart);
		getTitleView().setText(getString(R.string.tab_title_cart));

		// TabActivity.createTab gives the tab an empty Bundle, so getBoolean falls back to false
		// and the tab shows the plain title mode.
		if (getArguments() != null && getArguments().getBoolean("extra_back_button", false)) {
			setMode(3);
			getLeftButton().setImageResource(R.drawable.selector_title_button_back);
		} else {
			setMode(MODE_TITLE);
		}

		// Thumbnails are requested square at a fifth of the screen width, e.g. 216 px on a 1080 px
		// wide screen.
		thumbSize = SystemMeasurementUtil.getScreenWidth(getActivity()) / 5;
		list = (ListView) content.findViewById(R.id.list);
		total = (TextView) content.findViewById(R.id.total2);
		datas = new ArrayList<ItemDetailEntity>();
		adapter = new CartAdapter();
		list.setAdapter(adapter);

		content.findViewById(R.id.settle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With an empty cart the settle button does nothing.
				if (datas.isEmpty()) {
					return;
				}
				SettleFragment fragment = new SettleFragment();
				Bundle bundle = new Bundle();
				// The list is copied, so later deletes or reloads of datas do not change what
				// SettleFragment holds; the entities themselves are shared.
				bundle.putSerializable("goods", new ArrayList<ItemDetailEntity>(datas));
				fragment.setArguments(bundle);
				((TabActivity) getActivity()).getLastFragment().startFragmentWithBackEnabled(fragment,
						getString(R.string.title_settle), getActivity());
			}
		});
	}

	@Override
	protected void onClick(int id) {
		switch (id) {
		// The left button is only given a back image when the page was opened with
		// "extra_back_button"; dismiss takes the page off TabActivity's back stack.
		case MODE_LEFT_BUTTON:
			dismiss();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// also runs when a page above closes (after logging in, after an order)
		loadCart();
	}

	/**
	 * Switching tabs shows and hides, which does not call onResume.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			loadCart();
		}
	}

	private void loadCart() {
		// list stays null until onActivityCreated has run, so an early onResume or onHiddenChanged
		// does nothing.
		if (list == null) {
			return;
		}
		// Logged out: the lines and total of a previous user are cleared rather than left on
		// screen.
		if (!LoginUtil.checkLogin()) {
			datas.clear();
			adapter.notifyDataSetChanged();
			updateTotal();
			setStatus(4);
			return;
		}
		NetworkHandler.getInstance(getActivity()).stringRequest(Method.POST,
				UserApi.getCartListUrl(XFSharedPreference.getInstance(getActivity()).getUserId()),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The list is replaced on each response, so a reload from onResume
						// followed by one from onHiddenChanged does not duplicate lines.
						datas.clear();
						datas.addAll(UserApi.parseCartList(response));
						adapter.notifyDataSetChanged();
						updateTotal();
						setStatus(4);
					}
				}, this);
	}

	/**
	 * The entity's count is set only after the server confirms, so on failure the row keeps its
	 * old count.
	 */
	private void changeCount(final ItemDetailEntity entity, final int count) {
		String url = UserApi.getCartChangeUrl(entity.getId(), XFSharedPreference.getInstance(getActivity()).getUserId(), count);
		NetworkHandler.getInstance(getActivity()).stringRequest(Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (UserApi.checkCartChange(response)) {
					entity.setPurchaseCount(count);
					adapter.notifyDataSetChanged();
					updateTotal();
				} else {
					XFToast.showTextShort("修改数量失败");
				}
			}
		}, null);
	}

	private void delete(final ItemDetailEntity entity) {
		String url = UserApi.getCartDeleteUrl(entity.getId(), XFSharedPreference.getInstance(getActivity()).getUserId());
		NetworkHandler.getInstance(getActivity()).stringRequest(Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (UserApi.checkCartChange(response)) {
					datas.remove(entity);
					adapter.notifyDataSetChanged();
					updateTotal();
					// the last line gone: the empty cart shows
					if (datas.isEmpty()) {
						setStatus(4);
					}
				} else {
					XFToast.showTextShort("删除失败");
				}
			}
		}, null);
	}

	/**
	 * Sums price times count over every line, e.g. 12.5 × 2 + 3.0 × 1 = 28.0, shown as "¥28.00";
	 * an empty cart shows "¥0.00".
	 */
	private void updateTotal() {
		float sum = 0;
		for (ItemDetailEntity entity : datas) {
			sum += entity.getShopPrice() * entity.getPurchaseCount();
		}
		total.setText("¥" + String.format("%.2f", sum));
	}

	@Override
	protected boolean isContentEmpty() {
		return datas == null || datas.isEmpty();
	}

	@Override
	protected View getEmptyStateView() {
		View v = inflateResource(R.layout.empty_layout_tab_cart);
		TextView goShopping = (TextView) v.findViewById(R.id.go_shopping);
		// The login state is read when the view is inflated, and it decides both the text and what
		// the button does.
		if (!LoginUtil.checkLogin()) {
			((TextView) v.findViewById(R.id.quote)).setText("登录后才能查看购物车哦");
			goShopping.setText("立即登录");
			goShopping.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((TabActivity) getActivity()).getLastFragment().startFragmentWithBackEnabled(new LoginFragment(), "", getActivity());
				}
			});
		} else {
			// Passing this fragment makes it slide out when it was opened as a page; index 2 is
			// the store tab (TabStoreFragment).
			goShopping.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((TabActivity) getActivity()).removeFragmentsAndSwitchTo(TabCartFragment.this, 2);
				}
			});
		}
		return v;
	}

	/**
	 * Reads datas directly, so every change to datas must be followed by notifyDataSetChanged; the
	 * position serves as the item id.
	 */
	private class CartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, which is why the click listeners are set again on each bind: a
			// reused row then acts on the entity it now shows.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_listview_tab_cart_list, parent, false);
			}
			final ItemDetailEntity entity = datas.get(position);

			NetworkHandler.getInstance(getActivity()).imageRequest(entity.getThumb(),
					(ImageView) convertView.findViewById(R.id.thumb), R.drawable.pre_load_image,
					R.drawable.error_image, null, thumbSize, thumbSize);
			String typeNames = entity.getTypeNames();
			((TextView) convertView.findViewById(R.id.title)).setText(entity.getName()
					+ (typeNames != null && typeNames.length() > 0 ? " [" + typeNames + "]" : ""));
			((TextView) convertView.findViewById(R.id.price)).setText(getString(R.string.fragment_tab_cart_unit_price)
					+ "¥" + String.format("%.2f", entity.getShopPrice()));
			((TextView) convertView.findViewById(R.id.count)).setText(entity.getPurchaseCount() + "");

			convertView.findViewById(R.id.decrease).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// at least one; a line goes away with delete
					if (entity.getPurchaseCount() > 1) {
						changeCount(entity, entity.getPurchaseCount() - 1);
					}
				}
			});
			convertView.findViewById(R.id.increase).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// No upper limit is checked here; the new count is sent as it is.
					changeCount(entity, entity.getPurchaseCount() + 1);
				}
			});
			convertView.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delete(entity);
				}
			});
			return convertView;
		}
	}
}
