/*
 * Acts on the intent's PUSH_TYPE extra. "PUSH" shows a notification (id 2) for the ImageMap extra,
 * unless its timestamp equals the last one shown, which is kept in XFSharedPreference. Tapping it
 * opens TabActivity with that map. "APP_UPGRADE" is forwarded to AppUpgradeReceiver. A missing or
 * other type is ignored.
 */
package com.pz.xingfutao.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;

import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.ImageMap;
import com.pz.xingfutao.ui.tab.TabActivity;
import com.zh.dayifu.R;

public class PushReceiver extends BroadcastReceiver{

	public static final String PUSH_ACTION="com.pz.xingfutao.PushService";
	@Override
	public void onReceive(Context context, Intent intent) {
		String type=intent.getStringExtra("PUSH_TYPE");
		if(type!=null&&type.equals("PUSH")){
			if(context==null){
				return;
			}
			ImageMap map=(ImageMap) intent.getSerializableExtra("IMAGE_MAP");
			if(map!=null){
				long time=map.getTimestamp();
				long shownTime=XFSharedPreference.getInstance(context).getPushTimestamp();
				
				// Only an exact match is skipped: with 1000 stored, an incoming 1000 is dropped,
				// while 1001 (or 999) is shown and stored.
				if(time!=shownTime){
					NotificationManager notificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					Intent tabIntent=new Intent(context,TabActivity.class);
					tabIntent.putExtra("IMAGE_MAP", map);
					// Request code 0 with FLAG_UPDATE_CURRENT makes each push reuse one pending
					// intent, replacing its extras, so a tap opens the latest map.
					PendingIntent pendingIntent=PendingIntent.getActivity(context, 0, tabIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					Notification notification=new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setTicker(map.getContent())
					.setLargeIcon(((BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap())
					.setContentTitle(map.getTitle())
					.setContentText(map.getContent())
					.setContentIntent(pendingIntent)
					.getNotification();
					// The notification is removed when tapped. Reusing id 2 means a newer push
					// replaces an older one that is still showing.
					notification.flags|=Notification.FLAG_AUTO_CANCEL;
					notificationManager.notify(2, notification);
					// The timestamp is recorded only after the notification is posted.
					XFSharedPreference.getInstance(context).setPushTimestamp(time);
				}
			}
		}else if(type!=null&&type.equals("APP_UPGRADE")){
			// XFService's daily alarm: a newer version known from the last update check is
			// downloaded by AppUpgradeReceiver
			if(XFSharedPreference.getInstance(context).getNewVersionCode()>XFApplication.getInstance().getAppVersionCode()){
				// setPackage limits the broadcast to receivers in this app.
				context.sendBroadcast(new Intent(AppUpgradeReceiver.APP_UPGRADE_ACTION).setPackage(context.getPackageName()));
			}
		}
	}

}
