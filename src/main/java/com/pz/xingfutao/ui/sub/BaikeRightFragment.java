/*
 * Shows a letter-grouped, fully expanded list of BaiKe entries in an ExpandableListView, with an
 * AssortView index strip beside it for jumping to a letter's group. Data arrives two ways: a chain
 * of two GET requests (an id lookup, then the list) or a broadcast with action TEST_RIGHT carrying
 * a serialized list. Both paths replace list and adapter in the same way. The index listener reads
 * adapter, so a touch before either path completes moves nothing. The receiver is registered in
 * onActivityCreated and unregistered in onDestroyView, so those two calls must stay paired.
 */
package com.pz.xingfutao.ui.sub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.teldario.pinyin.AssortView;
import com.teldario.pinyin.PinyinAdapter;
import com.pz.xingfutao.api.BbsApi;
import com.pz.xingfutao.entities.BaiKeItemEntity;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.zh.dayifu.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaikeRightFragment extends BaseTitleFragment{

	private ExpandableListView eListView;
	private AssortView assortView;
	private MyBroadcastReceiver receiver;
	
	/**
	 * Replaced whole on every data load; it stays null until the first response or broadcast,
	 * which the index listener checks for.
	 */
	private PinyinAdapter adapter;
	private List<BaiKeItemEntity> list;
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setContentViewWithMode(R.layout.main, 0);
        hideTitleBar();
        // On Android 13 and later a runtime receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts sent from this app.
        receiver = new MyBroadcastReceiver();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("TEST_RIGHT");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, intentfilter);
        }
        eListView = (ExpandableListView) content.findViewById(R.id.elist);
        assortView = (AssortView) content.findViewById(R.id.assort);

        eListView.setVerticalScrollBarEnabled(false);
        
        // Starts the request chain; the list appears only once both responses have come back.
        getFirstId();
        
        assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {

			// The popup's content view is inflated once per listener and reused across touches;
			// only the PopupWindow around it is recreated.
			View layoutView = LayoutInflater.from(getActivity()).inflate(
					R.layout.alert_dialog_menu_layout, null);
			TextView text = (TextView) layoutView.findViewById(R.id.content);
			PopupWindow popupWindow;

			public void onTouchAssortListener(String str) {
				// The letter is looked up in the adapter's key list; a letter with no group, or
				// no list yet, gives -1 and the list is left where it is, though the popup still
				// shows the letter.
				int index = adapter == null ? -1 : adapter.getAssort().getHashList().indexOfKey(str);
				if (index != -1) {
					eListView.setSelectedGroup(index);
				}
				if (popupWindow != null) {
					text.setText(str);
				} else {
					// First touch of a gesture: an 80x80 non-focusable popup is shown at the top
					// centre of the main1 view.
					popupWindow = new PopupWindow(layoutView, 80, 80, false);
					popupWindow.showAtLocation((View) getActivity()
							.findViewById(R.id.main1), Gravity.TOP
							| Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				text.setText(str);
			}

			public void onTouchAssortUP() {
				if (popupWindow != null)
					popupWindow.dismiss();
				// Cleared so the next touch builds and shows a new popup instead of only changing
				// the text of a dismissed one.
				popupWindow = null;
			}
		});
        
    }
	public void getFirstId(){
		String url = BbsApi.get_baike_firstId();
		NetworkHandler.getInstance(getActivity()).stringRequest(
				com.android.volley.Request.Method.GET, url,
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							
							// Only error_code "0x000" moves on to the list request; any other code
							// leaves the screen without data, and a body that is not JSON is only
							// printed.
							if (jsonObject.has("error_code")
									&& jsonObject.optString("error_code", "").equals("0x000")) {
								String tag_id = jsonObject.optString("rtn_info", "");
								getData(tag_id);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, this);
	}
	
	public void getData(String tag_id){
		String url = BbsApi.get_baike_list_right("1");
		NetworkHandler.getInstance(getActivity()).stringRequest(
				com.android.volley.Request.Method.GET, url,
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String arg0) {
						list = BbsApi.get_baike_right(arg0);
						adapter = new PinyinAdapter(getActivity(), list);
				        eListView.setAdapter(adapter);
				        setStatus(4);
				        // Every group is expanded so all entries show under their letter headers
				        // without any taps.
				        int groupCount = adapter.getGroupCount();
				        for(int i = 0; i < groupCount; i++){
				        	eListView.expandGroup(i);
				        }
					}
				}, this);
	}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onActivityCreated; a view torn down without this call
        // would leave the receiver registered on the activity.
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

	public class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The extra named test must hold a serializable List of BaiKeItemEntity; the cast is
			// unchecked, so other content fails only when the adapter reads it.
			if(action.equals("TEST_RIGHT")){
				list = (List<BaiKeItemEntity>) intent.getSerializableExtra("test");
				adapter = new PinyinAdapter(getActivity(), list);
		        eListView.setAdapter(adapter);
		        setStatus(4);
		        int groupCount = adapter.getGroupCount();
		        for(int i = 0; i < groupCount; i++){
		        	eListView.expandGroup(i);
		        }
		        adapter.notifyDataSetChanged();
			}
		}
	}
}
