/*
 * Runs one push check per start. Each start command queues a delayed check message, and its
 * handler asks PzPush to query the server with mNetDataListener as the callback. That callback
 * either schedules a retry, passes data to the app's PushListener, or stops the service. Lifecycle
 * callbacks are forwarded to the PzPush hooks.
 */
package com.teldario.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.teldario.push.PzPush;
import com.teldario.utils.LogUtils;
import com.teldario.utils.NetDataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PzPushService extends Service {
	
	private static final int MESSAGE_CHECK_PUSH=1000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any queued check so that checkPush does not run after the service is destroyed.
		mHandler.removeMessages(MESSAGE_CHECK_PUSH);
		PzPush.getInstance().onDestroyService();
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		PzPush.getInstance().onCreateService();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.showLog("PzService onStartCommand");
		PzPush.getInstance().onStartService();
		//推送服务，延时5-25秒开启
		long delay = (long) ((Math.random() * 20 + 5)*1000);
		LogUtils.showLog("PzService push delayed "+delay);
		mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_PUSH, delay);
		return super.onStartCommand(intent, START_STICKY, startId);
	}
	
	private NetDataManager.NetDataListener mNetDataListener=new NetDataManager.NetDataListener(){

		@Override
		public void onGotData(String data) {
			LogUtils.showLog(data);
			if(data==null){
				//连接错误的情况，在时机合适的情况下尝试重新计时
				if(PzPush.getInstance().canCheckPush()){
					LogUtils.showLog("recheck push started");
					mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_PUSH, PzPush.getInstance().getPushHandlerInterval());
				}else{
					LogUtils.showLog("can not recheck, PushService stopself");
					stopSelf();
				}
				return;
			}
			
			PzPush.PushListener pushlistener=PzPush.getInstance().getPushListener();
			if(pushlistener!=null){
				if(!TextUtils.isEmpty(data)){
					//判断返回的结构是否包含推送数据
					try {
						JSONObject jsonResponseContent =new JSONObject(data);
						boolean isEmpty=false;
						// When error_code is present, only a value of 0 counts as data; without
						// it, a data array must be present.
						if(jsonResponseContent.has(PzPush.PUSH_ERROR_CODE)){
							int error_code=jsonResponseContent.optInt(PzPush.PUSH_ERROR_CODE,PzPush.PUSH_NO_DATA);
							if(error_code!=PzPush.PUSH_HAS_DATA){
								isEmpty = true;
							}else{
								isEmpty = false;
							}
						}else{
							JSONArray data_array=jsonResponseContent.optJSONArray(PzPush.PUSH_DATA);
							if(data_array==null){
								isEmpty = true;
							}else{
								isEmpty = false;
							}
						}
						if(isEmpty){
							//没有返回数据，结束本次服务
						}else{
							pushlistener.onGetPush(data);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Reached for empty replies, replies without data and unparsable JSON alike, so
				// each check with a listener ends the service here.
				PzPush.getInstance().onHandlePush();
				LogUtils.showLog("push checked, PushService stopself");
				stopSelf();
				return;
			
			}else{
				LogUtils.showLog("PushService pushlistener is null");
				return;
			}
		
		}
		
	};
	
	@SuppressLint("HandlerLeak") 
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MESSAGE_CHECK_PUSH:
				PzPush.getInstance().checkPush(PzPushService.this, mNetDataListener);
				break;
			}
		}
		
	};

}
