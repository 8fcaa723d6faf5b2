/*
 * Holds the two limited-time-buy endpoint addresses and turns their JSON responses into entities
 * with Gson. Each parser first passes the raw text through versionCompatResolver, which unwraps a
 * result/info envelope. It then hands the payload to Gson inside an ExceptionParser or
 * ListEntityParser subclass, whose exec() drives the overridden parse.
 */
package com.pz.xingfutao.api;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pz.xingfutao.entities.ImageTimeBuyInfoEntity;
import com.pz.xingfutao.entities.TimeBuyItemDetailEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeBuyApi extends BaseApi {

	private static final String infoBuyUrl = "http://shopapi.shop.example/api/wap_limit_buy.php?act=info";
	private static final String listBuyUrl = "http://shopapi.shop.example/api/wap_limit_buy.php?act=list";
	
	public static String getInfoBuyUrl() {
		return infoBuyUrl;
	}

	public static String getListBuyUrl() {
		return listBuyUrl;
	}

	public static ImageTimeBuyInfoEntity parseImageTimeBuyInfo(String json) {
		return new ExceptionParser<ImageTimeBuyInfoEntity>(json) {
			@Override
			protected ImageTimeBuyInfoEntity parse(String json)
					throws Exception {
				// an info array gives its first element, so the payload parses as a single object
				String payload = versionCompatResolver(json);
				if (payload.startsWith("[")) {
					payload = new JSONArray(payload).get(0).toString();
				}
				
				Log.d("versionson", payload);
				return new Gson().fromJson(payload,
						ImageTimeBuyInfoEntity.class);
			}
		}.exec();
	}

	public static List<TimeBuyItemDetailEntity> parseItemList(String json) {
		return new ListEntityParser<TimeBuyItemDetailEntity>(json) {
			@Override
			protected List<TimeBuyItemDetailEntity> parse(String json)
					throws Exception {
				// The resolved payload must be a JSON array; the TypeToken keeps the element type,
				// so Gson builds TimeBuyItemDetailEntity objects.
				return new Gson().fromJson(versionCompatResolver(json), new TypeToken<List<TimeBuyItemDetailEntity>>(){}.getType());
			}
		}.exec();
	}
	
	/**
	 * Returns the info member as text when result is success, the literal success when info is
	 * absent, failed for any other result, and the input unchanged without a result key; e.g.
	 * {"result":"success","info":[1]} yields [1].
	 */
	public static String versionCompatResolver(String json) throws Exception {
		JSONObject jsonObj = new JSONObject(json);
		if(jsonObj.has("result")) {
			if(jsonObj.getString("result").equals("success")) {
				if(jsonObj.has("info")) {
					Log.d("testjson", jsonObj.get("info").toString());
					json = jsonObj.get("info").toString();
				}else {
					json = "success";
				}
			}else {
				json = "failed";
			}
		}
		
		return json;
	}
}
