package com.pz.xingfutao.api;

import com.google.gson.Gson;
import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.ImageBrickEntity;
import com.pz.xingfutao.entities.ImageFlowEntity;
import com.pz.xingfutao.entities.ImageHotEntity;
import com.pz.xingfutao.entities.base.BaseTabStoreEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentApi extends BaseApi {

	private static final String checkUpdateUrl = baseUrl + "wap_version_api.php?act=check";//检查更新
	private static final String storeContentUrl = baseUrl + "wap_index_api.php?act=index";//首页内容

	public static String getCheckUpdateUrl(String packageName) {
		return checkUpdateUrl + "&package=" + packageName;
	}

	/**
	 * 保存服务器的新版本信息，版本号大于当前安装的版本时返回 true
	 */
	public static boolean checkUpdate(String json) {
		Boolean result = new ExceptionParser<Boolean>(json) {

			@Override
			protected Boolean parse(String response) throws Exception {
				String versionson = resolve(response);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(versionson);
				} catch (Exception e) {
					jsonObject = new JSONArray(versionson).getJSONObject(0);
				}
				int versionCode = jsonObject.getInt("version_code");
				XFSharedPreference preference = XFSharedPreference.getInstance(XFApplication.getInstance());
				preference.setNewVersionName(jsonObject.optString("version_name", ""));
				preference.setNewVersionDesc(jsonObject.optString("desc", ""));
				preference.setNewVersionUrl(jsonObject.optString("url", ""));
				preference.setNewVersionCode(versionCode);
				return versionCode > XFApplication.getInstance().getAppVersionCode();
			}
		}.exec();
		return result != null && result;
	}

	public static String getStoreContentUrl() {
		return storeContentUrl;
	}

	/**
	 * 首页区块，按 type 生成 ImageFlowEntity(flow)、ImageHotEntity(hot)、ImageBrickEntity(brick)，
	 * 其他类型跳过
	 */
	public static List<BaseTabStoreEntity> parseStoreContent(String json) {
		return new ListEntityParser<BaseTabStoreEntity>(json) {

			@Override
			protected List<BaseTabStoreEntity> parse(String response) throws Exception {
				JSONArray array = new JSONArray(resolve(response));
				List<BaseTabStoreEntity> list = new ArrayList<BaseTabStoreEntity>();
				Gson gson = new Gson();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					String type = item.optString("type", "");
					if (type.equals("flow")) {
						list.add(gson.fromJson(item.toString(), ImageFlowEntity.class));
					} else if (type.equals("hot")) {
						list.add(gson.fromJson(item.toString(), ImageHotEntity.class));
					} else if (type.equals("brick")) {
						list.add(gson.fromJson(item.toString(), ImageBrickEntity.class));
					}
				}
				return list;
			}
		}.exec();
	}

	// {"result":"success","info":X} 取出 X；数组和其他对象原样返回
	private static String resolve(String json) throws Exception {
		if (json.trim().startsWith("["))
			return json;
		return versionCompatResolver(json);
	}
}
