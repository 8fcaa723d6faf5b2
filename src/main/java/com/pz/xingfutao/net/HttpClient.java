/*
 * Builds a multipart body by hand over one HttpURLConnection. connectForMultipart sets the
 * connection and os fields, and every later method uses them, so calling any of them first throws
 * a NullPointerException. Each add call writes its part straight to the open stream; nothing is
 * buffered here.
 */
package com.pz.xingfutao.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking multipart/form-data POST over HttpURLConnection, for AsyncUploadTask. Call order:
 * connectForMultipart, addFormPart / addImagePart, finishMultipart, getResponse. Every step may
 * throw; run it off the main thread.
 */
public class HttpClient {

	private static final String LINE_END = "\r\n";

	private String url;
	private HttpURLConnection connection;
	private OutputStream os;
	/**
	 * The same value marks every part of one request and must match the Content-Type header set in
	 * connectForMultipart.
	 */
	private final String boundary = "----XFBoundary" + System.currentTimeMillis();

	/**
	 * The context is not stored; only the url is kept.
	 */
	public HttpClient(Context context, String url) {
		this.url = url;
	}

	public void connectForMultipart() throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Headers must be set before this point; once the output stream is open they can no longer
		// change.
		connection.connect();
		os = connection.getOutputStream();
	}

	public void addFormPart(String name, String value) throws IOException {
		write("--" + boundary + LINE_END);
		write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
		write("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
		// The value goes in as is; a null value writes the text "null".
		write(value + LINE_END);
	}

	public void addImagePart(String paramName, String fileName, byte[] data, String mimeType) throws IOException {
		write("--" + boundary + LINE_END);
		write("Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + fileName + "\"" + LINE_END);
		write("Content-Type: " + mimeType + LINE_END);
		write("Content-Transfer-Encoding: binary" + LINE_END + LINE_END);
		// Raw bytes with no encoding, then CRLF to end the part before the next boundary.
		os.write(data);
		write(LINE_END);
	}

	/**
	 * Writes the closing boundary and ends the body.
	 */
	public void finishMultipart() throws IOException {
		// The trailing "--" marks the last boundary, which ends the body.
		write("--" + boundary + "--" + LINE_END);
		os.flush();
		os.close();
	}

	/**
	 * Reads the whole answer as UTF-8 and closes the connection; an error status throws.
	 */
	public String getResponse() throws IOException {
		try {
			// For a status of 400 or above HttpURLConnection throws here, and the outer finally
			// still disconnects.
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int read;
				while ((read = is.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				is.close();
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}

	private void write(String text) throws IOException {
		os.write(text.getBytes(StandardCharsets.UTF_8));
	}
}
