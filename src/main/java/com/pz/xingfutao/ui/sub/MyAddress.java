/*
 * Loads the signed-in user's shipping address from the server and shows the name, the phone and a
 * full address line built from province, city and district names. getAddress sends a GET for the
 * user id from shared preferences. Its callback stores the first entry of the "info" array in
 * fields and writes the text views. It then turns the three region ids into names by querying the
 * local ecs_region table. The edit button hands those same fields to BbsAddressEditFragment, so
 * that screen sees whatever the latest successful response left there.
 */
package com.pz.xingfutao.ui.sub;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.api.LoginApi;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.DBManager;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.zh.dayifu.R;

import org.json.JSONArray;
import org.json.JSONObject;

// MyAddress 收货地址
public class MyAddress extends BaseTitleFragment {
    /**
     * Found with findViewById in onActivityCreated and written by the response callback.
     */
    private TextView address_name;
    private TextView address_phone;
    private TextView address_address2;
    private Button update_address;
    private String consignee;
    private String address;
    private String mobile;
    /**
     * Region ids parsed from the province, city and district strings. A province id of 0 blanks
     * the address line, and a district id of 0 drops the district from it.
     */
    private int shengID;
    private int shiID;
    private int quID;
    /**
     * Region names looked up by id. Each keeps its old value when a lookup finds no row, and is
     * null before any match.
     */
    private String shengString;
    private String shiString;
    private String quString;
    /**
     * Passed, with the other fields, to the edit screen's constructor.
     */
    private String address_id;

    /**
     * Both are reassigned on every successful response.
     */
    DBManager dbHelper;
    SQLiteDatabase db;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentViewWithMode(R.layout.bbs_address, 3);
        getTitleView().setText("地址管理");
        getLeftButton().setImageResource(R.drawable.zuo1);
        getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setStatus(4);

        // Requested before the views below are looked up. Volley delivers the response later on
        // the main thread, so the callback finds them already set.
        getAddress();

        address_name = (TextView)content.findViewById(R.id.address_name);
        address_phone = (TextView)content.findViewById(R.id.address_phone);
        address_address2 = (TextView)content.findViewById(R.id.address_address2);
        update_address = (Button)content.findViewById(R.id.update_address);

        update_address.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before any successful response the strings are null and the ids are 0, and those
                // are the values the edit screen receives.
                BbsAddressEditFragment changeFragment = new BbsAddressEditFragment(consignee, mobile, address, shengID, shiID, quID, address_id);
                ((TabActivity) getActivity()).getLastFragment().startFragmentWithBackEnabled(changeFragment, "", getActivity());
            }
        });
    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back from the edit screen reloads the address. On the
        // first show this adds a second request after the one in onActivityCreated.
        getAddress();
        super.onResume();
    }

    private void getAddress() {
        String url = LoginApi.getUserAddress(XFSharedPreference.getInstance(XFApplication.getInstance()).getUserId());
        NetworkHandler.getInstance(getActivity()).stringRequest(Method.GET,url,new Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject =new JSONObject(response);
                    if(jsonObject.has("result")) {
                        // Any other result value leaves the fields and views untouched but still
                        // reaches setStatus(4) below.
                        if (jsonObject.optString("result", "").equals("success")) {
                            JSONArray json = jsonObject.getJSONArray("info");
                            // Only the first address in the array is used.
                            JSONObject addressInfo = json.getJSONObject(0);

                            consignee = addressInfo.optString("consignee", "");
                            address = addressInfo.optString("address", "");
                            mobile = addressInfo.optString("mobile", "");
                            address_id = addressInfo.optString("address_id", "");
                            String shengShow = addressInfo.optString("province", "");
                            String shiShow = addressInfo.optString("city", "");
                            String quShow = addressInfo.optString("district", "");

                            // parseInt throws on an empty or non-numeric string. For example, a
                            // missing "province" gives "" and a NumberFormatException, and the
                            // catch below then skips every update that follows, including the text
                            // views.
                            shengID = Integer.parseInt(shengShow);
                            shiID = Integer.parseInt(shiShow);
                            quID = Integer.parseInt(quShow);

                            address_name.setText(consignee);
                            address_phone.setText(mobile);
                            address_address2.setText(address);

                            // 操作地址数据库，查出省市区名称
                            dbHelper = new DBManager(MyAddress.this.getActivity());
                            dbHelper.openDatabase();

                            // Opens the database file directly at DBManager.DB_PATH plus the file
                            // name, separately from dbHelper.
                            db = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
                                    + "xingfutao.db", null);

                            Cursor sheng = db.rawQuery("select region_name from ecs_region where region_id=" + shengID, null);
                            // Reading every row and keeping the last means one match sets the
                            // name, while no match leaves the previous value in place.
                            while (sheng.moveToNext()) {
                                shengString = sheng.getString(0);
                            }
                            Cursor shi = db.rawQuery("select region_name from ecs_region where region_id=" + shiID, null);
                            while (shi.moveToNext()) {
                                shiString = shi.getString(0);
                            }
                            Cursor qu = db.rawQuery("select region_name from ecs_region where region_id=" + quID, null);
                            while (qu.moveToNext()) {
                                quString = qu.getString(0);
                            }
                            sheng.close();
                            shi.close();
                            qu.close();
                            db.close();

                            // Worked cases: a province of 0 gives an empty line. A district of 0,
                            // with names "A" and "B" and address "Road 1", gives "A-B-Road 1".
                            // Otherwise the district name goes between them, as in "A-B-C-Road 1".
                            if(address != null){
                                if (shengID == 0) {
                                    address_address2.setText(null);
                                } else {
                                    Log.i("dajshdasd", quID + "");
                                    if(quID == 0){
                                        address_address2.setText(shengString+"-"+shiString+"-"+address);
                                    }else{
                                        address_address2.setText(shengString+"-"+shiString+"-"+quString+"-"+address);
                                    }
                                }
                            } else {
                                address_address2.setText("");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so it runs after success, after a non-success result and after
                // a parse failure alike.
                setStatus(4);
            }
        },this);
    }
}
