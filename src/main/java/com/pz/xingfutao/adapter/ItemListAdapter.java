/*
 * Shows goods two to a row in a list and ends the list with a loading footer whose text says
 * whether more items are coming. Each row binds its two halves through setup with item indexes 2p
 * and 2p+1, and a half past the end of the list, or whose entity has no name, is blanked. Each
 * filled half opens the item's image mapping on tap and offers two add-to-cart buttons that post
 * the item id and stored user id. One button opens the cart fragment on success, and the other
 * only shows a toast.
 */
package com.pz.xingfutao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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
import com.pz.xingfutao.utils.SystemMeasurementUtil;
import com.pz.xingfutao.widget.XFToast;
import com.zh.dayifu.R;

import java.util.List;

public class ItemListAdapter extends BaseAdapter {
	private List<ItemDetailEntity> datas;
	private Context context;
	/**
	 * Whether all items are loaded; it picks the footer text.
	 */
	private boolean doneLoading;
	/**
	 * Text view of the footer last bound, kept so setDoneLoading can change its text without a
	 * list refresh.
	 */
	private TextView footerLoading;
	/**
	 * Half the screen width, used for both sides of the thumbnail request.
	 */
	private int HALF_THUMB_SIZE;

	public ItemListAdapter(Context context, List<ItemDetailEntity> datas) {
		this.context = context;
		this.datas = datas;
		doneLoading = false;
		HALF_THUMB_SIZE = SystemMeasurementUtil.getScreenWidth(context) / 2;
	}

	public void setDoneLoading(boolean doneLoading) {
		this.doneLoading = doneLoading;
		if (footerLoading != null) {
			if (doneLoading) {
				footerLoading.setText("全部加载完毕");
			} else {
				footerLoading.setText("正在加载...");
			}
		}
	}

	public boolean isDoneLoading() {
		return doneLoading;
	}

	@Override
	public int getCount() {
		// Rows needed for the items, rounded up, plus one footer row: 5 items give 3 + 1 = 4 rows,
		// and an empty list gives the footer alone.
		return datas.size() % 2 == 0 ? datas.size() / 2 + 1
				: (datas.size() + 1) / 2 + 1;
	}

	@Override
	public ItemDetailEntity getItem(int position) {
		// Indexes the item list directly, not the rows; setup passes item indexes here.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the last row is the footer.
		return position == getCount() - 1 ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case 0:
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_listview_item_list, null, false);
			}
			// Row p shows items 2p and 2p+1; with 5 items, row 2 gets items 4 and 5, and index 5
			// is past the end, so the right half is blanked.
			setup(convertView.findViewById(R.id.left_item), position * 2);
			setup(convertView.findViewById(R.id.right_item),
					(position + 1) * 2 - 1);
			break;
		case 1:
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_listview_footer_loading, null, false);
			}
			footerLoading = (TextView) convertView.findViewById(R.id.quote);
			// Set here as well, because the footer may be bound after setDoneLoading has run.
			footerLoading.setText(doneLoading ? "全部加载完毕" : "正在加载...");
			break;
		}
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
		// Out-of-range halves are blanked in the else branch below, with their click listener
		// cleared and every child made invisible.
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
					// The request carries the item id and the user id from shared preferences.
					String url = UserApi.getAddCartUrl(entity.getId(), XFSharedPreference.getInstance(context).getUserId());
					NetworkHandler.getInstance(context).addToStringQueue(Method.POST, url, null, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if(UserApi.checkAddToCart(response)){
								// The cart opens as a new fragment with a back button flag in its
								// arguments, started from the activity's last fragment; the cast
								// needs the adapter's context to be a TabActivity.
								final TabCartFragment fragment = new TabCartFragment();
								Bundle bundle = new Bundle();
								bundle.putBoolean("extra_back_button", true);
								fragment.setArguments(bundle);
								PLog.d("bundle", fragment.getArguments().toString());
								((TabActivity)context).getLastFragment()
										.startFragmentWithBackEnabled(fragment,
												context.getString(R.string.tab_title_cart),
												context);
							}else{
								XFToast.showTextShort("暂时无法购买");
							}
						}
					});
				}
			});
			cart.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = UserApi.getAddCartUrl(entity.getId(), XFSharedPreference.getInstance(context).getUserId());
					NetworkHandler.getInstance(context).stringRequest(Method.POST, url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if(UserApi.checkAddToCart(response)){
								XFToast.showTextShort("添加成功");
							}else{
								XFToast.showTextShort("添加失败");
							}
						}
					}, null);
				}
			});
			// A null name marks a placeholder entity, shown as an empty white cell.
			if (entity.getName() != null) {
				includedLayout
						.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_settings));
				thumb.setVisibility(View.VISIBLE);
				title.setVisibility(View.VISIBLE);
				price.setVisibility(View.VISIBLE);
				sold.setVisibility(View.VISIBLE);
				purchase.setVisibility(View.VISIBLE);
				cart.setVisibility(View.VISIBLE);
				NetworkHandler.getInstance(context).imageRequest(
						entity.getThumb(),
						thumb,
						R.drawable.pre_load_image,
						R.drawable.error_image,
						null,
						HALF_THUMB_SIZE,
						HALF_THUMB_SIZE);
				title.setText(entity.getName());
				price.setText("¥" + entity.getShopPrice());
				// A sold count of -1 hides the monthly sales line.
				if (entity.getSoldCount() != -1) {
					sold.setVisibility(View.VISIBLE);
					Log.d("count",entity.getSoldCount()+"");
					sold.setText("月销量 " + entity.getSoldCount());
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
