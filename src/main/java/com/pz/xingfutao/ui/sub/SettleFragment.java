/*
 * Builds the checkout page for the goods passed in. It turns the choices made in SettleAdapter,
 * plus the address kept in XFSharedPreference, into one order request. The adapter reports pay
 * way, bonus and contact time through a listener into three fields. loadBonus() fills the bonus
 * list once. loadAddress() refreshes the stored address on every resume, so changes made on other
 * pages show. submit() checks the address, builds the parameters and, on success, hands over to
 * the order list.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pz.xingfutao.adapter.SettleAdapter;
import com.pz.xingfutao.api.BonusApi;
import com.pz.xingfutao.api.LoginApi;
import com.pz.xingfutao.api.UserApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.BonusEntity;
import com.pz.xingfutao.entities.F2FBundle;
import com.pz.xingfutao.entities.ItemDetailEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.api.RequireLogin;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.widget.XFToast;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 结算：收货地址、支付方式、联系时间、红包、留言和商品，提交订单。
 * 参数 "goods" 为购物车中的商品（ArrayList<ItemDetailEntity>）。
 */
public class SettleFragment extends BaseBackButtonFragment implements RequireLogin {
	private List<ItemDetailEntity> goods;
	private SettleAdapter adapter;
	private View settleButton;

	// 由 SettleAdapter 的选择更新：0 货到付款，1 支付宝
	private int payWay;
	/**
	 * Null means no bonus chosen; submit() then sends bonus id 0.
	 */
	private BonusEntity bonus;
	/**
	 * Index into R.array.spinner_time; the default 0 selects that array's first entry.
	 */
	private int phoneTime;

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.fragment_settle);
		getTitleView().setText(getString(R.string.title_settle));

		// The "goods" argument is required. The same list is given to the adapter and sent with
		// the order.
		goods = (ArrayList<ItemDetailEntity>) getArguments().getSerializable("goods");

		ListView list = (ListView) content.findViewById(R.id.list);
		TextView total = (TextView) content.findViewById(R.id.total);
		TextView save = (TextView) content.findViewById(R.id.save);
		adapter = new SettleAdapter(getActivity(), goods, total, save);
		adapter.setSettleListener(new SettleAdapter.SettleAdapterListener() {

			@Override
			public void payWaySelected(int id) {
				payWay = id;
			}

			@Override
			public void bonusSelected(BonusEntity id) {
				bonus = id;
			}

			@Override
			public void phoneTimeSelected(int id) {
				phoneTime = id;
			}
		});
		// the bonus row needs a list before the user's own bonuses have arrived
		adapter.setBonusArray(new ArrayList<BonusEntity>());
		list.setAdapter(adapter);

		settleButton = content.findViewById(R.id.settle_button);
		settleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

		loadBonus();
		setStatus(4);
	}

	@Override
	public void onResume() {
		// onResume runs after onActivityCreated, so the adapter already exists here.
		super.onResume();
		// the note from PostScriptSettleFragment
		new BaseTitleFragment.ArgExec(this, "specific_data") {
			@SuppressWarnings("unchecked")
			@Override
			protected void set(int index, Object value) {
				adapter.setMessage(((F2FBundle<String>) value).get());
			}
		};
		// The note is removed once applied, so a later resume does not apply it again.
		getArguments().remove("specific_data");
		adapter.notifyDataSetChanged();
		// also after AddressEditFragment closes
		loadAddress();
	}

	// 用户已有的红包
	private void loadBonus() {
		// No error listener is given. Until an answer with a list arrives, the empty list set in
		// onActivityCreated stays in place.
		NetworkHandler.getInstance(getActivity()).stringRequest(Method.GET, BonusApi.getBonusUrl(getActivity()),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						List<BonusEntity> bonuses = BonusApi.parseUserBonus(response);
						if (bonuses != null) {
							adapter.setBonusArray(new ArrayList<BonusEntity>(bonuses));
						}
					}
				}, null);
	}

	/**
	 * The user's address on the server replaces the stored one, which the address row shows and
	 * the order sends; its id goes to AddressEditFragment.
	 */
	private void loadAddress() {
		final XFSharedPreference prefs = XFSharedPreference.getInstance(getActivity());
		NetworkHandler.getInstance(getActivity()).stringRequest(Method.GET, LoginApi.getUserAddress(prefs.getUserId()),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// An answer whose result is not "success" leaves the stored address
							// and addressId unchanged.
							if (!jsonObject.optString("result", "").equals("success")) {
								return;
							}
							JSONArray info = jsonObject.getJSONArray("info");
							if (info.length() == 0) {
								// no address yet: saving in AddressEditFragment creates one
								AddressEditFragment.addressId = "";
								prefs.putConsignee("");
								prefs.putPhoneNumber("");
								prefs.setAddress("");
								prefs.putShengId(0);
								prefs.putShiId(0);
								// A province id of 0 is what submit() treats as having no address.
								prefs.putQuId(0);
							} else {
								JSONObject address = info.getJSONObject(0);
								// Only the first address in info is used. A province, city or
								// district that is not a number throws before anything is stored;
								// the catch below prints it and no refresh follows.
								int shengID = Integer.parseInt(address.optString("province", ""));
								int shiID = Integer.parseInt(address.optString("city", ""));
								int quID = Integer.parseInt(address.optString("district", ""));
								AddressEditFragment.addressId = address.optString("address_id", "");
								prefs.putConsignee(address.optString("consignee", ""));
								prefs.putPhoneNumber(address.optString("mobile", ""));
								prefs.setAddress(address.optString("address", ""));
								prefs.putShengId(shengID);
								prefs.putShiId(shiID);
								prefs.putQuId(quID);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, null);
	}

	private void submit() {
		XFSharedPreference prefs = XFSharedPreference.getInstance(getActivity());
		String consignee = prefs.getConsignee();
		String mobile = prefs.getPhoneNumber();
		String address = prefs.getAddress();
		// All three text fields must be non-empty and a province chosen. After loadAddress() finds
		// no address, shengId is 0 and this check stops the order.
		if (TextUtils.isEmpty(consignee) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(address)
				|| prefs.getShengId() == 0) {
			XFToast.showTextShort("请先填写收货地址");
			return;
		}
		String message = adapter.getMessage();
		// phoneTime selects the text of the chosen time slot; e.g. 0 sends the first entry of
		// R.array.spinner_time.
		String bestTime = getResources().getStringArray(R.array.spinner_time)[phoneTime];
		Map<String, String> params = UserApi.getOrderSubmitParams(prefs.getUserId(), consignee, mobile, address,
				prefs.getShengId(), prefs.getShiId(), prefs.getQuId(), payWay, bestTime,
				bonus != null ? bonus.getBonusId() : 0, message != null ? message : "", goods);

		// one order per tap: the button comes back only when the order failed
		settleButton.setEnabled(false);
		NetworkHandler.getInstance(getActivity()).addToStringWithPost(UserApi.getOrderSubmitUrl(), params,
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						settleButton.setEnabled(true);
						XFToast.showTextShort("网络不给力，订单提交失败");
					}
				}, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// A null order number means the order was refused. The button is
						// re-enabled and the server's reason is shown, or a general message when
						// that reason is empty.
						String orderSn = UserApi.parseOrderSubmit(response);
						if (orderSn == null) {
							settleButton.setEnabled(true);
							String reason = UserApi.parseOrderSubmitError(response);
							XFToast.showTextShort(reason.length() > 0 ? reason : "订单提交失败");
							return;
						}
						// showOrders() needs the activity and resources, so an answer that arrives
						// after this page has gone is dropped.
						if (isAttachedToActivity()) {
							showOrders(orderSn);
						}
					}
				});
	}

	/**
	 * Closes checkout (the cart below reloads) and opens the order list, which confirms the order.
	 */
	private void showOrders(String orderSn) {
		MyOrderFragment fragment = new MyOrderFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("show_text", true);
		bundle.putString("success", "订单" + orderSn + "提交成功");
		fragment.setArguments(bundle);
		// The tag and the activity are taken before dismiss(). The order list is then started from
		// the fragment that is last once checkout is gone.
		String tag = getString(R.string.title_my_order);
		TabActivity activity = (TabActivity) getActivity();
		dismiss();
		activity.getLastFragment().startFragmentWithBackEnabled(fragment, tag, activity);
	}
}
