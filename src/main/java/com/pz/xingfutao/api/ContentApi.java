/*
 * Builds addresses for the shop's version check, home page, feedback and goods endpoints, and
 * parses their replies. checkUpdate stores the server's version details in shared preferences
 * before it compares version codes. parseStoreContent picks an entity subclass for each home-page
 * block from its type field. The goods detail parsers accept either one object or an array,
 * through goodsObject. Feedback is sent as form fields built here, and its reply is judged by
 * checkSuccess.
 */
package com.pz.xingfutao.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pz.xingfutao.XFApplication;
import com.pz.xingfutao.dao.XFSharedPreference;
import com.pz.xingfutao.entities.ImageBrickEntity;
import com.pz.xingfutao.entities.ImageFlowEntity;
import com.pz.xingfutao.entities.ImageHotEntity;
import com.pz.xingfutao.entities.ItemDetailEntity;
import com.pz.xingfutao.entities.base.BaseTabStoreEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
				JSONObject jsonObject = object(resolve(response));
				// getInt throws when version_code is absent or not a number, and it runs before
				// any preference is written, so a bad reply leaves the stored version info
				// unchanged.
				int versionCode = jsonObject.getInt("version_code");
				XFSharedPreference preference = XFSharedPreference.getInstance(XFApplication.getInstance());
				// The optional fields default to "", so a reply that lacks one overwrites the
				// previously stored value with an empty string.
				preference.setNewVersionName(jsonObject.optString("version_name", ""));
				preference.setNewVersionDesc(jsonObject.optString("desc", ""));
				preference.setNewVersionUrl(jsonObject.optString("url", ""));
				preference.setNewVersionCode(versionCode);
				// The comparison is strictly greater: server 13 against installed 12 gives true,
				// while 12 against 12 gives false.
				return versionCode > XFApplication.getInstance().getAppVersionCode();
			}
		}.exec();
		// A null result is treated as no update.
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
					// A block with no type reads as "" and, like an unknown type, is skipped. The
					// returned list can therefore be shorter than the array, while kept blocks
					// stay in array order.
					String type = item.optString("type", "");
					if (type.equals("flow")) {
						// Each block is re-serialised to a string so Gson can map it into the
						// subclass chosen by its type.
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

	private static final String feedbackUrl = baseUrl + "wap_feedback_api.php?act=add";//意见反馈

	/**
	 * 表单提交，参数见 getFeedbackParams
	 */
	public static String getFeedbackUrl() {
		return feedbackUrl;
	}

	/**
	 * userId 为 0 表示未登录用户的反馈
	 */
	public static Map<String, String> getFeedbackParams(int userId, String content) {
		Map<String, String> params = new HashMap<String, String>();
		// Concatenation turns the int into text, so a logged-out user with id 0 is sent as "0".
		params.put("user_id", userId + "");
		params.put("content", content);
		return params;
	}

	/**
	 * 成功：error_code 为 "0x000"/"0"，或 result 为 "success"
	 */
	public static boolean checkFeedback(String json) {
		return checkSuccess(json);
	}

	private static final String goodsUrl = baseUrl + "wap_goods_api.php?act=";//商品

	/**
	 * 全部商品，第 page 页（从 1 开始），每页 count 个
	 */
	public static String getItemListUrl(int page, int count) {
		return goodsUrl + "list&page=" + page + "&count=" + count;
	}

	/**
	 * 按关键字搜索商品，type 为搜索范围（0 为商品名），分页同 getItemListUrl
	 */
	public static String getSearchUrl(int type, String key, int page, int count) {
		// Only the keyword is encoded. type, page and count are ints appended as digits.
		return goodsUrl + "search&type=" + type + "&keyword=" + encode(key) + "&page=" + page + "&count=" + count;
	}

	/**
	 * 商品列表（全部、搜索共用），失败为空表
	 */
	public static List<ItemDetailEntity> parseItemList(String json) {
		List<ItemDetailEntity> list = parseList(json, new TypeToken<List<ItemDetailEntity>>() {}.getType());
		// parseList's result is checked, so a null becomes an empty list.
		return list != null ? list : new ArrayList<ItemDetailEntity>();
	}

	public static String getItemDetailUrl(String goodsId) {
		return goodsUrl + "detail&goods_id=" + goodsId;
	}

	/**
	 * 商品详情（含规格 types），失败为 null
	 */
	public static ItemDetailEntity parseItemDetail(String json) {
		return new ExceptionParser<ItemDetailEntity>(json) {

			@Override
			protected ItemDetailEntity parse(String response) throws Exception {
				// goodsObject supplies the object, whether the reply is a single object or an
				// array.
				return new Gson().fromJson(goodsObject(response).toString(), ItemDetailEntity.class);
			}
		}.exec();
	}

	/**
	 * 商品详情里的图文描述（HTML，goods_desc），没有为 ""
	 */
	public static String parseItemDetailDesc(String json) {
		String desc = new ExceptionParser<String>(json) {

			@Override
			protected String parse(String response) throws Exception {
				// A product with no goods_desc field gives "" here rather than throwing.
				return goodsObject(response).optString("goods_desc", "");
			}
		}.exec();
		// This covers a failed parse, which yields null from exec.
		return desc != null ? desc : "";
	}

	public static String getHotSearchUrl() {
		return goodsUrl + "hot_search";
	}

	/**
	 * 热门搜索词，失败为空数组
	 */
	public static String[] parseHotSearch(String json) {
		String[] words = parseObject(json, String[].class, new String[0]);
		// The fallback is already an empty array; this second check also covers a null array
		// parsed from the reply.
		return words != null ? words : new String[0];
	}

	// 商品对象，或数组的第一个对象
	private static JSONObject goodsObject(String json) throws Exception {
		// The first non-blank character decides the branch. [{...},{...}] yields its first object
		// and {...} is parsed directly. An empty array makes getJSONObject(0) throw.
		String goods = resolve(json);
		if (goods.trim().startsWith("["))
			return new JSONArray(goods).getJSONObject(0);
		return new JSONObject(goods);
	}
}
