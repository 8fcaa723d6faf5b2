// Part of the replacement server (stand-in for the app's own servers): not the vendor's code.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An answer: status, content type, body and extra headers.
 */
public class Reply {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	int status = 200;
	final String contentType;
	final byte[] body;
	final Map<String, String> headers = new LinkedHashMap<>();
	/** bytes of the body sent before the connection breaks, or -1 for the whole body */
	int breakAfter = -1;

	private Reply(String contentType, byte[] body) {
		this.contentType = contentType;
		this.body = body;
	}

	/** a String is sent as it is (already JSON), anything else through Gson */
	public static Reply json(Object payload) {
		String s = payload instanceof String ? (String) payload : GSON.toJson(payload);
		return new Reply("application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply text(String text) {
		return new Reply("text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply bytes(String contentType, byte[] body) {
		return new Reply(contentType, body);
	}

	public Reply status(int status) {
		this.status = status;
		return this;
	}

	public Reply header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	/** the connection breaks after that many bytes of the body (-1: never) */
	public Reply breakAfter(int bytes) {
		breakAfter = bytes;
		return this;
	}
}
