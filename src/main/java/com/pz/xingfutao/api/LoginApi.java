package com.pz.xingfutao.api;

public class LoginApi extends BaseApi {

	private static final String userAddressUrl = baseUrl + "wap_user_api.php?act=address";//收货地址

	/**
	 * 返回 {"result":"success","info":[{consignee,address,mobile,address_id,province,city,district}]}，由调用处解析
	 */
	public static String getUserAddress(int userId) {
		return userAddressUrl + "&user_id=" + userId;
	}
}
