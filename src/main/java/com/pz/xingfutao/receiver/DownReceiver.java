/*
 * Receives a broadcast and does nothing, because its handler body is empty.
 */
package com.pz.xingfutao.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownReceiver extends BroadcastReceiver {
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
