package com.pz.xingfutao.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pz.xingfutao.receiver.PushReceiver;
import com.pz.xingfutao.utils.PLog;

public class XFService extends Service {
	
	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service; binding is not supported.
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		Intent appPushIntent = new Intent();
		appPushIntent.setAction(PushReceiver.PUSH_ACTION);
		appPushIntent.putExtra("PUSH_TYPE", "APP_UPGRADE");
		// Request code 1 plus FLAG_UPDATE_CURRENT means each onCreate reuses the same
		// PendingIntent and refreshes its extras rather than adding another alarm.
		PendingIntent pi = PendingIntent.getBroadcast(this, 1, appPushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// With RTC_WAKEUP the trigger time is wall-clock milliseconds, so 10*1000 is ten seconds
		// after the epoch and fires at once; it then repeats once a day.
		am.setRepeating(AlarmManager.RTC_WAKEUP, 10*1000, AlarmManager.INTERVAL_DAY, pi);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PLog.d("service", "start");
		return super.onStartCommand(intent, flags, startId);
	}
}
