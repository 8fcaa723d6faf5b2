package com.pz.xingfutao.api;

import android.util.Log;

import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.utils.Renderer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseApi {
	public static final String baseUrl="http://shopapi.store.example/api/";
	public static final String baseUrl2="http://m.store.example/";
	public static final String testBaseUrl= "http://shopapi.store.example/api/";
	protected static final String baseForumUrl = Renderer.getBaseForumUrl();
	public static final String testUrl="http://ceshi.mobile-site.example?from="+ XFApplication.getInstance().getUId();
	public static final String appUrl="http://mobile-site.example/?from="+ XFApplication.getInstance().getUId();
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

		public ExceptionParser(String p) {
			super(p);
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

				JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
				if (!jsonObject.has("error_code") || isStatusNormal(jsonObject)) {
					if (!jsonObject.has(contentKey())) {
						result = parse(response);
					} else {
						try {
							result = parse(jsonObject.getJSONObject(
									contentKey()).toString());
						} catch (JSONException je) {
							je.printStackTrace();
							result = parse(jsonObject.getJSONArray(
									contentKey()).toString());
						}
					}
				} else {
					result = handleError(Integer.decode(jsonObject
							.getString("error_code")));
				}
			} catch (Exception e) {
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

	public static class ListEntityParser<F> extends ExceptionParser<List<F>> {

		public ListEntityParser(String p) {
			super(p);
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
}
