/*
 * Shows the pending version's name and description from shared preferences and downloads the new
 * package when the update button is pressed. Above API level 10 the download goes to the system
 * DownloadManager, and a completion broadcast re-enables the button. On older levels process()
 * runs an AsyncTask that streams the file into the app's external directory. It resumes from a
 * stored byte offset with an HTTP Range header, and the stored complete and total sizes carry that
 * state between runs. The stop flag, set in onPause, makes the worker save its progress and quit;
 * a full, version-checked file opens the package installer and resets the stored sizes.
 */
package com.pz.xingfutao.ui.sub;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.ui.base.BaseBackButtonFragment;
import com.pz.xingfutao.ui.base.BaseTitleFragment;
import com.pz.xingfutao.utils.FileUtil;
import com.pz.xingfutao.utils.PLog;
import com.pz.xingfutao.widget.XFProgressBar;
import com.zh.dayifu.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

public class AppUpgradeFragment extends BaseBackButtonFragment {

	private XFProgressBar progressBar;

	private TextView newVersion, newVersionDesc;
	/**
	 * Only one in-app download is started while this is non-null; it is cleared only after a
	 * download finishes and the installer is launched.
	 */
	private AsyncTask<Void, Float, File> task;
	/**
	 * Set on the UI thread in onPause and process(), and read by the background loop after each
	 * chunk.
	 */
	private boolean stop;
	private Button update;
	private BroadcastReceiver broadcastReceiver;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		stop = false;
		setStatus(4);
		getTitleView().setText(getString(R.string.title_app_upgrade));
		setContentView(R.layout.fragment_app_upgrade);
		newVersion = (TextView) content.findViewById(R.id.new_version);
		newVersionDesc = (TextView) content.findViewById(R.id.desc);
		progressBar = (XFProgressBar) content.findViewById(R.id.progress);
		update = (Button) content.findViewById(R.id.update);
		// The persisted flag keeps the button disabled when the screen is reopened after a
		// download was started.
		if (XFSharedPreference.getInstance(getActivity()).getIsDown()) {
			update.setBackgroundResource(R.drawable.background_download_button);
			update.setEnabled(false);
		} else {
			update.setBackgroundResource(R.drawable.selector_round_corner_orange);
			update.setEnabled(true);
		}

		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Re-enables the button whenever the system reports a finished download.
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				update.setEnabled(true);
				update.setBackgroundResource(R.drawable.selector_round_corner_orange);
				intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			}
		};
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		update.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Both download paths first make sure the app's external directory exists.
				final File file = new File(FileUtil.getExternalPath(getActivity()), "xingfutao.apk");
				final String path = file.getParentFile().getPath();
				File myPath = new File(path);
				if (!myPath.exists()) {
					myPath.mkdirs();
				} else {
					Log.d("cz", "cz");
				}
				XFSharedPreference.getInstance(getActivity()).putIsDown(true);
				update.setEnabled(false);
				update.setBackgroundResource(R.drawable.background_download_button);
				// From API level 11 the system DownloadManager saves to the public Downloads
				// folder, not the app directory that process() writes to.
				if (Build.VERSION.SDK_INT > 10) {
					update.setEnabled(false);
					Toast.makeText(getActivity(), "\u5f00\u59cb\u4e0b\u8f7d...", Toast.LENGTH_SHORT).show();
					DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(XFSharedPreference.getInstance(
							getActivity()).getNewVersionUrl()));
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "xingfutao.apk");
					request.setMimeType("application/cn.trinea.download.file");
					request.setVisibleInDownloadsUi(true);
					long reference = downloadManager.enqueue(request);
					// The id returned by enqueue is persisted in shared preferences.
					XFSharedPreference.getInstance(getActivity()).putDownloadId(reference);
				} else {
					// A tap while a task exists starts nothing new; only the button label changes
					// once the task starts.
					if (task == null) {
						process();
						update.setText("\u53d6\u6d88");
					}
				}
			}
		});
		newVersion.setText("\u65b0\u7248\u672c: " + XFSharedPreference.getInstance(getActivity()).getNewVersionName());
		// The stored description holds literal backslash-n sequences, which become real line
		// breaks here.
		newVersionDesc.setText(XFSharedPreference.getInstance(getActivity()).getNewVersionDesc().replace("\\n", "\n"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (broadcastReceiver != null) {
			getActivity().unregisterReceiver(broadcastReceiver);
		}
		// On old levels the in-app download ends with the fragment, so the flag is cleared; on
		// newer levels the system download outlives the fragment and the flag stays set.
		if (Build.VERSION.SDK_INT <= 10) {
			XFSharedPreference.getInstance(getActivity()).putIsDown(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// If the update_immediately argument is true, the download starts without a button press;
		// onPostExecute sets it to false after a success.
		new BaseTitleFragment.ArgExec(this, "update_immediately") {

			@Override
			protected void set(final int index, Object value) {
				switch (index) {
				case 0:
					if ((Boolean) value) {
						process();
					}
					break;
				}
			}
		};
	}

	private void process() {
		// Reset so a task started after a pause is not aborted at once.
		stop = false;
		task = new AsyncTask<Void, Float, File>() {

			@Override
			protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
				File path = new File(FileUtil.getExternalPath(getActivity()));
				if (!path.exists()) {
					path.mkdirs();
				}
			}

			@SuppressWarnings("resource")
			@Override
			protected File doInBackground(Void... params) {
				File file = new File(FileUtil.getExternalPath(getActivity()), "xingfutao.apk");
				try {
					URL url = new URL(XFSharedPreference.getInstance(getActivity()).getNewVersionUrl());
					URLConnection connection = url.openConnection();
					// Resume a previously interrupted download when possible
					if (!file.exists()) {
						// With no file on disk, any stored offset is stale and is dropped.
						XFSharedPreference.getInstance(getActivity()).setDownloadCompleteSize(0);
					}
					long total = XFSharedPreference.getInstance(getActivity()).getDownloadTotalSize();
					long complete = XFSharedPreference.getInstance(getActivity()).getDownloadCompleteSize();
					// Example: total 5,000,000 and complete 1,200,000 send "bytes=1200000-". When
					// complete equals total, the last run finished, so the download starts from
					// zero.
					if (complete != 0 && total != 0) {
						if (complete != total) {
							PLog.d("complete", complete + "");
							connection.addRequestProperty("Range", "bytes=" + complete + "-");
						} else {
							XFSharedPreference.getInstance(getActivity()).setDownloadCompleteSize(0);
							complete = 0;
						}
					}
					connection.connect();
					long length = 0;
					// The total comes from Content-Length only on a first connection, because a
					// ranged response reports just the remaining bytes.
					if (total == 0) {
						length = connection.getContentLength();
						XFSharedPreference.getInstance(getActivity()).setDownloadTotalSize(length);
					} else {
						length = total;
					}
					// A shorter file is kept when resuming and deleted when starting over. A
					// full-length file is returned without downloading only if not stopped and its
					// archive versionCode matches the expected one; otherwise it is deleted and
					// fetched again.
					if (file.exists()) {
						if (file.length() != length) {
							// A partial file of an interrupted download stays: the rest is written at its offset
							if (complete == 0) {
								file.delete();
							}
						} else {
							if (!stop) {
								PackageManager packageManager = getActivity().getPackageManager();
								PackageInfo info = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
								if (info == null || XFSharedPreference.getInstance(getActivity()).getNewVersionCode() != info.versionCode) {
									file.delete();
								} else {
									return file;
								}
							} else {
								file.delete();
							}
						}
					}
					PLog.d("length", length + "");
					InputStream inputStream = connection.getInputStream();
					// Mode "rw" keeps the existing bytes, so seeking to the offset appends the
					// remainder after the resumed prefix.
					RandomAccessFile output = new RandomAccessFile(file, "rw");
					if (complete != 0) {
						output.seek(complete);
					}
					byte[] buffer = new byte[1024];
					// Progress counts absolute bytes, including the resumed prefix: 1,200,000 plus
					// a 1024-byte read gives 1,201,024, or about 0.24 of 5,000,000.
					int progress = (int) complete;
					int readCount = inputStream.read(buffer);
					// The first read is separate so that an empty response becomes an IOException
					// and the task returns null.
					if (readCount == -1) {
						throw new IOException("empty download");
					}
					output.write(buffer, 0, readCount);
					progress += readCount;
					publishProgress(progress * 1.0f / length, (float) progress);
					while ((readCount = inputStream.read(buffer, 0, buffer.length)) != -1) {
						output.write(buffer, 0, readCount);
						progress += readCount;
						publishProgress(progress * 1.0f / length, (float) progress);
						// Saving the byte count makes the next process() call send a Range header
						// from this point.
						if (stop) {
							// Remember how far the download got so it can be resumed
							XFSharedPreference.getInstance(getActivity()).setDownloadCompleteSize(progress);
							PLog.d("count", progress + "");
							return null;
						}
					}
					inputStream.close();
					output.close();
					return file;
				} catch (IOException e) {
					e.printStackTrace();
				}

				return null;
			}

			// values[0] is the 0 to 1 fraction for the bar, and values[1] is the byte count, which
			// is only logged.
			protected void onProgressUpdate(Float... values) {
				PLog.d("progress", values[0] + "");
				PLog.d("count", formatSpace(values[1]));
				if (progressBar != null) {
					progressBar.setProgress(values[0]);
				}
			};

			@Override
			protected void onPostExecute(File result) {
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				// A null result, a missing file or a stop request means nothing is installed.
				if (result == null) {
					return;
				}
				if (!result.exists()) {
					return;
				}
				if (stop) {
					return;
				}

				// Opens the package installer, then clears the stored sizes so the next update
				// starts from scratch.
				update.setBackgroundResource(R.drawable.selector_round_corner_orange);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
				startActivity(intent);
				XFSharedPreference.getInstance(getActivity()).putHiddenIco(false);
				XFSharedPreference.getInstance(getActivity()).setDownloadCompleteSize(0);
				XFSharedPreference.getInstance(getActivity()).setDownloadTotalSize(0);
				AppUpgradeFragment.this.task = null;
				update.setText("\u66f4\u65b0");
				// getArguments() may return null; the caught NullPointerException covers that
				// case.
				try {
					if (getArguments().containsKey("update_immediately")) {
						getArguments().putBoolean("update_immediately", false);
					}
				} catch (NullPointerException e) {
				}
			};
		}.execute();
	}

	/**
	 * Picks the unit by threshold: 1,536 gives "1.5KB" and 3,145,728 gives "3.0MB". Values of 1
	 * GiB or more return an empty string.
	 */
	private String formatSpace(float space) {
		String str = "";
		if (space < 1024) {
			str = space + "B";
		} else if (space < 1024 * 1024) {
			str = (space / 1024) + "KB";
		} else if (space < 1024 * 1024 * 1024) {
			str = (space / (1024 * 1024)) + "MB";
		}
		return str;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Tells a running task to save its progress and exit, and stops a finished result from
		// being installed.
		stop = true;
	}
}
