/*
 * Edits one saved delivery address: name, phone, street, and a province, city and district chosen
 * from three cascading spinners filled from the ecs_region table of a local SQLite file. Choosing
 * a province reloads the cities under it, and choosing a city reloads its districts and hides the
 * district row when there are none. Each choice keeps shengID, shiID and quID in step with the
 * spinners. When editing, those ids come in through the constructor or the arguments bundle and
 * preselect each spinner. check validates the fields and sends the update as a GET request; only a
 * response with result true stores the values in XFSharedPreference and closes the fragment.
 */
package com.pz.xingfutao.ui.sub;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.DBManager;
import com.pz.xingfutao.ui.api.KeyboardInvokeAdjustable;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.pz.xingfutao.widget.XFToast;
import com.zh.dayifu.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BbsAddressEditFragment extends BaseBackButtonFragment implements
		KeyboardInvokeAdjustable {
	private EditText consignee;
	private EditText number;
	private EditText address;
	private Spinner sheng, shi, qu;
	DBManager dbHelper;
	SQLiteDatabase db;
	private LinearLayout layout;
	private View quView;
	/**
	 * Region ids of the current choice; 0 means nothing chosen, which check rejects for province
	 * and city.
	 */
	int shengID = 0, shiID = 0,  quID = 0;
	private List<String> shengList = new ArrayList<String>();
	private List<String> shiList = new ArrayList<String>();
	/**
	 * Holds the placeholder plus the district names of the chosen city; its size also decides in
	 * check whether a district is required.
	 */
	final List<String> quList = new ArrayList<String>();
	ArrayAdapter<String> shiAdapter = null, quAdapter = null;
	private String shengString, shiString, quString;
	private String shengname, shiname, quname;
	/**
	 * Values passed in for editing; address_id names the record the update request changes.
	 */
	private String address_id, initialConsignee, initialNumber, initialAddress;

	public BbsAddressEditFragment() {
	}

	public BbsAddressEditFragment(String consignee, String number, String address, int shengID, int shiID, int quID, String address_id) {
		this.address_id = address_id;
		this.initialConsignee = consignee;
		this.initialNumber = number;
		this.initialAddress = address;
		this.shengID = shengID;
		this.shiID = shiID;
		this.quID = quID;
		// The same values also go into the arguments bundle, so a fragment rebuilt through the
		// empty constructor can restore them in onActivityCreated.
		Bundle bundle = new Bundle();
		bundle.putString("address_id", address_id);
		bundle.putString("consignee", consignee);
		bundle.putString("number", number);
		bundle.putString("address", address);
		bundle.putIntArray("ids", new int[] { shengID, shiID, quID });
		setArguments(bundle);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setStatus(4);
		// dbHelper is set only inside this block, so the whole setup runs once per fragment
		// instance even if onActivityCreated is called again.
		if (dbHelper == null) {
			Bundle args = getArguments();
			// Fields set by the constructor take priority; the arguments are read only when those
			// fields are empty, as after the system recreates the fragment through the empty
			// constructor.
			if (initialConsignee == null && args != null && args.containsKey("ids")) {
				address_id = args.getString("address_id");
				initialConsignee = args.getString("consignee");
				initialNumber = args.getString("number");
				initialAddress = args.getString("address");
				shengID = args.getIntArray("ids")[0];
				shiID = args.getIntArray("ids")[1];
				quID = args.getIntArray("ids")[2];
			}
			dbHelper = new DBManager(getActivity());
			dbHelper.openDatabase();
			String path = DBManager.DB_PATH + "/" + "xingfutao.db";
			// Every spinner query below runs on this handle, so it must be open before
			// initRegionSpinners is called.
			db = SQLiteDatabase.openOrCreateDatabase(path, null);
			setContentViewWithMode(R.layout.fragment_address_edit,
					getMode() | MODE_RIGHT_BUTTON);
			getTitleView().setText(getString(R.string.title_address_edit));
			getRightButton().setImageResource(
					R.drawable.selector_title_button_confirm);
			layout = (LinearLayout) content.findViewById(R.id.quLinear);
			quView = content.findViewById(R.id.quView);
			// Has to come after layout, quView and db are set, because the spinner listeners use
			// all three.
			initRegionSpinners();
			consignee = (EditText) content.findViewById(R.id.consignee);
			number = (EditText) content.findViewById(R.id.number);
			address = (EditText) content.findViewById(R.id.address);
			
			String sharedConsignee = initialConsignee;
			String sharedNumber = initialNumber;
			String sharedAddress = initialAddress;
			if (sharedConsignee != null)
				consignee.setText(sharedConsignee);
			if (sharedNumber != null)
				number.setText(sharedNumber);
			if (sharedAddress != null)
				address.setText(sharedAddress);
			// The keyboard's done action on the last field submits the form just as the confirm
			// button does.
			address
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							switch (actionId) {
							case EditorInfo.IME_ACTION_DONE:
								check();
								return true;
							}
							return false;
						}
					});
		}
	}

	@Override
	protected void onClick(int id) {
		switch (id) {
		case MODE_RIGHT_BUTTON:
			check();
			break;
		}
	}

	private boolean check() {
		if (consignee.getText().length() == 0) {
			XFToast.showTextShort("要填收货人的，亲");
			return false;
		}
		if (number.getText().length() == 0) {
			XFToast.showTextShort("号码呢?");
			return false;
		}

		// Only a number starting with 1 is checked against the mobile pattern; any other non-empty
		// number passes.
		if (number.getText().toString().startsWith("1")) {
			if(!isMobileNO(number.getText().toString())){
				XFToast.showTextShort("手机号码不正确");
				return false;
			}
		}

		if (address.getText().length() == 0) {
			XFToast.showTextShort("没有地址送不了货哦");
			return false;
		}
		
		//判断地址部分
		if((quList.size() > 2)){
			if (shengID == 0 || shiID == 0 || quID == 0) {
				XFToast.showTextShort("请完善地址");
				return false;
			}
		} else{
			if (shengID == 0 || shiID == 0) {
				XFToast.showTextShort("请完善地址");
				return false;
			}
		}
		
		// A hidden district row stores 0 as the district id locally; the city listener has then
		// set quID to 0 as well, which the request below sends.
		if(layout.getVisibility() == View.GONE){
			XFSharedPreference.getInstance(getActivity()).putQuId(0);
		} else {
			XFSharedPreference.getInstance(getActivity()).putQuId(quID);
		}
		// All fields travel in the URL of a GET request; the user id is read from
		// XFSharedPreference.
		String url = BbsApi.update_address(address.getText().toString(), String.valueOf(XFSharedPreference.getInstance(getActivity()).getUserId()), consignee.getText().toString(), 
				number.getText().toString(), String.valueOf(shengID), String.valueOf(shiID), String.valueOf(quID), address_id);
		NetworkHandler.getInstance(getActivity()).stringRequest(
				com.android.volley.Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							// Only result "true" stores the new values locally and closes the
							// fragment; any other result or a JSON error leaves the form open
							// without a message.
							if (jsonObject.has("result")
									&& jsonObject.optString("result", "").equals("true")) {
								Toast.makeText(getActivity(), "修改地址成功",
										Toast.LENGTH_SHORT).show();
								XFSharedPreference.getInstance(getActivity()).setAddress(address.getText().toString());
								XFSharedPreference.getInstance(getActivity()).putConsignee(consignee.getText().toString());
								XFSharedPreference.getInstance(getActivity()).putPhoneNumber(number.getText().toString());
								XFSharedPreference.getInstance(getActivity()).putShengId(shengID);
								XFSharedPreference.getInstance(getActivity()).putShiId(shiID);
								dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, this);
		// True means the request was sent, not that the update succeeded.
		return true;
	}

	public boolean isMobileNO(String mobiles) {
		// Accepts 11 digits: 13x, 14x, 15x except 154, 17x or 18x, then 8 digits. For example
		// 13812345678 matches and 15412345678 does not. The comma inside [^4,\D] also excludes a
		// literal comma.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	private ArrayAdapter<String> shengAdapter = null;

	public void initRegionSpinners() {
		sheng = (Spinner) content.findViewById(R.id.sheng);
		shi = (Spinner) content.findViewById(R.id.shi);
		qu = (Spinner) content.findViewById(R.id.qu);
		

		// Position 0 is the placeholder, so each province sits one place after its position in the
		// query result.
		shengList.add("请选择");
		Cursor cursor = db
				.rawQuery(
						"select * from ecs_region where region_type==1",
						null);
		// Column 2 of each province row supplies the name shown in the spinner.
		while (cursor.moveToNext()) {
			shengList.add(cursor.getString(2));
		}
		
		shengAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_display_style, shengList);
		shengAdapter
				.setDropDownViewResource(R.layout.spinner_style);
		sheng.setAdapter(shengAdapter);
		// Preselects by arithmetic on the id: shengID 2 gives position 1, the first entry after
		// the placeholder, so this relies on province ids following the row order from 2 upward.
		if(shengID != 0){
			sheng.setSelection(shengID - 1);
		}
		
		sheng
			.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					shengname = sheng.getSelectedItem()
							.toString();
					// The placeholder resets shengID to 0, unless a region row carries that very
					// name, and reloads the city list for that id before returning.
					if (shengname.equals("请选择")) {
						shengID = 0;
						Cursor idCursor = db
								.rawQuery(
										"select region_id from ecs_region where region_name=='"
												+ shengname
												+ "'and region_type=1",
										null);
						while (idCursor.moveToNext()) {
							shengID = idCursor.getInt(0);
						}
						Cursor cityCursor = db
				                .rawQuery(
				                        "select region_name,region_id from ecs_region where parent_id='"
				                                + shengID
				                                + "' and region_type=2",
				                        null);
						shiList.clear();
						shiList.add("请选择");
						
				        while (cityCursor.moveToNext()) {
				            shiList.add(cityCursor.getString(0));
				        }
				        shiAdapter = new ArrayAdapter<String>(
				                getActivity(),
				                R.layout.spinner_display_style, shiList);
				        shiAdapter
				                .setDropDownViewResource(R.layout.spinner_style);
				        shi.setAdapter(shiAdapter);
						return;
					}

					// The province id is found by its name; if several rows share a name, the last
					// one read wins.
					Cursor idCursor = db
							.rawQuery(
									"select region_id from ecs_region where region_name=='"
											+ shengname + "'and region_type=1",
									null);
					while (idCursor.moveToNext()) {
						shengID = idCursor.getInt(0);
						Log.i("shengid", shengID + "");
					}

					Cursor cityCursor = db
			                .rawQuery(
			                        "select region_name,region_id from ecs_region where parent_id='"
			                                + shengID
			                                + "' and region_type=2",
			                        null);
					shiList.clear();
					shiList.add("请选择");
			        while (cityCursor.moveToNext()) {
			            shiList.add(cityCursor.getString(0));
			        }
			        shiAdapter = new ArrayAdapter<String>(
			                getActivity(),
			                R.layout.spinner_display_style, shiList);
			        shiAdapter
			                .setDropDownViewResource(R.layout.spinner_style);
			        shi.setAdapter(shiAdapter);
			        
			        // When editing, the stored shiID is mapped to its city name and that entry is
			        // reselected in the freshly loaded list; cityName stays null if no row has
			        // that id.
			        if(shengID != 0){
			            String cityName = null;
			            Cursor cityNameCursor = db
			                    .rawQuery(
			                            "select region_name from ecs_region where region_id="
			                                    + shiID,
			                            null);
			            while (cityNameCursor.moveToNext()) {
			                cityName = cityNameCursor.getString(0);
			            }
			        	shi.setSelection(shiList.indexOf(cityName));
			        }
					return;
				}

				@Override
				public void onNothingSelected(
						AdapterView<?> arg0) {
				}
			});
		shi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				shiname = shi.getSelectedItem()
						.toString();
				// The city placeholder clears shiID, rebuilds the district list for it and shows
				// or hides the district row depending on whether any district was found.
				if (shiname.equals("请选择")) {
					shiID = 0;
					Cursor idCursor = db
							.rawQuery(
									"select region_id from ecs_region where region_name=='"
											+ shiname
											+ "'and region_type=2",
									null);
					while (idCursor.moveToNext()) {
						shiID = idCursor.getInt(0);
					}
					 Log.i("shiid",shiID+"");
		            Cursor districtCursor = db
		                    .rawQuery(
		                            "select region_name,region_id from ecs_region where parent_id='"
		                                    + shiID
		                                    + "' and region_type=3",
		                            null);
		            quList.clear();
		            quList.add("请选择");
		            while (districtCursor.moveToNext()) {
		            	quList.add(districtCursor.getString(0));
		            }
		            // A list holding only the placeholder means the city has no districts, so the
		            // district row and its separate view are both hidden.
		            if (quList.size() == 1) {
		                quView.setVisibility(View.GONE);
		                layout.setVisibility(View.GONE);
		            } else {
		                quView.setVisibility(View.VISIBLE);
		                layout.setVisibility(View.VISIBLE);
		                quAdapter = new ArrayAdapter<String>(
		                        getActivity(),
		                        R.layout.spinner_display_style,
		                        quList);
		                quAdapter
		                        .setDropDownViewResource(R.layout.spinner_style);
		                qu.setAdapter(quAdapter);
		                shi.setAdapter(shiAdapter);
		            }
					return;
				}

				Cursor idCursor = db
						.rawQuery(
								"select region_id from ecs_region where region_name=='"
										+ shiname + "'and region_type=2",
								null);
				while (idCursor.moveToNext()) {
					shiID = idCursor.getInt(0);
					Log.i("shiid", shiID + "");
				}

				Cursor districtCursor = db
	                    .rawQuery(
	                            "select region_name,region_id from ecs_region where parent_id='"
	                                    + shiID
	                                    + "' and region_type=3",
	                            null);
	            quList.clear();
	            quList.add("请选择");
	            while (districtCursor.moveToNext()) {
	            	quList.add(districtCursor.getString(0));
	            }
	            if (quList.size() == 1) {
	                // With no districts quID is forced to 0, which check then stores and sends as
	                // the district.
	                quID = 0;
	                quView.setVisibility(View.GONE);
	                layout.setVisibility(View.GONE);
	            } else {
	                quView.setVisibility(View.VISIBLE);
	                layout.setVisibility(View.VISIBLE);
	                quAdapter = new ArrayAdapter<String>(
	                        getActivity(),
	                        R.layout.spinner_display_style,
	                        quList);
	                quAdapter
	                        .setDropDownViewResource(R.layout.spinner_style);
	                qu.setAdapter(quAdapter);
				
			        
			        // As with cities, the stored quID is mapped to its name to preselect that
			        // district in the new list.
			        if(shengID != 0 && shiID != 0){
			            String districtName = null;
			            Cursor districtNameCursor = db
			                    .rawQuery(
			                            "select region_name from ecs_region where region_id="
			                                    + quID,
			                            null);
			            Log.i("qweqeqe", quID+"");
			            while (districtNameCursor.moveToNext()) {
			                districtName = districtNameCursor.getString(0);
			            }
			        	qu.setSelection(quList.indexOf(districtName));
			        }
	            }
				
				
				return;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		qu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				quname = qu.getSelectedItem().toString();
				// Choosing the placeholder clears quID; otherwise the district of that name under
				// the chosen city.
				if (quname.equals("请选择")) {
					quID = 0;
				} else {
					// This lookup binds its values and also filters by parent, so a district name
					// shared by two cities resolves to the one under shiID; the last matching row
					// wins.
					Cursor idCursor = db
							.rawQuery(
									"select region_id from ecs_region where region_name=? and region_type=3 and parent_id=?",
									new String[] { quname, String.valueOf(shiID) });
					while (idCursor.moveToNext()) {
						quID = idCursor.getInt(0);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

}
