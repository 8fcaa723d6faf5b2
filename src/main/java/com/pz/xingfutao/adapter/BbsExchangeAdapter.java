/*
 * Exchange screen for credits: row 0 is a header showing the current credit balance, and each
 * later row shows one BbsBonus with its credit cost, its money value and an exchange button.
 * Clicking the button sends a request with the user id and the row's money value. If the response
 * has error_code "0x000", the cost is subtracted from the balance, saved through
 * XFSharedPreference and the list is redrawn so the header shows the new balance; any other code
 * shows the response's info text in a toast.
 */
package com.pz.xingfutao.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.BbsBonus;
import com.pz.xingfutao.net.NetworkHandler;
import com.zh.dayifu.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BbsExchangeAdapter extends BaseAdapter {

	private List<BbsBonus> list;
	private Context context;
	/**
	 * Balance as a string; on a successful exchange it is parsed as an integer, so it must hold a
	 * whole number.
	 */
	private String jifen;

	public BbsExchangeAdapter(List<BbsBonus> list, Context context, String jifen) {
		this.list = list;
		this.context = context;
		this.jifen = jifen;
	}

	@Override
	public int getCount() {
		// One extra row for the header: 3 bonuses give 4 rows, and rows 1 to 3 show list items 0
		// to 2.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Bonus_top bonus_top;
		Bonus_down bonus_down;
		LayoutInflater inflater = LayoutInflater.from(context);
		switch (getItemViewType(position)) {
		case 0:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.bbs_exchange_top, null, false);
				bonus_top = new Bonus_top();

				bonus_top.jifen = (TextView) convertView.findViewById(R.id.bbs_jifen);
				bonus_top.myYouhui = (TextView) convertView.findViewById(R.id.my_youhui);
				convertView.setTag(bonus_top);
			}
			bonus_top = (Bonus_top) convertView.getTag();
			bonus_top.jifen.setText(jifen);
			break;
		case 1:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.bbs_exchange_down, null, false);
				bonus_down = new Bonus_down();
				bonus_down.youhui_jifen2 = (TextView) convertView.findViewById(R.id.youhui_jifen2);
				bonus_down.youhui_money = (TextView) convertView.findViewById(R.id.youhui_money);
				bonus_down.youhui_duihuan = (TextView) convertView.findViewById(R.id.youhui_duihuan);
				convertView.setTag(bonus_down);
			}
			bonus_down = (Bonus_down) convertView.getTag();
			// position - 1 skips the header row when indexing the bonus list.
			bonus_down.youhui_jifen2.setText(list.get(position - 1).getCredits());
			bonus_down.youhui_money.setText(list.get(position - 1).getMoney());
			// Final copy for the listener, which reads cost and money from this row's text views
			// when clicked, not from the list.
			final Bonus_down boundRow = bonus_down;
			bonus_down.youhui_duihuan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cost is taken from the displayed text, so it must be an integer string for
					// the parseInt on success.
					final String cost = boundRow.youhui_jifen2.getText().toString();
					String url = BbsApi.exchange_bonus(XFSharedPreference.getInstance(context).getUserId() + "",
							boundRow.youhui_money.getText().toString());
					Log.e("exchange", "bonus---23---" + url);
					NetworkHandler.getInstance(context).stringRequest(
							Request.Method.GET, url, new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									Log.e("exchange", "bonus---444--");
									try {
										JSONObject jsonObject = new JSONObject(response);
										// A response without error_code shows nothing and leaves
										// the balance unchanged.
										if (jsonObject.has("error_code")) {
											if (jsonObject.optString("error_code", "").equals("0x000")) {
												// Example: balance "500" and cost "120" give 380,
												// which is saved and shown.
												int jf = Integer.parseInt(jifen);
												int xu = Integer.parseInt(cost);
												XFSharedPreference.getInstance(context).putCredits(jf - xu + "");
												jifen = jf - xu + "";
												// Rebinds row 0, whose getView sets the header text
												// from the updated jifen.
												notifyDataSetChanged();
												Toast.makeText(context, "兑换成功", Toast.LENGTH_SHORT).show();
											} else {
												String info = jsonObject.optString("info", "");

												Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, null);
				}
			});
			break;

		default:
			break;
		}
		return convertView;
	}

	private class Bonus_top {
		TextView jifen;
		TextView myYouhui;
	}

	private class Bonus_down {
		TextView youhui_jifen2;
		TextView youhui_money;
		TextView youhui_duihuan;
	}
}
