/*
 * Builds the checkout list: row 0 holds delivery info, payment choice, delivery time and bonus
 * controls, then one row per purchased item, then a summary row with item count, delivery cost and
 * a note. Each payment or bonus handler recomputes the grand total from item prices and counts. It
 * adds a flat 15 delivery charge when the subtotal is 199 or less, subtracts the bonus money and,
 * when payWay is 1, the aliSale discount, and writes the results into the two TextViews given to
 * the constructor. Choices are kept in fields so that redrawn rows restore them, and they are
 * reported through SettleAdapterListener.
 */
package com.pz.xingfutao.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.api.BonusApi;
import com.pz.xingfutao.api.UserApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.BonusEntity;
import com.pz.xingfutao.entities.ItemDetailEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.DBManager;
import com.pz.xingfutao.ui.sub.AddressEditFragment;
import com.pz.xingfutao.ui.sub.PostScriptSettleFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.utils.LoginUtil;
import com.pz.xingfutao.utils.PLog;
import com.pz.xingfutao.utils.SystemMeasurementUtil;
import com.pz.xingfutao.widget.XFToast;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.List;

public class SettleAdapter extends BaseAdapter{
	/**
	 * Purchased items; list position i+1 shows datas.get(i), and every total is summed from their
	 * shop price times purchase count.
	 */
	private List<ItemDetailEntity> datas;
	private Context context;
	/**
	 * The summary row's note view, bound only when that row is first inflated; getMessage returns
	 * null until then.
	 */
	private TextView message;
	/**
	 * One sixth of the screen width, used as both width and height when item thumbnails are
	 * requested.
	 */
	private int ONE_SIXTH_IMAGE_SIZE;
	private TextView totalPriceTextView;
	private TextView saveTextView;
	/**
	 * Note text pushed in by setMessage and written into the note view on each draw of the summary
	 * row.
	 */
	private String msg;
	/**
	 * 0 when the huodaofukuan button is checked and 1 for zhifubao; only 1 subtracts aliSale. It
	 * stays 0 until the radio group changes.
	 */
	private int payWay;
	private SettleAdapterListener listener;
	/**
	 * Last text typed into the bonus code field, put back into the field whenever row 0 is
	 * redrawn.
	 */
	private String enteredBonusCode;
	/**
	 * Bonuses given to setBonusArray; bonus spinner position p above 0 maps to bonuses.get(p - 1).
	 */
	private ArrayList<BonusEntity> bonuses;
	/**
	 * Bonus from a verified code; the spinner handlers, the check button and unchecking the box
	 * set it back to null.
	 */
	private BonusEntity selectedBonus;
	private boolean bonusChecked;
	/**
	 * Bonus spinner of row 0, null until that row is first drawn.
	 */
	private Spinner bonusSpinner;
	/**
	 * Decides which bonus area is hidden on redraw; each handler that sets one of these flags true
	 * sets the other false.
	 */
	private boolean useUserBonus;
	private boolean useWeixinBonus;
	/**
	 * Bonus spinner position restored on redraw; 0 is the prompt entry meaning no bonus.
	 */
	private int userBonusIndex;
	/**
	 * Spinner entries: index 0 is a prompt, then one "name money" entry per bonus, so it holds
	 * bonuses.size() + 1 strings.
	 */
	private ArrayList<String> bonusText;
	private int selectedPhoneIndex;
	/**
	 * Discount for payWay 1, starting from the cached preference and replaced once the network
	 * response arrives.
	 */
	private int aliSale;
	/**
	 * Label put back into bonus_price on redraw when no verified bonus is selected.
	 */
	private String priceString;

	DBManager dbHelper;
	/**
	 * True only after a code was verified as SUCCESS; checking the box again then reapplies
	 * bonusMoney to the totals.
	 */
	private boolean isCheckCode = false;
	SQLiteDatabase db;
	/**
	 * Money of the last verified code, 0 otherwise; bonuses chosen in the spinner don't set it.
	 */
	private int bonusMoney = 0;

	/**
	 * Region ids read from preferences and their names looked up by getAddress.
	 */
	private int shengID;
	private String shengString;
	private int shiID;
	private String shiString;
	private int quID;
	private String quString;
	public SettleAdapter(Context context, List<ItemDetailEntity> data, TextView totalPrice, TextView save){
		this.context = context;
		this.datas = data;
		ONE_SIXTH_IMAGE_SIZE = SystemMeasurementUtil.getScreenWidth(context) / 6;
		this.totalPriceTextView = totalPrice;
		this.saveTextView = save;

		bonusText = new ArrayList<String>();
		// Starting from the cached value gives the first draw a number; the response then
		// overwrites the cache and redraws so the zhifubao label shows the new amount. No error
		// listener is passed.
		aliSale = XFSharedPreference.getInstance(XFApplication.getInstance()).getAliSale();
		NetworkHandler.getInstance(context).stringRequest(Method.GET, UserApi.getAliSaleUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				aliSale = UserApi.parseAliSale(response);
				XFSharedPreference.getInstance(XFApplication.getInstance()).putAliSale(aliSale);
				notifyDataSetChanged();
			}
		}, null);

	}

	/**
	 * Rebuilds the spinner text from the given list; for example two bonuses give three entries,
	 * the prompt first.
	 */
	public void setBonusArray(ArrayList<BonusEntity> bonus){
		bonuses = bonus;
		bonusText.clear();
		bonusText.add("选择已有红包");
		for(BonusEntity entity:bonuses){
			bonusText.add(entity.getBonusName() + " "+entity.getMoney()+"元");
		}
		// When row 0 has already been drawn, its spinner gets a fresh adapter over the rebuilt
		// list.
		if(bonusSpinner != null){
			ArrayAdapter<String> bonusAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, bonusText);
			bonusSpinner.setAdapter(bonusAdapter);
		}
	}
	/**
	 * Reads the note from the summary row's view, so it returns null until that row has been
	 * drawn.
	 */
	public String getMessage() {
		return (message != null && message.getText() != null) ? message.getText().toString() : null;
	}
	/**
	 * Stored only; it shows up the next time the summary row is drawn.
	 */
	public void setMessage(String msg) {
		this.msg = msg;
	}

	public void setSettleListener(SettleAdapterListener listener){
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// Header row, one row per item, summary row; an empty cart still gives 2 rows.
		return datas.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getViewTypeCount(){
		return 3;
	}

	@Override
	public int getItemViewType(int position){
		// With 3 items, position 0 gives type 0, positions 1 to 3 give type 1 and position 4 gives
		// type 2.
		return position == 0 ? 0 : (position == datas.size() + 1 ? 2 : 1);
	}

	// Looks up the saved province/city/district names in the local region database
	private void getAddress(){
		// openDatabase is called first, then the region file at DB_PATH/xingfutao.db is opened
		// directly for the three lookups.
		dbHelper = new DBManager(context);
		dbHelper.openDatabase();

		db = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH+"/"+ "xingfutao.db", null);
		shengID = XFSharedPreference.getInstance(context).getShengId();
		shiID = XFSharedPreference.getInstance(context).getShiId();
		quID = XFSharedPreference.getInstance(context).getQuId();
		Log.i("789798", quID+"");

		// Each query keeps the name from the last matching row; if none matches, the field keeps
		// its earlier value, null at first.
		Cursor c1 = db.rawQuery("select "+"region_name"+" from ecs_region where region_id="+shengID, null);
		while(c1.moveToNext()){
			shengString = c1.getString(0);
		}
		c1.close();
		Cursor c2 = db.rawQuery("select "+"region_name"+" from ecs_region where region_id="+shiID, null);
		while(c2.moveToNext()){
			shiString = c2.getString(0);
		}
		c2.close();
		Cursor c3 = db.rawQuery("select "+"region_name"+" from ecs_region where region_id="+quID, null);
		while(c3.moveToNext()){
			quString = c3.getString(0);
		}
		c3.close();
		// The lookups run again on every draw of row 0, opening and closing the database each
		// time.
		db.close();


	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// The view type picks one of three layouts, so a recycled convertView always comes from
		// the same layout.
		switch(getItemViewType(position)){
		case 0:{
				if(convertView == null){
					convertView = inflater.inflate(R.layout.item_listview_settle_info, null, false);
				}
				// Preferences are read on each draw, so a redraw picks up details saved in
				// AddressEditFragment.
				final String sharedAddress = XFSharedPreference.getInstance(context).getAddress();
				final String sharedConsignee = XFSharedPreference.getInstance(context).getConsignee();
				final String sharedNumber = XFSharedPreference.getInstance(context).getPhoneNumber();

				/***************地址三级联动*********************/
				getAddress();
				/****************************************/

				final RadioGroup group = (RadioGroup)convertView.findViewById(R.id.pay_on_delivery);
				// The label embeds the current aliSale, so it changes after the network response
				// redraws the list.
				final RadioButton zhifubao = (RadioButton)convertView.findViewById(R.id.zhifubao);
				zhifubao.setText("支付宝支付（立减"+aliSale+"元)");
				final RadioButton huodaofukuan = (RadioButton)convertView.findViewById(R.id.huodaofukuan);
				// The address is empty when shengID is 0; the district part is left out when quID
				// is 0, giving e.g. "province-city-street".
				if (sharedAddress != null) {
					if(shengID == 0){
					((TextView)convertView.findViewById(R.id.address)).setText(null);
					}else{
					// quID is read from preferences again here, the same source getAddress used.
					quID = XFSharedPreference.getInstance(context).getQuId();
					 Log.i("dajshdasd", quID+"");
					 if (quID == 0) {
						 ((TextView)convertView.findViewById(R.id.address)).setText(shengString+"-"+shiString+"-"+sharedAddress);
					 }else{
						 ((TextView)convertView.findViewById(R.id.address)).setText(shengString+"-"+shiString+"-"+quString+"-"+sharedAddress);
					 }



					}
				}
				else {
					((TextView)convertView.findViewById(R.id.address)).setText("");
				}

				if(sharedConsignee != null){
					((TextView)convertView.findViewById(R.id.consignee)).setText(sharedConsignee);
				}else{
					((TextView)convertView.findViewById(R.id.consignee)).setText("");
				}

				if (sharedNumber != null){
					((TextView)convertView.findViewById(R.id.number)).setText(sharedNumber);
				}else{
					((TextView)convertView.findViewById(R.id.number)).setText("");
				}

				// Maps the checked button to payWay, tells the listener and recomputes totals.
				// Example: subtotal 100, bonusMoney 10, payWay 1, aliSale 5 gives 100 + 15 - 10 -
				// 5 = "¥100.0", and saved = 10 + 5 = "¥15.00".
				group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						if(checkedId == huodaofukuan.getId()){
							payWay = 0;
						}else if(checkedId == zhifubao.getId()){
							payWay = 1;
						}
						if(listener != null){
							listener.payWaySelected(payWay);
						}

						// Each line's float subtotal is added to a float sum, so the total keeps its
						// decimals. Example: 9.9 x 3 = 29.7.
						float sumPrice = 0;
						for(int i=0;i<datas.size();i++){
							float price = datas.get(i).getShopPrice();

							sumPrice += price * datas.get(i).getPurchaseCount();
						}


						// A subtotal above 199 ships free; otherwise the 15 delivery charge is
						// added before the bonus is taken off.
						if(sumPrice > 199){
							sumPrice -= bonusMoney;
						}else{
							sumPrice += 15;
							sumPrice -= bonusMoney;
						}
						sumPrice -= payWay==1? aliSale:0;
						totalPriceTextView.setText("¥" + sumPrice);

						int save = 15;
						// The saved amount counts the 15 delivery charge only when the reduced
						// total is still above 199.
						save =(sumPrice > 199)?(bonusMoney + save): bonusMoney;
						save += payWay==1? aliSale:0;
						saveTextView.setText("¥" + save + ".00");
						// Redrawing re-runs getView for row 0, which rebuilds the controls from
						// the stored fields.
						notifyDataSetChanged();

					}
				});

				// Opens AddressEditFragment through the TabActivity's last fragment, so context
				// must be a TabActivity.
				convertView.findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((TabActivity)context).getLastFragment().startFragmentWithBackEnabled(new AddressEditFragment(), "", context);
					}
				});
				Button checkButton = (Button)convertView.findViewById(R.id.bonus_checkCodeButton);
				final EditText bonusCode = (EditText)convertView.findViewById(R.id.bonus_code);
				// Only afterTextChanged does work: it stores the code so a redraw keeps what was
				// typed.
				bonusCode.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						enteredBonusCode = s.toString();
					}
				});
				final TextView bonusPrice = (TextView)convertView.findViewById(R.id.bonus_price);
				final View detail = convertView.findViewById(R.id.bonus_detail);
				// Hidden fields carry the verified bonus id and money; the id becomes "0" when a
				// code fails.
				final TextView hiddenBonusId = (TextView)convertView.findViewById(R.id.bonus_hidden_id);
				final TextView hiddenBonusPrice = (TextView)convertView.findViewById(R.id.bonus_hidden_price);
				Spinner timeSpinner = (Spinner)convertView.findViewById(R.id.Spinner_time);
				// Time options come from a string array resource; the chosen position is sent as
				// phoneTimeSelected and kept for redraws.
				String []items = context.getResources().getStringArray(R.array.spinner_time);
				ArrayAdapter<String> timeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
				timeSpinner.setAdapter(timeAdapter);
				timeSpinner.setSelection(selectedPhoneIndex);
				timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if(listener !=null){
							listener.phoneTimeSelected(position);
						}
						selectedPhoneIndex = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

				// Only one bonus source is shown: a spinner bonus hides the code area and a
				// verified code hides the spinner area.
				final View weixinBonusArea = convertView.findViewById(R.id.weixin_bonus_area);
				weixinBonusArea.setVisibility(useUserBonus?View.GONE:View.VISIBLE);
				final View userBonusArea = convertView.findViewById(R.id.user_bonus);
				userBonusArea.setVisibility(useWeixinBonus?View.GONE:View.VISIBLE);
				bonusCode.setText(enteredBonusCode);
				// A verified bonus shows its money; otherwise the last stored label is restored,
				// if any.
				if(selectedBonus != null){
					bonusPrice.setText("优惠" + selectedBonus.getMoney() + "元");

				}else if(!TextUtils.isEmpty(priceString)){
					bonusPrice.setText(priceString);
				}
				TextView weixinBonus = (TextView)convertView.findViewById(R.id.weixin_bonus);
				// Tapping copies a fixed account text to the clipboard and confirms with a toast.
				weixinBonus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						@SuppressWarnings("deprecation")
						ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText("example_wechat_id");
						Toast.makeText(context, "已复制微信号，快去微信关注我们吧", Toast.LENGTH_SHORT).show();
					}
				});
				final CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.used_bonus);
				// Unchecking recomputes totals with no bonus and clears every bonus field,
				// notifying the listener with null. Checking reapplies a verified code's money
				// when isCheckCode is true, then shows the detail area and sends the current
				// selectedBonus.
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						bonusChecked = isChecked;

							if(!isChecked){
								{
									float sumPrice = 0;
									for(int i=0;i<datas.size();i++){
										float price = datas.get(i).getShopPrice();

										sumPrice += price * datas.get(i).getPurchaseCount();

									}
									// Example with subtotal 250 and payWay 0: no delivery charge,
									// total "¥250.0", saved "¥15".
									sumPrice += sumPrice>199?0:15;
									sumPrice -= payWay==1? aliSale:0;
									totalPriceTextView.setText("¥" + sumPrice);

									int save = 0;
									save = (sumPrice > 199)?(save + 15):save;
									save += payWay==1? aliSale:0;
									saveTextView.setText("¥" + save);
								}

								detail.setVisibility(View.GONE);
								useWeixinBonus = false;
								useUserBonus = false;
								priceString = "优惠0元";
								userBonusIndex = 0;
								selectedBonus = null;
								bonusMoney =0;
								if(listener != null){
									listener.bonusSelected(null);
								}
							}else{
								if(isCheckCode){
								{
									float sumPrice = 0;
									bonusPrice.setText("优惠" + bonusMoney + "元");
									for(int i=0;i<datas.size();i++){
										float price = datas.get(i).getShopPrice();

										sumPrice += price * datas.get(i).getPurchaseCount();

									}

									if(sumPrice > 199){
										sumPrice -= bonusMoney;
									}else{
										sumPrice += 15;
										sumPrice -= bonusMoney;
									}
									sumPrice -= payWay==1? aliSale:0;
									totalPriceTextView.setText("¥" + sumPrice);

									int save = 0;
									save =(sumPrice > 199)?(bonusMoney + save + 15): (bonusMoney + save);
									save += payWay==1? aliSale:0;
									saveTextView.setText("¥" + save + ".00");
								}

							}
								detail.setVisibility(View.VISIBLE);
								// The spinner area appears only for a logged-in user with at least
								// one bonus and no verified code in use.
								userBonusArea.setVisibility(LoginUtil.checkLogin() && bonuses.size()>0 && !useWeixinBonus?View.VISIBLE:View.GONE);
								if(listener != null){
									listener.bonusSelected(selectedBonus);
								}
							}
					}
				});
				// Restores the stored state; since the listener is already attached, a change of
				// state runs the handler above.
				checkBox.setChecked(bonusChecked);
				// Rejects an empty code with a toast; otherwise clears any verified bonus, shows a
				// pending label and stores it in priceString so a redraw during the request keeps
				// it.
				checkButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final String code = bonusCode.getText().toString();

						if (code == null || code.length() <= 0) {
							XFToast.showTextShort("优惠券不能为空");
							return;
						}
						selectedBonus = null;
						bonusPrice.setText("验证中...");
						priceString = bonusPrice.getText().toString();
						NetworkHandler.getInstance(context).addToStringQueue(Method.POST, BonusApi.getCheckBonusCodeUrl(code), null, new Response.Listener<String>() {
							public void onResponse(String result) {
								PLog.e("settle_debug","verify bonus result "+result);
								try {
									String status = BonusApi.checkBonus(result);
									// Any status other than SUCCESS is shown as a toast, and the
									// code bonus is reset to 0 before the totals are recomputed
									// without it.
									if (!status.equals("SUCCESS")) {
										hiddenBonusId.setText("0");

										isCheckCode = false;
										bonusMoney = 0;
										float sumPrice = 0;
										XFToast.showTextShort(status);
										bonusPrice.setText("优惠："+bonusMoney+"元");
										// A code accepted earlier is dropped too, and redraws show no bonus.
										priceString = bonusPrice.getText().toString();
										useWeixinBonus = false;
										if(listener != null){
											listener.bonusSelected(null);
										}
										for(int i=0;i<datas.size();i++){
											float price = datas.get(i).getShopPrice();

											sumPrice += price * datas.get(i).getPurchaseCount();

										}

										if(sumPrice > 199){
											sumPrice -= bonusMoney;
										}else{
											sumPrice += 15;
											sumPrice -= bonusMoney;
										}
										sumPrice -= payWay==1? aliSale:0;
										totalPriceTextView.setText("¥" + sumPrice);

										int save = 0;
										save =(sumPrice > 199)?(bonusMoney + save +15): (bonusMoney + save);
										save += payWay==1? aliSale:0;
										saveTextView.setText("¥" + save + ".00");
										return;
									}
									// On success the entity fills the hidden fields and its money,
									// cast to int, becomes bonusMoney for later recomputes.
									final BonusEntity bonusEntity = BonusApi.getBonusEntity(result);
									hiddenBonusId.setText(bonusEntity.getBonusId()+"");
									hiddenBonusPrice.setText(bonusEntity.getMoney()+"");
									int money = (int) bonusEntity.getMoney();

									isCheckCode = true;
									bonusMoney = money;
									// Totals and the hidden spinner area change only for money of
									// 0 or more; the entity is still selected below either way.
									if (money >= 0) {
										float sumPrice = 0;
										bonusPrice.setText("优惠"+money+"元");
										for(int i=0;i<datas.size();i++){
											float price = datas.get(i).getShopPrice();

											sumPrice += price * datas.get(i).getPurchaseCount();

										}
										if(sumPrice > 199){
											sumPrice -= money;
										}else{
											sumPrice += 15;
											sumPrice -= money;
										}
										sumPrice -= payWay==1? aliSale:0;
										totalPriceTextView.setText("¥" + sumPrice);

										int save = 0;
										save =(sumPrice > 199)?(money + save + 15): (money + save);
										save += payWay==1? aliSale:0;
										saveTextView.setText("¥" + save+".00");
										userBonusArea.setVisibility(View.GONE);
									}

									// Makes the verified code the active bonus and resets the
									// spinner state, applied to the views on the next redraw.
									selectedBonus = bonusEntity;
									useWeixinBonus = true;
									userBonusIndex=0;
									useUserBonus = false;
									if(listener != null){
										listener.bonusSelected(bonusEntity);
									}
								} catch (Exception e) {
								}
							}
						});
					}
				});
				// Kept in a field so setBonusArray can swap the adapter after this row is drawn.
				bonusSpinner = (Spinner)convertView.findViewById(R.id.spinner_user_bonus);
				ArrayAdapter<String> bonusAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, bonusText);
				bonusSpinner.setAdapter(bonusAdapter);

				// Position 0 clears any bonus; a later position applies that bonus's money.
				// Example: subtotal 180, money 20, payWay 0 gives 180 + 15 - 20 = "¥175.0" and
				// saved "¥20.00".
				bonusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						weixinBonusArea.setVisibility(position == 0?View.VISIBLE:View.GONE);
						// The upper bound guards against a position past the current text list.
						if(position > 0 && position < bonusText.size()){
							BonusEntity entity = bonuses.get(position - 1);
							if(listener != null){
								listener.bonusSelected(entity);
							}

							// A float sum, as in the other handlers, so the total can show decimals.
							float sumPrice = 0;
							bonusPrice.setText("优惠"+entity.getMoney()+"元");
							 for(int i=0;i<datas.size();i++){
								float price = datas.get(i).getShopPrice();
 								sumPrice += datas.get(i).getPurchaseCount() * price;
							}
							if(sumPrice>199){
							 sumPrice -= entity.getMoney();
							}else{
							 sumPrice = sumPrice + 15 - entity.getMoney();
							}
							sumPrice -= payWay==1? aliSale:0;
							totalPriceTextView.setText("¥" + sumPrice);

							int save = 0;
							save = (int) ((sumPrice>199)?(entity.getMoney() + 15):entity.getMoney());
							save += payWay==1? aliSale:0;
							saveTextView.setText("¥" + save+".00");
							useUserBonus = true;
							userBonusIndex=position;
							useWeixinBonus = false;
							selectedBonus = null;
							priceString = "优惠0元";
						}else{
							float sumPrice = 0;
							bonusPrice.setText("优惠"+ " 0元");
							 for(int i=0;i<datas.size();i++){
								float price = datas.get(i).getShopPrice();
 								sumPrice += datas.get(i).getPurchaseCount() * price;
							}
							if(!(sumPrice>199)){
							 sumPrice +=15;
							}
							sumPrice -= payWay==1? aliSale:0;
							totalPriceTextView.setText("¥" + sumPrice);

							int save = 0;
							save = (sumPrice>199)?(15):0;
							save += payWay==1? aliSale:0;
							saveTextView.setText("¥" + save+".00");
							useUserBonus = true;
							userBonusIndex=position;
							useWeixinBonus = false;
							selectedBonus = null;
							priceString = "优惠0元";
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				// Restores the stored spinner position after the listener is set.
				bonusSpinner.setSelection(userBonusIndex);
			} break;
		// Item rows use position - 1 as the index into datas, since row 0 is the header.
		case 1:{
				if(convertView == null){
					convertView = inflater.inflate(R.layout.item_listview_settle_good, null, false);
				}
				if(datas.get(position-1).getThumb() != null){
					// The thumbnail is requested at the one-sixth size with preload and error
					// images; with no thumb the view keeps what it showed before.
					NetworkHandler.getInstance(context).imageRequest(datas.get(position-1).getThumb(), (ImageView)convertView.findViewById(R.id.thumb), R.drawable.pre_load_image, R.drawable.error_image, null, ONE_SIXTH_IMAGE_SIZE, ONE_SIXTH_IMAGE_SIZE);
				}

				// Comma-separated type names become bracketed tags after the name, e.g. "a,b"
				// gives " [a]  [b] "; a single name gets one tag.
				String typename = datas.get(position-1).getTypeNames();//获取 该产品的  商标类型
				StringBuffer sb = new StringBuffer("");
				if (typename != null) {
					if (typename.indexOf(",")!=-1) {
						String []arr = typename.split(",");
						for (int i = 0; i < arr.length; i++) {
							sb.append(" ["+arr[i]+"] ");
						}
					}else{
						sb.append(" ["+typename+"] ");
					}
				}

				((TextView)convertView.findViewById(R.id.title)).setText(datas.get(position-1).getName() + sb.toString());
				((TextView)convertView.findViewById(R.id.count)).setText(datas.get(position - 1).getPurchaseCount() + "");
				((TextView)convertView.findViewById(R.id.price)).setText(datas.get(position - 1).getShopPrice()*datas.get(position - 1).getPurchaseCount() + "");
			} break;
		// Count, delivery cost and goods total are filled only when this view is first inflated.
		case 2:{
				if(convertView == null){
					convertView = inflater.inflate(R.layout.item_listview_settle_total, null, false);
					message = (TextView)convertView.findViewById(R.id.message);
					//计算得到 总量
					int count = 0;
					float totalPrice = 0;
					for(int i=0;i<datas.size();i++){
						count+= datas.get(i).getPurchaseCount();
						float price = datas.get(i).getShopPrice();
						totalPrice += datas.get(i).getPurchaseCount() * price;
					}
					//根据总量做设定
					((TextView)convertView.findViewById(R.id.count)).setText(count + "");
					((TextView)convertView.findViewById(R.id.delivery_cost)).setText((totalPrice>199?"¥0.0":"¥15.00"));
					((TextView)convertView.findViewById(R.id.total_price)).setText("¥"+totalPrice);

					// Opens the note editor, passing the current note under "content" only when it
					// is not empty.
					message.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PostScriptSettleFragment fragment = new PostScriptSettleFragment();
							if(SettleAdapter.this.message.getText().length() > 0){
								Bundle bundle = new Bundle();
								bundle.putString("content", SettleAdapter.this.message.getText().toString());
								fragment.setArguments(bundle);
							}
							((TabActivity)context).getLastFragment().startFragmentWithBackEnabled(fragment, "", context);
						}
					});

				}


			// Applied on every draw, so text from setMessage replaces what the view showed.
			if(msg != null){
				message.setText(msg);
			}
		} break;
	}
		return convertView;
	}

	/**
	 * Callbacks for the host: payWay is 0 or 1, bonus is null when cleared, and index is the
	 * delivery time position.
	 */
	public interface SettleAdapterListener{
		public void payWaySelected(int payWay);
		public void bonusSelected(BonusEntity bonus);
		public void phoneTimeSelected(int index);
	}
}
