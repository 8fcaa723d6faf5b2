/*
 * Holds the shop and forum URL constants and the parsing helpers shared by the API classes. Parser
 * defines the core flow: exec hands the raw response to parse and turns any exception into
 * empty(e). ExceptionParser replaces exec to unwrap the server envelope first. It reads an array's
 * first object or a plain object, passes the "rtn_info" content (or the whole text) to parse on
 * success, sends a failing error_code to handleError, and maps everything else to empty. The
 * static helpers build anonymous parsers that combine this unwrapping with resolve and Gson.
 */
package com.pz.xingfutao.api;

import android.util.Log;

import com.google.gson.Gson;
import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.utils.Renderer;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseApi {
	public static final String baseUrl="http://shopapi.store.example/api/";
	public static final String mobileShopUrl="http://m.store.example/";
	public static final String testBaseUrl= "http://shopapi.store.example/api/";
	protected static final String baseForumUrl = Renderer.getBaseForumUrl();
	/**
	 * These initializers run when the class is first loaded, so XFApplication.getInstance() must
	 * already return the application by then.
	 */
	public static final String testUrl="http://ceshi.mobile-site.example?from="+ XFApplication.getInstance().getChannel();
	public static final String appUrl="http://mobile-site.example/?from="+ XFApplication.getInstance().getChannel();
	public static final String conversionYouhuiUrl="http://bbs.store.example/bbs/memcp.php?action=exchange";
	public static final String jiFen="http://bbs.store.example/bbs/memcp.php?action=creditrule";
	public static final String myYouhuiUrl="http://bbs.store.example/bbs/memcp.php?action=bonus ";
	public static final String myAddressUrl="http://m.store.example/user.php?act=show_address";
	
	private static boolean showLog = true;

	protected static void showLog(String tag, String log) {
		if (showLog)
			Log.e(tag, log);
	}

	/**
	 * 解析接口返回结果
	 */
	public static class ExceptionParser<F> extends Parser<String, F> {

		public ExceptionParser(String json) {
			super(json);
		}

		protected F parse(String response) throws Exception {
			return null;
		}

		protected F empty(Exception e) {
			return null;
		}

		protected F handleError(int errorCode) {
			return null;
		}

		/**
		 * "0x000" and "0" are the two success codes; exec only calls this after checking that
		 * error_code exists.
		 */
		protected boolean isStatusNormal(JSONObject jsonObject)
				throws Exception {
			return jsonObject.getString("error_code").equals("0x000")
					|| jsonObject.getString("error_code").equals("0");
		}

		protected String contentKey() {
			return "rtn_info";
		}

		protected F exec() {
			F result;
			try {

				// The array form is tried first; plain-object text throws JSONException here and
				// is retried as an object in the catch block.
				JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
				if (!jsonObject.has("error_code") || isStatusNormal(jsonObject)) {
					if (!jsonObject.has(contentKey())) {
						result = parse(response);
					} else {
						try {
							// The content under rtn_info is passed on as object text when
							// possible, and as array text otherwise.
							result = parse(jsonObject.getJSONObject(
									contentKey()).toString());
						} catch (JSONException je) {
							je.printStackTrace();
							result = parse(jsonObject.getJSONArray(
									contentKey()).toString());
						}
					}
				} else {
					// Integer.decode reads the hex prefix, so "0x043" reaches handleError as 67.
					// Non-numeric codes throw NumberFormatException, which the catch below routes
					// to empty.
					result = handleError(Integer.decode(jsonObject
							.getString("error_code")));
				}
			} catch (Exception e) {
				// Only JSON failures get the second, plain-object attempt; any other exception
				// goes straight to empty.
				if (e instanceof JSONException) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (!jsonObject.has("error_code")
								|| isStatusNormal(jsonObject)) {
							if (!jsonObject.has(contentKey())) {
								result = parse(response);
							} else {
								try {
									result = parse(jsonObject.getJSONObject(
											contentKey()).toString());
								} catch (JSONException je) {
									result = parse(jsonObject.getJSONArray(
											contentKey()).toString());
								}
							}
						} else {
							result = handleError(Integer.decode(jsonObject
									.getString("error_code")));
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						result = empty(e1);
					}
				} else {
					e.printStackTrace();
					result = empty(e);
				}
			}

			return result;
		}

	}

	/**
	 * Both failure paths return an empty list, so callers only see null if parse itself returns
	 * null.
	 */
	public static class ListEntityParser<F> extends ExceptionParser<List<F>> {

		public ListEntityParser(String json) {
			super(json);
		}

		protected List<F> empty(Exception e) {
			return new ArrayList<>();
		}

		protected List<F> parse(String response) throws Exception {
			return null;
		}

		protected List<F> handleError(int errorCode) {
			return new ArrayList<>();
		}

	}

	protected abstract static class Parser<R, F> {

		protected R response;
		private Class<F> fClass;

		public Parser(R response) {
			this.response = response;
		}

		public Parser(R response, Class<F> fClass) {
			this.response = response;
			this.fClass = fClass;
		}

		/**
		 * Falls back to a new instance of fClass, which needs an accessible no-arg constructor;
		 * otherwise the result is null.
		 */
		protected F empty(Exception e) {
			if (fClass != null) {
				try {
					return fClass.newInstance();
				} catch (InstantiationException e1) {
					e1.printStackTrace();
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * This base flow never calls handleError; only ExceptionParser's exec does.
		 */
		protected F exec() {
			F result;
			try {
				result = parse(response);
			} catch (Exception e) {
				result = empty(e);
			}
			return result;
		}

		protected abstract F parse(R response) throws Exception;

		protected abstract F handleError(int errorCode);
	}
	/**
	 * {"result":"success","info":{"a":1}} gives {"a":1}; success without info gives "success"; any
	 * other result gives "failed"; text without a result key is returned unchanged.
	 */
	public static String versionCompatResolver(String result) throws Exception {
		JSONObject jsonObject = new JSONObject(result);
		if (jsonObject.has("result")) {
			if (jsonObject.getString("result").equals("success")) {
				if (jsonObject.has("info"))
					result = jsonObject.get("info").toString();
				else
					result = "success";
			} else {
				result = "failed";
			}
		}
		return result;
	}
	 /**
	  * Same check as versionCompatResolver, but it never extracts info, so the outcome is
	  * "success", "failed" or the input itself.
	  */
	 public static String versionCompatChecker(String result) throws Exception {

	        JSONObject jsonObject = new JSONObject(result);
	        if (jsonObject.has("result")) {
	            if (jsonObject.getString("result").equals("success"))
	                result = "success";
	            else
	                result = "failed";
	        }
	        return result;
	    }

	// {"result":"success","info":X} 取出 X；数组和其他对象原样返回
	protected static String resolve(String json) throws Exception {
		// Array text is returned as is, because versionCompatResolver's JSONObject constructor
		// would reject it.
		if (json.trim().startsWith("["))
			return json;
		return versionCompatResolver(json);
	}

	protected static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return text;
		}
	}

	// 对象，或数组的第一个对象
	protected static JSONObject object(String json) throws JSONException {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return new JSONArray(json).getJSONObject(0);
		}
	}

	// 成功：error_code 为 "0x000"/"0"，或 result 为 "success"
	protected static boolean checkSuccess(String json) {
		try {
			JSONObject jsonObject = object(json);
			// error_code takes precedence over result; text that cannot be parsed counts as
			// failure.
			if (jsonObject.has("error_code"))
				return jsonObject.getString("error_code").equals("0x000")
						|| jsonObject.getString("error_code").equals("0");
			return versionCompatChecker(jsonObject.toString()).equals("success");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 返回的 error_code，失败为 ""
	protected static String errorCode(String json) {
		try {
			return object(json).optString("error_code", "");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// 列表，type 为 Gson 的列表类型；失败为空表
	protected static <F> List<F> parseList(String json, final Type type) {
		// [{"error_code":"0","rtn_info":[{...}]}] is unwrapped by exec to the rtn_info array text,
		// which resolve passes through to Gson.
		return new ListEntityParser<F>(json) {

			@Override
			protected List<F> parse(String response) throws Exception {
				return new Gson().fromJson(resolve(response), type);
			}
		}.exec();
	}

	// 单个对象；失败为 fallback
	protected static <F> F parseObject(String json, final Class<F> fClass, final F fallback) {
		// Unlike parseList, both an error code and a parse exception yield the caller's fallback.
		return new ExceptionParser<F>(json) {

			@Override
			protected F parse(String response) throws Exception {
				return new Gson().fromJson(resolve(response), fClass);
			}

			@Override
			protected F empty(Exception e) {
				return fallback;
			}

			@Override
			protected F handleError(int errorCode) {
				return fallback;
			}
		}.exec();
	}
}
