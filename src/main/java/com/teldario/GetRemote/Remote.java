/*
 * Asks a remote server whether IAP should be shown for a channel, using an HTTP GET whose only
 * parameter is the channel name. It passes the raw reply and a yes/no decision to a
 * RemoteListener. getMarket checks its inputs, hands the request to NetDataManager and decodes the
 * reply inside the NetDataManager callback.
 */
package com.teldario.GetRemote;

import android.text.TextUtils;

import com.teldario.utils.LogUtils;
import com.teldario.utils.NetDataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Remote {
	
	//发送该参数，获取远程参数
	private static final String REMOTE_MARKET_PARAM_CHANNEL="channel";
	//访问的URL
	private static final String REMOTE_MARKET_URL="http://api.remote.example/market/get_market.php";
	//远程返回的结果
	private static final String REMOTE_MARKET_IF_SHOW="show";
	//表示该渠道应该显示IAP
	private static final int    REMOTE_MARKET_SHOW=1;
	//表示不显示        
	private static final int    REMOTE_MARKET_NOT_SHOW=0;
	
	
	public interface RemoteListener{
		public void onRemoteDone(String data,boolean isShow);
	}
	
	
	/**
	 * 获取远程参数，判断是否显示IAP
	 * @param channel_name 渠道名
	 * @param listener	回调，data为服务器返回的原始字符串，isShow 是否应该显示IAP
	 */
	public static void getMarket(String channel_name,final RemoteListener listener){
		// An empty channel or a null listener fails fast with NullPointerException, before any
		// request is made.
		if(TextUtils.isEmpty(channel_name) || listener==null)throw new NullPointerException("param can not be null");
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(REMOTE_MARKET_PARAM_CHANNEL, channel_name+""));
		NetDataManager.getDataByGet(REMOTE_MARKET_URL, params, new NetDataManager.NetDataListener() {
			
			@Override
			public void onGotData(String data) {
				LogUtils.showLog("remote market "+data);
				if(data!=null){
					try {
						JSONObject json = new JSONObject(data);
						// A missing show field counts as 0, and only exactly 1 gives true, so a
						// reply like {"show":2} still gives false.
						int show = json.optInt(REMOTE_MARKET_IF_SHOW, REMOTE_MARKET_NOT_SHOW);
						if(REMOTE_MARKET_SHOW==show){
							listener.onRemoteDone(data, true);
						}else{
							listener.onRemoteDone(data, false);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					// A null reply is still passed on, as false with data null.
					listener.onRemoteDone(data, false);
				}
				
				
				
			}
		});
	}

}
