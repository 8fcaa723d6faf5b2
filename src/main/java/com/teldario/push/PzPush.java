/*
 * Schedules a daily push check and asks a push server for the app's push data. startPush stores
 * the caller's listener and request parameters in the shared singleton. It also arms a repeating
 * AlarmManager alarm that starts PzPushService, and saves the package name to SharedPreferences.
 * The service later calls the on*Service hooks, which forward to the stored listener. It also
 * calls checkPush, which rebuilds the parameters from the saved package when none are held in
 * memory, refreshes the date and sends the GET. canCheckPush and the interval getters let the
 * service choose between retrying and stopping.
 */
package com.teldario.push;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.Time;

import com.teldario.service.PzPushService;
import com.teldario.utils.LogUtils;
import com.teldario.utils.NetDataManager;
import com.teldario.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PzPush {
	
	public static final String SHARED_PREF_PUSH="push_shared";
	public static final String SHARED_PREF_PUSH_PACKAGE="push_shared_package";
	
	
	//向推送服务器获取数据
	public static final String				PUSH_URL="http://push.service.example/browser_admin/push_data";
	//传入给推送服务器的参数键名--包名
	public static final String				PUSH_PARAM_PACKAGE="package";
	//传入给推送服务器的参数键名--日期
	public static final String				PUSH_PARAM_DATE="date";
	//传入给推送服务器的参数键名-是否测试
	public static final String              PUSH_PARAM_CESHI_NEW="ceshi";
	//幸福桃的包名
	public static final String				PUSH_PARAM_PACKAGE_XFT="com.pz.xingfutao";
	//模拟盈的包名
	public static final String              PUSH_PARAM_PACKAGE_AD="com.pzad";
	//测试用包名
	public static final String				PUSH_PARAM_PACKAGE_CESHI="com.kukuai.ceshi";
	//推送服务器返回的键名 ，有无数据
	public static final String				PUSH_ERROR_CODE="error_code";
	//推送服务器返回的键名，包含具体数据
	public static final String				PUSH_DATA="data";
	//无推送数据
	public static final int					PUSH_NO_DATA=1;
	//有推送数据
	public static final int					PUSH_HAS_DATA=0;
	//检查推送的开始时间点(小时)
	private static final int                PUSH_START_TIME=19;
	//检查推送的结束时间点（小时）
	private static final int                PUSH_END_TIME=22;
	//设置检查推送开始的间隔时间(毫秒)  默认24小时
	private static final long               PUSH_ALARM_INTERVAL=24*60*60*1000;
	//当时机合适，监测到无推送时，重新监测的间隔时间(毫秒) 默认30分钟
	private static final long               PUSH_HANDLER_INTERVAL=30*60*1000;
	
	
	
	//开始结束检查时间，默认  19-22
	private int mPushStartTime=PUSH_START_TIME;
	/**
	 * These values are read when used: the hours by canCheckPush and by the first alarm in
	 * startPush, and the alarm interval only when startPush arms the alarm.
	 */
	private int mPushEndTime=PUSH_END_TIME;
	private long mPushAlarmInterval=PUSH_ALARM_INTERVAL;
	private long mPushHandlerInterval=PUSH_HANDLER_INTERVAL;
	/**
	 * 设置每天检测时间的时间段
	 * @param start 小时
	 * @param end	小时
	 */
	public void setPushCheckTime(int start, int end) {
		mPushStartTime=start;mPushEndTime=end;
	}
	/**
	 * 设置在时间点开始时，多长时间检测一次
	 * @param interval
	 */
	public void setPushAlarmInterval(long interval){
		// Must be set before startPush, because an alarm that is already armed keeps its old
		// interval.
		mPushAlarmInterval=interval;
	}
	/**
	 * 设置在已经检测到无推送时，若时机仍然可用，后续多长时间查询一次推送数据
	 * @param interval
	 */
	public void setPushHandlerInterval(long interval){
		mPushHandlerInterval=interval;
	}

	private static PzPush mInstance;
	
	/**
	 * Creates one shared instance on first use; PzPushService reaches the listener and parameters
	 * through it.
	 */
	public static PzPush getInstance(){
		if(mInstance==null){
			mInstance=new PzPush();
		}
		return mInstance;
	}
	
	private PzPush(){
		
	}
	
	/**
	 * 当前时间是否适合监测推送，默认为19-22点
	 * @return
	 */
	public boolean canCheckPush(){
		Time time=new Time();
		time.setToNow();
		// Both bounds are inclusive by hour, so with 19-22 the window runs from 19:00 to 22:59,
		// and 18:59 or 23:00 give false.
		if(time.hour>=mPushStartTime&&time.hour<=mPushEndTime){
			return true;
		}else{
			return false;
		}
	}
	
	public interface PushListener{
		/** 开始服务 */
		public void onStartService();
		/** 创建服务 */
		public void onCreateService();
		/** 取消服务 */
		public void onDestroyService();
		/** 处理推送信息 */
		public void onHandlePush();
		
		/** 得到推送信息 */
		public void onGetPush(String data);
	}
	
	/**
	 * Request parameters shared with checkPush: either the caller's list from startPush or a list
	 * rebuilt from the saved package name.
	 */
	private List<NameValuePair> mParams;
	//本类加入的日期参数，每次检查时换成当天的
	private NameValuePair       mDate;
	private PushListener        mPushListener;
	public PushListener getPushListener(){
		return mPushListener;
	}
	/**
	 * 开始检测推送,一天一次
	 * @param context
	 * @param pushlistener 由外部对收到的消息进行处理，请去com.teldario.push.PzPush.java中查询相关参数的意义
	 */
	public void startPush(Context context,final PushListener pushlistener,final List<NameValuePair> params){
		if(pushlistener==null)throw new NullPointerException("pushlistener can not be null");
		if(params==null)throw new NullPointerException("push params can not be null");
		// Only the first call takes effect; later calls keep the earlier listener, params and
		// alarm.
		if(mPushListener == null){
			mPushListener = pushlistener;
			mParams = params;
			//先开启一个pendingIntent
			Intent i = new Intent("teldario.intent.action.START_PUSH");
			i.setComponent(new ComponentName(context, PzPushService.class));
			// Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls refer to the same
			// PendingIntent rather than create a second one.
			PendingIntent pendingIntent = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			//设置Calendar，作为检测的起始时间
			Calendar calendar = Calendar.getInstance();
			// Math.random() is below 1, so hour is always 1. With the default start of 19, the
			// first alarm is set for today at 20:mm:ss, with mm and ss each between 1 and 59.
			int hour = (int) (Math.random() * 1 + 1);
			calendar.set(Calendar.HOUR_OF_DAY, mPushStartTime + hour);
			int minute = (int) (Math.random() * 59 + 1);
			calendar.set(Calendar.MINUTE, minute);
			int second = (int) (Math.random() * 59 + 1);
			calendar.set(Calendar.SECOND, second);
			LogUtils.showLog("PzPush delayed " + hour + " hour, " + minute + " minutes, " + second + " seconds");
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			//每天设置一个检测推送的计时器
			am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mPushAlarmInterval, pendingIntent);
			LogUtils.showLog("push alarm started");
			//保存当前包名，因为service会自动起，没有参数进入,后续还要使用
			for(NameValuePair pair:params){
				if(PUSH_PARAM_PACKAGE.equals(pair.getName())){
					String pkgName=pair.getValue();
					SharedPreferences sp=context.getApplicationContext().getSharedPreferences(SHARED_PREF_PUSH, Context.MODE_PRIVATE);
					sp.edit().putString(SHARED_PREF_PUSH_PACKAGE, pkgName).commit();
					break;
				}
			}
			
		}else{
			LogUtils.showLog("check push already start, return");
		}
		
	}
	/**
	 * 在PushService里，当push监测无效时，间隔多长时间后重新连接服务器(毫秒)
	 * @return
	 */
	public long getPushHandlerInterval(){
		return mPushHandlerInterval;
	}
	/**
	 * These four hooks are called by PzPushService and do nothing until startPush has set a
	 * listener.
	 */
	public void onStartService(){
		if(mPushListener!=null){
			mPushListener.onStartService();
		}
	}
	public void onCreateService(){
		if(mPushListener!=null){
			mPushListener.onCreateService();
		}
	}
	public void onDestroyService(){
		if(mPushListener!=null){
			mPushListener.onDestroyService();
		}
	}
	public void onHandlePush(){
		if(mPushListener!=null){
			mPushListener.onHandlePush();
		}
	}
	
	/**
	 * 向推送服务器查询推送数据，结果通过listener回调，失败时回调null
	 */
	@SuppressLint("SimpleDateFormat")
	public void checkPush(Context context,NetDataManager.NetDataListener listener){
		// With no stored listener or no callback, nothing is sent and no callback is made.
		if((mPushListener!=null) && (listener!=null)){
			SharedPreferences sp=context.getApplicationContext().getSharedPreferences(SHARED_PREF_PUSH, Context.MODE_PRIVATE);
			String package_name=sp.getString(SHARED_PREF_PUSH_PACKAGE, null);
			LogUtils.showLog("push check package "+package_name);
			if(!NetworkUtils.isNetworkAvailable(context)){
				listener.onGotData(null);
			}else{
				// mParams is null when startPush has not run in this process; the request is then
				// rebuilt from the package name saved by startPush.
				if(mParams==null){
					if(package_name==null){
						listener.onGotData(null);
						return;
					}
					mParams=new ArrayList<NameValuePair>();
					mParams.add(new BasicNameValuePair(PUSH_PARAM_PACKAGE, package_name));
					//如果没有设置时间，就用现在的时间当作当前时间
					SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
					String cur_time=format.format(new Date(System.currentTimeMillis()));
					mParams.add(mDate=new BasicNameValuePair(PUSH_PARAM_DATE, cur_time));
				}
				// Only the saved test package name adds the extra ceshi flag to the request.
				if(PUSH_PARAM_PACKAGE_CESHI.equals(package_name)){
					mParams.add(new BasicNameValuePair(PUSH_PARAM_CESHI_NEW, "ceshi"));
				}
				try{
					// Caller-supplied params may lack a date; today's date in yyyy-MM-dd, e.g.
					// 2020-01-31, is added then, and renewed on each check.
					mParams.remove(mDate);
					if(!hasParams(mParams, PUSH_PARAM_DATE)){
						SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
						String cur_time=format.format(new Date(System.currentTimeMillis()));
						mParams.add(mDate=new BasicNameValuePair(PUSH_PARAM_DATE, cur_time));
					}
					LogUtils.showLog(mParams.toString());
					NetDataManager.getDataByGet(PUSH_URL, mParams, listener);
				}catch(Exception e){
					e.printStackTrace();
					listener.onGotData(null);
				}
			}
			
		}
	}

	/**
	 * Matches by name only; a null list or an empty key gives false.
	 */
	private boolean hasParams(List<NameValuePair> params,String key){
		if(params==null || TextUtils.isEmpty(key))return false;
		for(NameValuePair pair:params){
			if(key.equals(pair.getName())){
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns the live list, so changes made by the caller affect the next checkPush.
	 */
	public List<NameValuePair> getParams() {
		return mParams;
	}
	
	
}
