/*
 * Sends a multipart upload through the app's Volley queue. The constructor fixes the boundary and
 * turns off retries and caching. getBody builds the whole body in memory, text params first and
 * then each file, and parseNetworkResponse decodes the reply with NetworkHandler.utf8 before
 * deliverResponse hands it to the listener. The body is as large as all the files together.
 */
package com.pz.xingfutao.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * POSTs text params and files as multipart/form-data; every file goes in a part named
 * filePartName (e.g. "file[]" for a PHP array). The answer is decoded as UTF-8.
 */
public class MultipartRequest extends Request<String> {

	private static final String LINE_END = "\r\n";

	private final Response.Listener<String> listener;
	private final String filePartName;
	private final List<File> files;
	private final Map<String, String> params;
	/**
	 * Used both in the body and in getBodyContentType, so both must read this one field.
	 */
	private final String boundary;

	public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
			String filePartName, List<File> files, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.filePartName = filePartName;
		this.files = files;
		this.params = params;
		this.boundary = "----XFBoundary" + System.currentTimeMillis();
		// Uploads take long; a retry would post twice.
		setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The answer to a POST is not stored in or served from the disk cache.
		setShouldCache(false);
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			// params may be null
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					write(body, "--" + boundary + LINE_END);
					write(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
					write(body, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
					// A null value writes the text "null".
					write(body, entry.getValue() + LINE_END);
				}
			}
			// With null or empty files the body holds only the params and the closing boundary.
			if (files != null) {
				for (File file : files) {
					write(body, "--" + boundary + LINE_END);
					write(body, "Content-Disposition: form-data; name=\"" + filePartName + "\"; filename=\""
							+ file.getName() + "\"" + LINE_END);
					// Each file gets its own type, e.g. "a.png" gives image/png, while every part
					// shares filePartName.
					write(body, "Content-Type: " + getContentType(file.getName()) + LINE_END + LINE_END);
					InputStream in = new FileInputStream(file);
					try {
						byte[] buffer = new byte[4096];
						int read;
						while ((read = in.read(buffer)) != -1) {
							body.write(buffer, 0, read);
						}
					} finally {
						in.close();
					}
					write(body, LINE_END);
				}
			}
			// Written even when there are no parts at all, so the body always ends with the
			// closing boundary.
			write(body, "--" + boundary + "--" + LINE_END);
		} catch (IOException e) {
			// An unreadable file fails the request: Volley hands this to the error listener.
			throw new IllegalStateException(e);
		}
		return body.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		out.write(bytes, 0, bytes.length);
	}

	/**
	 * Guessed from the file extension, e.g. "a.jpg" gives image/jpeg.
	 */
	private static String getContentType(String fileName) {
		String type = URLConnection.guessContentTypeFromName(fileName);
		// Used for names with no known extension, e.g. "photo" or "a.xyz".
		return type != null ? type : "application/octet-stream";
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		return NetworkHandler.utf8(response);
	}

	@Override
	protected void deliverResponse(String response) {
		// Called by Volley on the main thread with the text decoded in parseNetworkResponse.
		listener.onResponse(response);
	}
}
