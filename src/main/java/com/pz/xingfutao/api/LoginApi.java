/*
 * Builds the user endpoint addresses and the form fields for login and registration, and
 * recognises a successful reply. The address endpoint's reply is left for the caller to read.
 * Login and sign-up replies share parseLogin, which returns the whole object when it carries
 * user_id.
 */
package com.pz.xingfutao.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginApi extends BaseApi {

	private static final String userAddressUrl = baseUrl + "wap_user_api.php?act=address";//收货地址

	/**
	 * 返回 {"result":"success","info":[{consignee,address,mobile,address_id,province,city,district}]}，由调用处解析
	 */
	public static String getUserAddress(int userId) {
		// userId is an int, so it is appended as plain digits.
		return userAddressUrl + "&user_id=" + userId;
	}

	private static final String loginUrl = baseUrl + "wap_user_api.php?act=login";//登录
	private static final String signUpUrl = baseUrl + "wap_user_api.php?act=register";//注册

	/**
	 * 表单提交，参数见 getLoginParams
	 */
	public static String getLoginUrl() {
		return loginUrl;
	}

	public static Map<String, String> getLoginParams(String userName, String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_name", userName);
		params.put("password", password);
		return params;
	}

	/**
	 * 表单提交，参数见 getSignUpParams；成功时与登录一样返回用户信息（注册即登录）
	 */
	public static String getSignUpUrl() {
		return signUpUrl;
	}

	public static Map<String, String> getSignUpParams(String userName, String password, String email, String phone) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_name", userName);
		params.put("password", password);
		params.put("email", email);
		// The phone argument is sent under the key mobile.
		params.put("mobile", phone);
		return params;
	}

	/**
	 * 登录、注册的返回：成功时为用户信息 {user_id,user_name,rendered_pwd,session,cookie_url,avatar,
	 * level,title,credits,next_gap,next_level,next_title}，失败（密码错误、用户名已存在）时为 null
	 */
	public static JSONObject parseLogin(String json) {
		return new ExceptionParser<JSONObject>(json) {

			@Override
			protected JSONObject parse(String response) throws Exception {
				JSONObject jsonObject = object(resolve(response));
				// The presence of user_id is the only success test. A reply without it, such as a
				// failure message, gives null, and the other fields are left for the caller to
				// read.
				return jsonObject.has("user_id") ? jsonObject : null;
			}
		}.exec();
	}
}
