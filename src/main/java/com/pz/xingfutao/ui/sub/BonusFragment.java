/*
 * Lets the user claim a bonus by phone number. A click with a non-empty number POSTs to the bonus
 * URL. When BonusApi.checkBonus reports "SUCCESS", the amount from the same response is passed as
 * the "money" argument to a BonusDetailFragment, which opens with back enabled. Any other status
 * text is shown as a toast.
 */
package com.pz.xingfutao.ui.sub;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.pz.xingfutao.api.BonusApi;
import com.pz.xingfutao.net.NetworkHandler;
import com.pz.xingfutao.ui.api.KeyboardInvokeAdjustable;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.pz.xingfutao.widget.XFToast;
import com.zh.dayifu.R;

public class BonusFragment extends BaseBackButtonFragment implements KeyboardInvokeAdjustable{

	private Button bonusButton;
	private EditText phone;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps the keyboard hidden on entry and resizes the window when it opens.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.fragment_bonus);
		setStatus(2);
		bonusButton = (Button)content.findViewById(R.id.bonus_button);
		phone = (EditText)content.findViewById(R.id.bonus_phone);
		setStatus(4);
		getTitleView().setText("领取红包");
		bonusButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only emptiness is checked; the number is sent as typed.
				if(phone.getText().length()>0){
					NetworkHandler.getInstance(getActivity()).addToStringQueue(Request.Method.POST, BonusApi.getBonusUrl(phone.getText().toString()), BonusFragment.this, new Response.Listener<String>() {
						@Override
						public void onResponse(String arg0) {
							// A parse exception is only printed, and setStatus(4) below still runs
							// in every case.
							try {
								String status=BonusApi.checkBonus(arg0);
								if(status.equals("SUCCESS")){
									BonusDetailFragment success=new BonusDetailFragment();
									Bundle args=new Bundle();
									int money=BonusApi.getMoney(arg0);
									args.putInt("money",money);
									success.setArguments(args);
									startFragmentWithBackEnabled(success,"",getActivity());
								}else{
									XFToast.showTextShort(status);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							setStatus(4);
						}
					});
				}else{
					XFToast.showTextShort("手机号码不能为空");
				}
			}
		});
	}
	
	
}
