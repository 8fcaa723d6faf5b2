/*
 * Shows the amount of a bonus the user has won, and lets the user go back to the first tab or
 * share the win to WeChat. onActivityCreated registers with the WeChat API, binds the views and
 * wires both buttons. onEnterAnimationEnd reads the "money" argument into the money field and the
 * amount label, and onDestroy unregisters from WeChat. The share text reads money at click time,
 * so it shows 0 until the argument has been applied.
 */
package com.pz.xingfutao.ui.sub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pz.xingfutao.ui.api.KeyboardInvokeAdjustable;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.pz.xingfutao.utils.Renderer;
import com.pz.xingfutao.widget.XFToast;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.zh.dayifu.R;

import java.io.ByteArrayOutputStream;

public class BonusDetailFragment extends BaseBackButtonFragment implements KeyboardInvokeAdjustable {

	TextView textView;
	Button usedButton;
	
	/**
	 * Created and registered in onActivityCreated and unregistered in onDestroy; the share click
	 * uses it to send its request.
	 */
	IWXAPI iwxApi;
	
	Button shareButton;
	
	/*
	 * 获得红包的金额
	 */
	int money=0;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setContentView(R.layout.fragment_bonus_detail);
		//向微信注册
		iwxApi=WXAPIFactory.createWXAPI(getActivity(), Renderer.getMMID(), true);
		iwxApi.registerApp(Renderer.getMMID());
		
		
		
		setStatus(4);
		getTitleView().setText("获得红包");
		textView = (TextView)content.findViewById(R.id.bonus_detail_money);
		usedButton = (Button)content.findViewById(R.id.bonus_detail_used);
		shareButton=(Button)content.findViewById(R.id.bonus_detail_sharebutton);
		// Assumes the host activity is a TabActivity; any other host makes the cast fail.
		usedButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TabActivity activity = (TabActivity)getActivity();
				activity.switchToTab(0);
			}
		});
		
		//分享按钮点击事件
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WXTextObject msg=new WXTextObject();
				msg.text="我已经领取了红包"+money+"元你也快来吧~";
				
				WXMediaMessage wxMM=new WXMediaMessage();
				wxMM.title="小伙伴们快来领取红包吧~";
				wxMM.mediaObject=msg;
				
				// The thumbnail is the bonus drawable scaled to 60 by 60 pixels and stored as JPEG
				// bytes at quality 80.
				Bitmap thumb=BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.hbjb);
				thumb=Bitmap.createScaledBitmap(thumb, 60, 60, false);
				ByteArrayOutputStream baos=new ByteArrayOutputStream();
				thumb.compress(Bitmap.CompressFormat.JPEG,80, baos);
				wxMM.thumbData = baos.toByteArray();
				
				//发送请求、发送消息
				SendMessageToWX.Req req=new SendMessageToWX.Req();
				req.message=wxMM;
				// The current time in milliseconds gives each request its own transaction id.
				req.transaction=String.valueOf(System.currentTimeMillis());
				
				// Posts to the timeline when the installed WeChat reports a supported API level at
				// or above this constant, and otherwise to a chat session.
				req.scene=iwxApi.getWXAppSupportAPI()>=0x21020001?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
				
				if(!iwxApi.sendReq(req)){
					XFToast.showTextShort("暂时无法分享，稍后再试试");
				}else{
					XFToast.showTextShort("正在分享");
				}
				
			}
		});
	}
	
	/*
	 * 销毁时取消微信注册
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(iwxApi!=null){
			iwxApi.unregisterApp();
		}
	}
	

	@Override
	protected void onEnterAnimationEnd() {
		new ArgExec(this,"money") {
			@Override
			protected void set(int index, Object value) {
				switch (index) {
				case 0:
					// Index 0 carries the "money" argument; the cast fails if it is not an
					// Integer.
					money = (Integer)value;
					textView.setText(value + ".00元");
					break;
				}
			}
		};
	}

}
