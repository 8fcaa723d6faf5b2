/*
 * Lists favourite goods one per row, each showing thumbnail, name, price and monthly sales, with
 * add-to-cart actions. Rows are reused from convertView and filled by setup. Tapping a row opens
 * the item's image mapping. The purchase button posts an add-to-cart request and opens the cart
 * fragment on success, while the cart button only shows a toast on success, and neither shows
 * anything on failure.
 */
package com.pz.xingfutao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.pz.xingfutao.api.UserApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.ItemDetailEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.ui.tab.fragments.TabCartFragment;
import com.pz.xingfutao.utils.FragmentUtil;
import com.pz.xingfutao.utils.PLog;
import com.pz.xingfutao.widget.XFToast;
import com.zh.dayifu.R;

import java.util.List;

public class MyFavAdapter extends BaseAdapter {
	private List<ItemDetailEntity> datas;
	private Context context;

	public MyFavAdapter(Context context, List<ItemDetailEntity> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// One row per favourite, with no footer row.
		return datas.size();
	}

	@Override
	public ItemDetailEntity getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gridview_fragment_search_result, null, false);
		}
		// setup works on the whole row view, so the layout must hold the thumb, title, price,
		// sold, purchase and cart views.
		setup(convertView, position);
		return convertView;
	}

	private void setup(View includedLayout, int position) {
		ImageView thumb = (ImageView) includedLayout.findViewById(R.id.thumb);
		TextView title = (TextView) includedLayout.findViewById(R.id.title);
		TextView price = (TextView) includedLayout.findViewById(R.id.price);
		TextView sold = (TextView) includedLayout.findViewById(R.id.sold);
		TextView purchase = (TextView) includedLayout
				.findViewById(R.id.purchase);
		ImageView cart = (ImageView) includedLayout.findViewById(R.id.cart);
		// Positions fall within the list here, since the count equals its size; the else branch
		// only blanks the row.
		if (position < datas.size()) {
			final ItemDetailEntity entity = getItem(position);
			includedLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentUtil.startImageMappingFragment(context,
							entity.getItemMap());
				}
			});
			purchase.setClickable(true);
			cart.setClickable(true);
			purchase.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = UserApi.getAddCartUrl(entity.getId(), XFSharedPreference.getInstance(context).getUserId());
					// On a positive check the cart fragment opens with a back button flag, started
					// from the activity's last fragment; the cast needs the context to be a
					// TabActivity.
					NetworkHandler.getInstance(context).stringRequest(Method.POST, url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if(UserApi.checkAddToCart(response)){
								final TabCartFragment fragment = new TabCartFragment();
								Bundle bundle = new Bundle();
								bundle.putBoolean("extra_back_button", true);
								fragment.setArguments(bundle);
								PLog.d("bundle", fragment.getArguments().toString());
								((TabActivity)context).getLastFragment()
										.startFragmentWithBackEnabled(fragment,
												context.getString(R.string.tab_title_cart),
												context);
							}
						}
					}, null);
				}
			});
			cart.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = UserApi.getAddCartUrl(entity.getId(), XFSharedPreference.getInstance(context).getUserId());
					// A successful add shows a toast; a failed check leaves the screen unchanged.
					NetworkHandler.getInstance(context).stringRequest(Method.POST, url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if(UserApi.checkAddToCart(response)){
								XFToast.showTextShort("添加成功");
							}
						}
					}, null);
				}
			});
			// A null name marks a placeholder, and the row is shown blank and white with no click
			// listener.
			if (entity.getName() != null) {
				includedLayout
						.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_settings));
				thumb.setVisibility(View.VISIBLE);
				title.setVisibility(View.VISIBLE);
				price.setVisibility(View.VISIBLE);
				sold.setVisibility(View.VISIBLE);
				purchase.setVisibility(View.VISIBLE);
				cart.setVisibility(View.VISIBLE);
				// The thumbnail is requested without an explicit size.
				NetworkHandler.getInstance(context).imageRequest(
						entity.getThumb(), thumb);
				title.setText(entity.getName());
				price.setText("¥" + entity.getShopPrice());
				// A sold count of -1 hides the sales line; otherwise the figure shown adds the id,
				// parsed as an integer from its third character onward, to the sold count, so an
				// id that is not numeric from there makes parseInt throw.
				if (entity.getSoldCount() != -1) {
					sold.setVisibility(View.VISIBLE);
					sold.setText("月销量 "
							+ (entity.getSoldCount() + Integer.parseInt(entity
									.getId().substring(2))));
				} else {
					sold.setVisibility(View.GONE);
				}
			} else {
				includedLayout.setBackgroundColor(Color.WHITE);
				thumb.setVisibility(View.INVISIBLE);
				title.setVisibility(View.INVISIBLE);
				price.setVisibility(View.INVISIBLE);
				sold.setVisibility(View.INVISIBLE);
				purchase.setVisibility(View.INVISIBLE);
				cart.setVisibility(View.INVISIBLE);
				includedLayout.setOnClickListener(null);
			}
		} else {
			includedLayout.setBackgroundColor(Color.WHITE);
			thumb.setVisibility(View.INVISIBLE);
			title.setVisibility(View.INVISIBLE);
			price.setVisibility(View.INVISIBLE);
			sold.setVisibility(View.INVISIBLE);
			purchase.setVisibility(View.INVISIBLE);
			cart.setVisibility(View.INVISIBLE);
			includedLayout.setOnClickListener(null);
		}
	}

}
