/*
 * Runs one multipart HTTP upload on a background thread and reports the result back through a
 * listener. The constructor stores the URL, text fields and listener, and setFileParam can
 * optionally add one file. doInBackground calls HttpClient in a fixed order: connectForMultipart,
 * one addFormPart per text field, an optional addImagePart, then finishMultipart and getResponse.
 * onPostExecute turns a non-null response into uploadSuccess and a null one into uploadFailed.
 */
package com.pz.xingfutao.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncUploadTask extends AsyncTask {

	private Context mContext;
	private String url;
	private HashMap<String, String> textParams;
	private AsyncUploadListener listener;

	private String fileParamName;
	private String fileName;
	private byte[] fileData;
	private String fileType;

	public interface AsyncUploadListener {
		void uploadSuccess(String result);

		void uploadFailed();
	}

	public AsyncUploadTask(Context context, String url,
			HashMap<String, String> textParams,
			AsyncUploadListener asyncUploadListener) {
		super();
		this.url = url;
		this.textParams = textParams;
		this.listener = asyncUploadListener;
		this.mContext = context;
	}

	/**
	 * Call this before execute, because doInBackground reads these fields. If fileParamName is
	 * null or empty, no file part is sent.
	 */
	public void setFileParam(String fileParamName,
			String fileName, byte[] fileData, String fileType) {
		this.fileParamName = fileParamName;
		this.fileName = fileName;
		this.fileData = fileData;
		this.fileType = fileType;
	}

	@Override
	protected Object doInBackground(Object... params) {
		HttpClient client = null;
		try {

			client = new HttpClient(mContext, url);
			client.connectForMultipart();

			if (textParams != null) {
				ArrayList<String> keys = new ArrayList<String>(
						textParams.keySet());
				for (int i = 0; i < keys.size(); i++) {
					String key = keys.get(i);
					client.addFormPart(key, textParams.get(key));
				}
			}

			if (!TextUtils.isEmpty(fileParamName)) {
				client.addImagePart(fileParamName, fileName, fileData,
						fileType);
			}

			client.finishMultipart();
			return client.getResponse();

		} catch (Exception e) {
			e.printStackTrace();

		}
		// Any exception above ends here. The null return is then reported to the listener as
		// uploadFailed.
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (listener != null) {
			if (result != null) {
				listener.uploadSuccess((String) result);
			} else {
				listener.uploadFailed();
			}
		}
	}

	public Map<String, String> getHeaders() throws AuthFailureError {
		return Collections.emptyMap();
	}

	protected Map<String, String> getParams() throws AuthFailureError {
		return null;
	}
}
