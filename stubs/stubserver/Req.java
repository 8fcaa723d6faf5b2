// Part of the replacement server (stand-in for the app's own servers): not the vendor's code.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request as the routes see it. The app talks to the server as to a proxy, so the request
 * line holds the absolute URL; host and path come from it (or from the Host header).
 * params merges the query string, a urlencoded form body and the plain fields of a multipart
 * body (later ones win); files of a multipart body are in parts.
 */
public class Req {

	/** one part of a multipart/form-data body */
	public static class Part {
		public final String name;
		/** null for a plain field */
		public final String filename;
		public final byte[] bytes;

		Part(String name, String filename, byte[] bytes) {
			this.name = name;
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	public final String method;
	/** lower case, no port */
	public final String host;
	public final String path;
	public final Map<String, String> params = new LinkedHashMap<>();
	public final List<Part> parts = new ArrayList<>();
	private final HttpExchange exchange;

	private Req(HttpExchange exchange, String host) {
		this.exchange = exchange;
		this.method = exchange.getRequestMethod();
		this.host = host;
		this.path = exchange.getRequestURI().getPath();
	}

	static Req read(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost();
		if (host == null) {
			host = exchange.getRequestHeaders().getFirst("Host");
			if (host != null && host.indexOf(':') >= 0) {
				host = host.substring(0, host.indexOf(':'));
			}
		}
		Req req = new Req(exchange, host == null ? "" : host.toLowerCase());
		req.parseForm(uri.getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && body.length > 0) {
			if (type.startsWith("application/x-www-form-urlencoded")) {
				req.parseForm(new String(body, StandardCharsets.UTF_8));
			} else if (type.startsWith("multipart/form-data")) {
				req.parseMultipart(body, boundary(type));
			}
		}
		return req;
	}

	/** the parameter, or null */
	public String param(String name) {
		return params.get(name);
	}

	/** a request header, or null */
	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	private void parseForm(String form) throws UnsupportedEncodingException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static String boundary(String contentType) {
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.startsWith("boundary=")) {
				String b = p.substring("boundary=".length());
				return b.startsWith("\"") ? b.substring(1, b.length() - 1) : b;
			}
		}
		return null;
	}

	/** body: --boundary CRLF headers CRLF CRLF data CRLF --boundary ... --boundary-- */
	private void parseMultipart(byte[] body, String boundary) {
		// ISO-8859-1 keeps one char per byte, so string positions are byte positions
		String s = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int pos = s.indexOf(delimiter);
		while (pos >= 0) {
			int start = pos + delimiter.length();
			if (s.startsWith("--", start)) {
				break;
			}
			int headersEnd = s.indexOf("\r\n\r\n", start);
			int next = s.indexOf("\r\n" + delimiter, headersEnd);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(s.substring(start, headersEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			byte[] data = new byte[next - headersEnd - 4];
			System.arraycopy(body, headersEnd + 4, data, 0, data.length);
			String name = dispositionValue(headers, "name");
			String filename = dispositionValue(headers, "filename");
			if (filename == null) {
				params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			parts.add(new Part(name, filename, data));
			pos = next + 2;
		}
	}

	/** name="..." / filename="..." from the Content-Disposition header */
	private static String dispositionValue(String headers, String key) {
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition:")) {
				continue;
			}
			for (String p : line.split(";")) {
				p = p.trim();
				if (p.startsWith(key + "=")) {
					String v = p.substring(key.length() + 1);
					return v.startsWith("\"") ? v.substring(1, v.length() - 1) : v;
				}
			}
		}
		return null;
	}
}
