/*
 * Shows a product's detail page as a list of up to four rows. The constructor fixes the row kinds
 * once from the entity: the header always, monthly sales unless the count is -1, the spec choice
 * when the entity has spec groups, and the description always. getItemViewType returns the stored
 * kind, so each kind keeps its own recycled layout in getView. The inner AddCartOnClickListener is
 * the confirm button of the spec popup: it checks login, joins the chosen spec ids taken from the
 * popup's ItemDetailTypeAdapter, and posts the add-to-cart request, then opens the cart or shows a
 * toast.
 */
package com.pz.xingfutao.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.pz.xingfutao.api.UserApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.ItemDetailEntity;
import com.pz.xingfutao.entities.ItemDetailTypeContentEntity;
import com.pz.xingfutao.entities.ItemDetailTypeEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.sub.LoginFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.ui.tab.fragments.TabCartFragment;
import com.pz.xingfutao.utils.LoginUtil;
import com.pz.xingfutao.utils.PLog;
import com.pz.xingfutao.utils.SystemMeasurementUtil;
import com.pz.xingfutao.widget.XFToast;
import com.zh.dayifu.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商品详情的列表：头部（大图、名称、价格）、月销量、规格选择、图文详情。<br/>
 * 随 ArticleFragment 的参数 "detail_adapter" 传递，所以可序列化；Context 不参与序列化。
 */
public class ItemDetailAdapter extends BaseAdapter implements Serializable {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 3361574860528409217L;

	/**
	 * Row kinds, which double as view type numbers; they run from 0 to 3, so they stay below the
	 * count of 4 returned by getViewTypeCount, as ListView requires.
	 */
	public static final int TYPE_HEAD = 0;
	public static final int TYPE_SOLD = 1;
	public static final int TYPE_TYPE = 2;
	public static final int TYPE_DESC = 3;

	/**
	 * Transient, so it is not written when the adapter is serialized into a Bundle; a deserialized
	 * copy has a null context.
	 */
	private transient Context context;
	private ItemDetailEntity detailEntity;
	/**
	 * 每行的类型；没有销量（-1）时不显示销量行，没有规格时不显示规格行。
	 */
	private ArrayList<Integer> rows = new ArrayList<Integer>();

	public ItemDetailAdapter(Context context, ItemDetailEntity detailEntity) {
		this.context = context;
		this.detailEntity = detailEntity;
		rows.add(TYPE_HEAD);
		// Only -1 hides the sales row; a count of 0 still shows "月销量 0".
		if (detailEntity.getSoldCount() != -1) {
			rows.add(TYPE_SOLD);
		}
		// A null spec list and an empty one both leave the spec row out, so the TYPE_TYPE case in
		// getView can loop over the list without a null check.
		if (detailEntity.getTypeEntitys() != null && detailEntity.getTypeEntitys().size() > 0) {
			rows.add(TYPE_TYPE);
		}
		rows.add(TYPE_DESC);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		// Every row returns the same entity; which part of it a row shows is decided by rows, not
		// by getItem.
		return detailEntity;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Each case inflates only when it gets no view to reuse. ListView hands back a view of the
		// same view type, so a recycled view already has the layout of its case.
		switch (getItemViewType(position)) {
		case TYPE_HEAD:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_listview_item_detail_head, null, false);
			}
			// The header picture is requested square at full screen width, e.g. 1080 by 1080 on a
			// 1080-pixel-wide screen.
			int width = SystemMeasurementUtil.getScreenWidth(context);
			NetworkHandler.getInstance(context).imageRequest(detailEntity.getImage(),
					(ImageView) convertView.findViewById(R.id.thumb), R.drawable.pre_load_image,
					R.drawable.error_image, null, width, width);
			((TextView) convertView.findViewById(R.id.title)).setText(detailEntity.getName());
			((TextView) convertView.findViewById(R.id.price)).setText("¥" + detailEntity.getShopPrice());
			break;
		case TYPE_SOLD:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_listview_item_detail_sold, null, false);
			}
			((TextView) convertView.findViewById(R.id.sold)).setText("月销量 " + detailEntity.getSoldCount());
			break;
		case TYPE_TYPE:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_listview_item_detail_type, null, false);
			}
			// 选择 颜色 尺码
			StringBuffer sb = new StringBuffer("选择");
			for (ItemDetailTypeEntity type : detailEntity.getTypeEntitys()) {
				sb.append(" " + type.getName());
			}
			((TextView) convertView.findViewById(R.id.title)).setText(sb.toString());
			break;
		case TYPE_DESC:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_listview_item_detail_common_arrow, null, false);
			}
			((TextView) convertView.findViewById(R.id.title)).setText(R.string.fragment_item_detail_title_desc);
			break;
		}
		return convertView;
	}

	/**
	 * 规格弹窗的确定按钮：mode 0 立即购买，1 加入购物车；buyNow 为 true 时加入成功后打开购物车。
	 * 每组规格都要选一个，数量取自 typeAdapter。未登录时转到登录。
	 */
	public class AddCartOnClickListener implements View.OnClickListener {

		/**
		 * Only the failure toast depends on mode: 0 shows 暂时无法购买, any other value shows 添加失败.
		 */
		private int mode;
		private List<ItemDetailTypeEntity> types;
		private ItemDetailTypeAdapter typeAdapter;
		private PopupWindow popupWindow;
		private boolean buyNow;

		public AddCartOnClickListener(int mode, List<ItemDetailTypeEntity> types, ItemDetailTypeAdapter typeAdapter,
				PopupWindow popupWindow, boolean buyNow) {
			this.mode = mode;
			this.types = types;
			this.typeAdapter = typeAdapter;
			this.popupWindow = popupWindow;
			this.buyNow = buyNow;
		}

		@Override
		public void onClick(View v) {
			// the popup was inflated with the TabActivity
			final Context ctx = v.getContext();
			// When not logged in, the popup is dismissed and a LoginFragment is pushed on the
			// current fragment; no request is sent.
			if (!LoginUtil.checkLogin()) {
				popupWindow.dismiss();
				((TabActivity) ctx).getLastFragment().startFragmentWithBackEnabled(new LoginFragment(), "", ctx);
				return;
			}
			// 所选规格的 id，逗号分隔
			StringBuffer spec = new StringBuffer();
			// A null types list means the item has no spec groups, so spec stays empty.
			if (types != null) {
				// The map is keyed by group name and holds the option picked in each group. A
				// group with no entry ends the click with a toast before dismiss is reached, so
				// the popup stays open.
				Map<String, ItemDetailTypeContentEntity> contentMap = typeAdapter.getContentMap();
				for (ItemDetailTypeEntity type : types) {
					ItemDetailTypeContentEntity content = contentMap.get(type.getName());
					if (content == null) {
						XFToast.showTextShort("请选择" + type.getName());
						return;
					}
					// Ids are joined in the order of types with commas and no spaces, e.g. picks
					// with ids 12 and 30 give "12,30".
					if (spec.length() > 0) {
						spec.append(",");
					}
					spec.append(content.getId());
				}
			}
			// The popup closes before the request is sent, so the outcome is reported only in
			// onResponse.
			popupWindow.dismiss();
			String url = UserApi.getAddCartUrl(detailEntity.getId(), XFSharedPreference.getInstance(ctx).getUserId(),
					typeAdapter.getDetailCount(), spec.toString());
			NetworkHandler.getInstance(ctx).addToStringQueue(Method.POST, url, null, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// On success with buyNow, a TabCartFragment with "extra_back_button" set to
					// true is pushed; without buyNow only a toast is shown.
					if (UserApi.checkAddToCart(response)) {
						if (buyNow) {
							TabCartFragment fragment = new TabCartFragment();
							Bundle bundle = new Bundle();
							bundle.putBoolean("extra_back_button", true);
							fragment.setArguments(bundle);
							PLog.d("bundle", fragment.getArguments().toString());
							((TabActivity) ctx).getLastFragment().startFragmentWithBackEnabled(fragment,
									ctx.getString(R.string.tab_title_cart), ctx);
						} else {
							XFToast.showTextShort("已加入购物车");
						}
					} else {
						XFToast.showTextShort(mode == 0 ? "暂时无法购买" : "添加失败");
					}
				}
			});
		}
	}
}
