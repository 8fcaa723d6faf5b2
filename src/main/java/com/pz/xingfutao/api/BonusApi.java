/*
 * Builds the bonus-code endpoint URLs and reads their replies. getBonusEntity and parseUserBonus
 * rely on ExceptionParser's envelope unwrapping, then use Gson. checkBonus turns a status code
 * into "SUCCESS" or a Chinese message taken from bonusMap. versionCompatResolver and getMoney read
 * the error_code and rtn_info fields themselves.
 */
package com.pz.xingfutao.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.BonusEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BonusApi extends BaseApi {

	public static final String checkBonusCodeUrl = baseUrl
			+ "wap_bonus_api.php?act=verif";//验证兑换码URL

	public static final String getBonusUrl = baseUrl + "wap_bonus_api.php?act=get";//获取兑换码URL

	private static final String BONUS_SUCCESS = "0x000";

	private static final String BONUS_RECEIVE = "0x043";

	private static final String BONUS_PHONE_ERROR = "0x044";

	private static final String BONUS_USED = "0x045";

	private static final String BONUS_ENDTIME = "0x046";

	private static final String BONUS_NO = "0x047";

	/**
	 * checkBonus looks up codes here; a code missing from the map gives null.
	 */
	public static Map<String, String> bonusMap = new HashMap();//验证兑换码返回的状态码集合

	static {
		bonusMap.put(BONUS_SUCCESS, "成功");
		bonusMap.put(BONUS_RECEIVE, "该号码已经领过红包");
		bonusMap.put(BONUS_PHONE_ERROR, "输入的手机号格式错误");
		bonusMap.put(BONUS_USED, "红包已使用");
		bonusMap.put(BONUS_ENDTIME, "红包已过使用期");
		bonusMap.put(BONUS_NO, "红包不存在");
	}

	
	public static String getCheckBonusCodeUrl(String phone) {//电话验证
		return checkBonusCodeUrl + "&mobile=" + phone;
	}

	public static BonusEntity getBonusEntity(String result) {
		return new ExceptionParser<BonusEntity>(result) {

			@Override
			protected BonusEntity parse(String response) throws Exception {
				// parse may receive rtn_info array text; in that case the first element is the one
				// deserialized.
				try {
					new JSONObject(response);
				} catch (Exception e) {
					response = new JSONArray(response).getJSONObject(0)
							.toString();
				}
				return new Gson().fromJson(response,
						BonusEntity.class);
			}
		}.exec();
	}

	public static String getBonusUrl(String phone) {
		return getBonusUrl + "&mobile=" + phone;
	}
	
	public static String getBonusUrl(Context context) {//用户id
		return getBonusUrl + "&user_id=" + XFSharedPreference.getInstance(context).getUserId();
	}

	public static List<BonusEntity> parseUserBonus(String json) {

		return new ExceptionParser<List<BonusEntity>>(json) {

			@Override
			protected List<BonusEntity> parse(String response) throws Exception {
				return new Gson().fromJson(response,
						new TypeToken<List<BonusEntity>>() {
						}.getType());
			}
		}.exec();
	}

	/**
	 * This static method hides BaseApi's version rather than overriding it, so BaseApi.resolve
	 * still uses the "result"/"info" form. With "0x000", rtn_info must be an array, and its first
	 * element is returned.
	 */
	public static String versionCompatResolver(String result) throws Exception {
		JSONObject jsonObject = new JSONObject(result);
		if (jsonObject.has("error_code")) {
			if (jsonObject.getString("error_code").equals("0x000")) {
				if (jsonObject.has("rtn_info"))
					result = jsonObject.getJSONArray("rtn_info").getString(0);
				else
					result = "success";
			} else {
				result = "failed";
			}
		}
		return result;
	}
	
	/**
	 * Gives "SUCCESS" for "0x000", the bonusMap message for a known code, null for an unknown
	 * code, and the input unchanged when there is no error_code.
	 */
	public static String checkBonus(String result) throws Exception {
		JSONObject jsonObject = new JSONObject(result);
		if (jsonObject.has("error_code")) {
			String status = jsonObject.getString("error_code");
			if (status.equals(BONUS_SUCCESS)) {
				result = "SUCCESS";
			} else {
				result = bonusMap.get(status);
			}
		} 
		return result;
	}
	
	public static int getMoney(String result) throws Exception {
		JSONObject jsonObject = new JSONObject(result);
		if (jsonObject.has("rtn_info")) {
			// rtn_info must be an object (an array's text fails to parse here), and its "money"
			// field is read as an int. A reply without rtn_info gives 0.
			return new JSONObject(jsonObject.get("rtn_info").toString()).getInt("money");
		}
		return 0;
	}
	
}
