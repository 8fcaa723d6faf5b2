// Part of the replacement server (stand-in for the app's own servers): not the vendor's code.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The answer shapes the app's parsers read, and the parameter and paging rules the areas share.
 * "error_code" style: {"error_code":"0x000"} is OK, any other code a failure, the payload in
 * "rtn_info". "result" style: {"result":"success","info":X} or {"result":"failed"}.
 */
final class Wire {

	static final String OK = "0x000";

	private Wire() {
	}

	static JsonObject code(String code) {
		JsonObject o = new JsonObject();
		o.addProperty("error_code", code);
		return o;
	}

	/** {"error_code":"0x000"} */
	static Reply ok() {
		return Reply.json(code(OK));
	}

	static Reply error(String code) {
		return Reply.json(code(code));
	}

	/** a failure with a message the app shows */
	static Reply error(String code, String info) {
		JsonObject o = code(code);
		o.addProperty("info", info);
		return Reply.json(o);
	}

	/** {"error_code":"0x000","rtn_info":payload} */
	static Reply rtn(JsonElement payload) {
		JsonObject o = code(OK);
		o.add("rtn_info", payload);
		return Reply.json(o);
	}

	/** {"result":"success","info":payload} */
	static Reply success(JsonElement payload) {
		JsonObject o = new JsonObject();
		o.addProperty("result", "success");
		o.add("info", payload);
		return Reply.json(o);
	}

	/** {"result":"success"} */
	static Reply success() {
		JsonObject o = new JsonObject();
		o.addProperty("result", "success");
		return Reply.json(o);
	}

	static Reply failed() {
		JsonObject o = new JsonObject();
		o.addProperty("result", "failed");
		return Reply.json(o);
	}

	/** {"result":"failed","info":"..."}: a failure with a message the app shows */
	static Reply failed(String info) {
		JsonObject o = new JsonObject();
		o.addProperty("result", "failed");
		o.addProperty("info", info);
		return Reply.json(o);
	}

	/** an act the path does not know */
	static Reply unknown(Req req) {
		return Reply.text("unknown act " + req.param("act") + " on " + req.host + req.path).status(404);
	}

	/** the parameter as an int; def when missing or not a number */
	static int intParam(Req req, String name, int def) {
		String value = req.param(name);
		if (value == null) {
			return def;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** the parameter, "" when missing */
	static String param(Req req, String name) {
		String value = req.param(name);
		return value == null ? "" : value;
	}

	/**
	 * The paging rule of the app's lists: rows max(start,1)..end, 1-based and inclusive; empty
	 * beyond the end. E.g. start 0, end 10 gives rows 1..10; start 11, end 20 rows 11..20.
	 */
	static <T> List<T> rows(List<T> all, int start, int end) {
		int from = Math.max(start, 1) - 1;
		int to = Math.min(end, all.size());
		return from >= to ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, to));
	}

	/** page (1-based) of size rows */
	static <T> List<T> page(List<T> all, int page, int size) {
		return rows(all, (Math.max(page, 1) - 1) * size + 1, Math.max(page, 1) * size);
	}

	/** unix seconds */
	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** unix seconds as "yyyy-MM-dd HH:mm:ss" */
	static String date(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}

	static JsonArray strings(Collection<String> values) {
		JsonArray array = new JsonArray();
		for (String v : values) {
			array.add(v);
		}
		return array;
	}

	/** a price as the shop shows it: two decimals */
	static String price(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/** a JSON string, "" when the member is missing or null */
	static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static int num(JsonObject o, String name, int def) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? def : e.getAsInt();
	}
}
