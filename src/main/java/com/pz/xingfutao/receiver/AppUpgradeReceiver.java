/*
 * Downloads the new-version APK when its broadcast arrives and shows an ongoing notification (id
 * 1) while it runs. The download can resume, using the total and completed byte counts stored in
 * XFSharedPreference and an HTTP Range header. Progress updates fill the notification's bar. A
 * finished file is opened with the package installer, the stored counts are cleared and the
 * notification is removed.
 */
package com.pz.xingfutao.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.utils.FileUtil;
import com.pz.xingfutao.utils.PLog;
import com.zh.dayifu.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

public class AppUpgradeReceiver extends BroadcastReceiver{
	
	public static final String APP_UPGRADE_ACTION="com.pz.xingfutao.AppUpgrade";

	@Override
	public void onReceive(final Context context, Intent intent) {
		PLog.d("appupgrade", "receiver");
		final NotificationManager notificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		RemoteViews remoteView=new RemoteViews(context.getPackageName(), R.layout.notification_app_upgrade);
		// The bar stays indeterminate until the first progress update sets a real value.
		remoteView.setProgressBar(R.id.progress_bar, 100, 100, true);
		
		NotificationCompat.Builder builder=new NotificationCompat.Builder(context).setTicker("正在下载...").setSmallIcon(android.R.drawable.stat_sys_download);
		final Notification notification=builder.getNotification();
		notification.contentView=remoteView;
		// The user cannot dismiss the notification while the download runs; onPostExecute cancels
		// it in every case.
		notification.flags=Notification.FLAG_NO_CLEAR|Notification.FLAG_ONGOING_EVENT;
		
		new AsyncTask<Void, Float, File>(){

			@Override
			protected void onPreExecute() {
				// This runs on the UI thread before doInBackground, so the directory exists before
				// the APK file is opened for writing.
				notificationManager.notify(1, notification);
				File globalPath=new File(FileUtil.getExternalPath(context));
				if(!globalPath.exists()){
					globalPath.mkdirs();
				}
			}

			@Override
			protected File doInBackground(Void... params) {
				File apkFile=new File(FileUtil.getExternalPath(context),"dayifu.apk");
				try {
					URL url=new URL(XFSharedPreference.getInstance(context).getNewVersionUrl());
					URLConnection connection=url.openConnection();
					// With no file on disk, any stored completed size is stale. Resetting it to 0
					// means no Range header is sent and writing starts at offset 0.
					if(!apkFile.exists()){
						XFSharedPreference.getInstance(context).setDownloadCompleteSize(0);
					}
					long fileLength=XFSharedPreference.getInstance(context).getDownloadTotalSize();
					long completeSize=XFSharedPreference.getInstance(context).getDownloadCompleteSize();
					
					// A range is asked for only when both a partial size and a total are stored;
					// for example, 40000 stored bytes sends "bytes=40000-".
					if(completeSize!=0&&fileLength!=0){
						PLog.d("complete", ""+completeSize);
						connection.addRequestProperty("Range", "bytes="+completeSize+"-");
					}
					connection.connect();
					// The total is taken from the first connection's content length and stored, so
					// later resumed requests keep the full size.
					if(fileLength==0){
						fileLength = connection.getContentLength();
						XFSharedPreference.getInstance(context).setDownloadTotalSize(fileLength);
					}
					PLog.d("length", ""+fileLength);
					
					// A file already at full length is returned without reading the body, and
					// onPostExecute then installs it.
					if(apkFile.exists()&&apkFile.length()==fileLength){
						PLog.d("urlLength:"+fileLength, "fileLength:"+apkFile.length());
						return apkFile;
					}
					InputStream is=connection.getInputStream();
					RandomAccessFile raFile=new RandomAccessFile(apkFile, "rw");
					// Seeking past the bytes already on disk makes the new data append after the
					// partial file.
					if(completeSize!=0){
						raFile.seek(completeSize);
					}
					
					int readBytes = 0;
					byte[] buffer = new byte[1024];
					// The count starts at the stored size, so progress covers earlier bytes too;
					// for example, 40000 stored plus 1024 read out of 100000 gives 0.41024.
					int currentBytes = (int)completeSize;
					currentBytes+=readBytes = is.read(buffer);
					if(readBytes==-1){
						// The IOException is caught below, so the task returns null and nothing is
						// installed.
						throw new IOException("empty download");
					}
					raFile.write(buffer,0,readBytes);
					// values[0] is the fraction done and values[1] is the total length.
					publishProgress(currentBytes*1.0f/fileLength,(float)fileLength);
					while((readBytes = is.read(buffer, 0, 1024)) != -1) {
						raFile.write(buffer, 0, readBytes);
						currentBytes += readBytes;
						publishProgress(currentBytes*1.0f/fileLength,(float)fileLength);
					}
					is.close();
					raFile.close();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				return apkFile;
			}

			@Override
			protected void onProgressUpdate(Float... values) {
				PLog.d("progress", ""+values[0]);
				// The fraction is truncated to a percent, and the notification is refreshed only
				// at multiples of 25; for example, 0.41024 gives 41, which is skipped.
				int n=(int) (values[0]*100);
				if(n%25==0){
					notification.contentView.setProgressBar(R.id.progress_bar, 100, n, false);
					notificationManager.notify(1, notification);
				}
			}

			@Override
			protected void onPostExecute(File result) {
				// The result is null after an IOException; the stored sizes are cleared only on
				// this success path.
				if(result!=null&&result.exists()){
					Intent intent=new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
					context.startActivity(intent);
					XFSharedPreference.getInstance(context).setDownloadCompleteSize(0);
					XFSharedPreference.getInstance(context).setDownloadTotalSize(0);
				}
				notificationManager.cancel(1);
			}
		}.execute();
	}

}
