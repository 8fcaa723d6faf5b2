package com.teldario.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Small HTTP helper for the push and market queries: the request runs on its own thread and the
 * answer comes back on the main thread.
 */
public class NetDataManager {

	private static final int TIMEOUT = 15 * 1000;

	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface NetDataListener {
		/**
		 * @param data 服务器返回的内容，失败时为null
		 */
		public void onGotData(String data);
	}

	/**
	 * GET url?name=value&... with the values URL-encoded as UTF-8. The body, read as UTF-8, goes
	 * to the listener; any failure, a status other than 2xx included, gives null.
	 */
	public static void getDataByGet(final String url, final List<NameValuePair> params, final NetDataListener listener) {
		// One new thread is started per call, and nothing limits how many run at once.
		new Thread() {
			@Override
			public void run() {
				final String data = get(url, params);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// With a null listener the answer is dropped.
						if (listener != null) {
							listener.onGotData(data);
						}
					}
				});
			}
		}.start();
	}

	private static String get(String url, List<NameValuePair> params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder sb = new StringBuilder(url);
			if (params != null && params.size() > 0) {
				sb.append(url.indexOf('?') < 0 ? '?' : '&');
				for (int i = 0; i < params.size(); i++) {
					if (i > 0) {
						sb.append('&');
					}
					NameValuePair pair = params.get(i);
					sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
					sb.append('=');
					// A null value still sends its name, as "name=".
					if (pair.getValue() != null) {
						sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
					}
				}
			}
			LogUtils.showLog("get " + sb);
			connection = (HttpURLConnection) new URL(sb.toString()).openConnection();
			// Connecting and each read may take up to 15 s before the request fails to null.
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("GET");
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				// This runs on every path, the early return for a non-2xx status included.
				connection.disconnect();
			}
		}
	}
}
