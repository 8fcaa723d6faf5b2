/*
 * Reacts to a DownloadManager broadcast only when its download id matches the one saved in
 * XFSharedPreference. It then clears the downloading flag and opens the downloaded file with the
 * package installer.
 */
package com.pz.xingfutao.receiver;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.pz.xingfutao.dao.XFSharedPreference;

import java.util.List;

public class UpdataBroadcastReceiver extends BroadcastReceiver {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		long reference = XFSharedPreference.getInstance(context).getDownloadId();
		// Completions of other downloads carry other ids and are ignored.
		if (reference == downloadId) {
			XFSharedPreference.getInstance(context).putIsDown(false);
			DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			Intent install = new Intent(Intent.ACTION_VIEW);
			Uri downloadFileUri = dManager.getUriForDownloadedFile(downloadId);
			install.setDataAndType(downloadFileUri,
					"application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 验证是否通过
			List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(install, 0);
			// The activity is started only when something resolves the install intent, so
			// startActivity is not called with no handler.
			if (resolveInfo != null && resolveInfo.size() > 0) {
				context.startActivity(install);
			}
		}
	}
}
