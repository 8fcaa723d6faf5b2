/*
 * Builds request addresses for the forum server's bbs scripts and turns their JSON replies into
 * entity objects. Each address is a script path under one base, followed by an act name and query
 * parameters appended in a fixed order. Free text such as keywords, reply text, titles, messages
 * and address fields passes through encode, while ids, paging values and flags are concatenated
 * exactly as given. The caller performs the request and passes the body to the matching parser.
 * Several parsers replace null lists and flags with defaults, so results can be iterated without
 * extra checks. All members are static and share no mutable state.
 */
package com.pz.xingfutao.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pz.xingfutao.entities.BaiKeItemEntity;
import com.pz.xingfutao.entities.BbsBannerEntity;
import com.pz.xingfutao.entities.BbsBonus;
import com.pz.xingfutao.entities.BbsEntity;
import com.pz.xingfutao.entities.BbsFindEntity;
import com.pz.xingfutao.entities.BbsInfoEntity;
import com.pz.xingfutao.entities.BbsNotice;
import com.pz.xingfutao.entities.BbsPostInfoEntity;
import com.pz.xingfutao.entities.BbsReplyEntity;
import com.pz.xingfutao.entities.HealthEntity;
import com.pz.xingfutao.entities.HealthLeftEntity;
import com.pz.xingfutao.entities.HealthTag;
import com.pz.xingfutao.entities.OrderEntity;
import com.pz.xingfutao.entities.TabBbsEntity;
import com.pz.xingfutao.entities.XiaoXiEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BbsApi extends BaseApi {

	/**
	 * Every endpoint constant is built from this base, so changing it moves every request in this
	 * class. Most constants end in act=, so each method only appends the action name and its
	 * parameters.
	 */
	private static final String baseBbsUrl = "http://bbs.store.example/bbs/";

	private static final String bbsUrl = baseBbsUrl + "bbs_api.php?act=";//广场、帖子、回复
	private static final String searchUrl = baseBbsUrl + "search_api.php?act=";//搜索
	private static final String healthUrl = baseBbsUrl + "health_api.php?act=";//健康
	private static final String baikeUrl = baseBbsUrl + "baike_api.php?act=";//百科
	private static final String userUrl = baseBbsUrl + "user_api.php?act=";//我的帖子
	private static final String collectUrl = baseBbsUrl + "collect_api.php?act=";//收藏
	/**
	 * Unlike the other constants this one carries no query string, so jubao begins its parameters
	 * with ? rather than &.
	 */
	private static final String reportUrl = baseBbsUrl + "report_api.php";//举报
	private static final String bonusUrl = baseBbsUrl + "bonus_api.php?act=";//优惠券
	private static final String promptUrl = baseBbsUrl + "prompt_api.php?act=";//消息
	private static final String messageUrl = baseBbsUrl + "message_api.php?act=";//私信
	private static final String addressUrl = baseBbsUrl + "address_api.php?act=";//收货地址
	private static final String postUrl = baseBbsUrl + "post_api.php?act=";//发帖

	/**
	 * 广场首页：轮播图和各版块帖子
	 */
	public static String get_bbs_index(int userId) {
		return bbsUrl + "index&user_id=" + userId;
	}

	/**
	 * 版块帖子列表，start、end 为从 1 开始的行号
	 */
	public static String get_bbs_list(int catId, int start, int end, int type) {
		// Every value is inserted verbatim. For example, catId 3, start 1, end 20 and type 0
		// append list&category_id=3&start=1&end=20&type=0 after the script path.
		return bbsUrl + "list&category_id=" + catId + "&start=" + start + "&end=" + end + "&type=" + type;
	}

	/**
	 * 搜索结果的更多列表，type 0 百科，1 文章
	 */
	public static String get_bbs_gengduo(String keyword, int type, String start, String end) {
		// Only the keyword is encoded. start and end arrive as strings and are appended without
		// any checking.
		return searchUrl + "more&keyword=" + encode(keyword) + "&type=" + type + "&start=" + start + "&end=" + end;
	}

	public static String get_bbs_post(int postId) {
		return bbsUrl + "post&post_id=" + postId;
	}

	public static String get_bbs_reply(int postId, int page, int size) {
		// This endpoint pages by page number and page size, not by the start/end row range used by
		// the list endpoints.
		return bbsUrl + "reply_list&post_id=" + postId + "&page=" + page + "&size=" + size;
	}

	/**
	 * 回复帖子，anonymous "1" 为匿名
	 */
	public static String get_bbs_return(int userId, int postId, String text, String anonymous) {
		// The reply text is encoded, but the anonymous flag is appended as the caller's own
		// string, so it must already be in the server's form.
		return bbsUrl + "reply&user_id=" + userId + "&post_id=" + postId + "&content=" + encode(text) + "&anonymous=" + anonymous;
	}

	public static String get_bbs_notice() {
		return bbsUrl + "notice";
	}

	/**
	 * 返回纯文本，"0" 为不显示分享按钮
	 */
	public static String get_share_button() {
		return bbsUrl + "share_button";
	}

	public static String get_bbs_hot() {
		return searchUrl + "hot";
	}

	public static String get_bbs_find(String keyword) {
		// The reply to this address is read by bbs_find.
		return searchUrl + "find&keyword=" + encode(keyword);
	}

	public static String get_health_list_left(String userId) {
		// userId is a string here and is appended unchanged, so an empty id produces user_id= with
		// no value.
		return healthUrl + "left&user_id=" + userId;
	}

	public static String get_health_firstId() {
		return healthUrl + "first_id";
	}

	public static String get_health_list(String userId, String tagId) {
		return healthUrl + "list&user_id=" + userId + "&tag_id=" + tagId;
	}

	public static String get_health_url(String tagId, String start, String end) {
		// This pages one tag's articles by the same start/end range that the other "more" lists
		// use.
		return healthUrl + "more&tag_id=" + tagId + "&start=" + start + "&end=" + end;
	}

	public static String get_baike_list_left() {
		return baikeUrl + "left";
	}

	public static String get_baike_firstId() {
		return baikeUrl + "first_id";
	}

	public static String get_baike_list_right(String tagId) {
		return baikeUrl + "right&tag_id=" + tagId;
	}

	public static String get_my_post_list(String userId, String start, String end) {
		return userUrl + "my_post&user_id=" + userId + "&start=" + start + "&end=" + end;
	}

	public static String get_myshoucang(String userId, String start, String end) {
		// The collection list pages by start/end, like the my-posts list.
		return collectUrl + "list&user_id=" + userId + "&start=" + start + "&end=" + end;
	}

	public static String add_collect(String userId, String postId) {
		return collectUrl + "add&user_id=" + userId + "&post_id=" + postId;
	}

	public static String delete_collect(String userId, String postId) {
		return collectUrl + "delete&user_id=" + userId + "&post_id=" + postId;
	}

	/**
	 * 举报，游客的 userId 为 ""
	 */
	public static String jubao(String userId, String postId) {
		// For a guest, an empty userId with postId 5 gives ?user_id=&post_id=5 after the report
		// script.
		return reportUrl + "?user_id=" + userId + "&post_id=" + postId;
	}

	public static String my_bonus(String userId) {
		return bonusUrl + "my&user_id=" + userId;
	}

	public static String get_exchange_bonus(String userId) {
		return bonusUrl + "exchange_list&user_id=" + userId;
	}

	public static String exchange_bonus(String userId, String money) {
		// money is appended unencoded, so it is expected to be a plain number string.
		return bonusUrl + "exchange&user_id=" + userId + "&money=" + money;
	}

	public static String get_xiaoxi_url(String userId) {
		return promptUrl + "list&user_id=" + userId;
	}

	public static String get_xiaoxi_delete(String userId, String promptId) {
		return promptUrl + "delete&user_id=" + userId + "&prompt_id=" + promptId;
	}

	public static String to_message(String fromUserId, String toUserId, String content) {
		// Only the message body is encoded. Both user ids are appended as given.
		return messageUrl + "send&from_user_id=" + fromUserId + "&to_user_id=" + toUserId + "&content=" + encode(content);
	}

	/**
	 * province、city、district 为地区库的 id
	 */
	public static String update_address(String address, String userId, String consignee, String mobile,
			String province, String city, String district, String addressId) {
		// user_id comes first in the query even though address is the first parameter. Consignee,
		// mobile and address are encoded; the three region ids and addressId are appended
		// verbatim.
		return addressUrl + "update&user_id=" + userId + "&consignee=" + encode(consignee) + "&mobile=" + encode(mobile)
				+ "&address=" + encode(address) + "&province=" + province + "&city=" + city + "&district=" + district
				+ "&address_id=" + addressId;
	}

	/**
	 * 发帖，图片以 multipart 的 file[] 上传，其余参数在地址里
	 */
	public static String get_to_post(int fid, int userId, String title, String message, int anonymous) {
		// Title and message are encoded. fid, userId and anonymous are ints, so concatenation
		// gives plain digits, for example anonymous 1 becomes &anonymous=1.
		return postUrl + "new&fid=" + fid + "&user_id=" + userId + "&title=" + encode(title) + "&message="
				+ encode(message) + "&anonymous=" + anonymous;
	}

	/**
	 * 广场首页；失败时返回空的实体
	 */
	public static TabBbsEntity getBbsInfo(String json) {
		// Both failure hooks return a new TabBbsEntity instead of null: empty after an exception
		// in parse, and handleError for a server error code.
		return new ExceptionParser<TabBbsEntity>(json) {

			@Override
			protected TabBbsEntity parse(String response) throws Exception {
				// Gson leaves fields that are absent from the JSON as null. The two lists are
				// therefore replaced with empty ones below, so the page can iterate banners and
				// sections directly.
				TabBbsEntity entity = new Gson().fromJson(resolve(response), TabBbsEntity.class);
				if (entity.getBanner() == null)
					entity.setBanner(new ArrayList<BbsBannerEntity>());
				if (entity.getInfo() == null)
					entity.setInfo(new ArrayList<BbsInfoEntity>());
				return entity;
			}

			@Override
			protected TabBbsEntity empty(Exception e) {
				return new TabBbsEntity();
			}

			@Override
			protected TabBbsEntity handleError(int errorCode) {
				return new TabBbsEntity();
			}
		}.exec();
	}

	/**
	 * 帖子列表；mode 0 还接受版块格式 {"category_content":[...]}，mode 1 只接受数组
	 */
	public static List<BbsEntity> getBbs_list(String json, final int mode) {
		return new ListEntityParser<BbsEntity>(json) {

			@Override
			protected List<BbsEntity> parse(String response) throws Exception {
				String payload = resolve(response);
				// Mode 0 accepts either a bare array or an object that wraps it. An object is
				// recognised by its first non-blank character and unwrapped through
				// category_content, so {"category_content":[a,b]} becomes [a,b]. If that key is
				// absent, getJSONArray throws.
				if (mode == 0 && payload.trim().startsWith("{")) {
					payload = new JSONObject(payload).getJSONArray("category_content").toString();
				}
				// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
				// BbsEntity items rather than generic maps.
				return new Gson().fromJson(payload, new TypeToken<List<BbsEntity>>() {
				}.getType());
			}
		}.exec();
	}

	/**
	 * 帖子详情；失败时返回 null
	 */
	public static BbsPostInfoEntity getBbsPostInfo(String json) {
		// null is passed as the fallback, so callers must check the result before using it.
		return parseObject(json, BbsPostInfoEntity.class, null);
	}

	public static List<BbsReplyEntity> get_bbs_bbsReplyEntities(String json) {
		return parseList(json, new TypeToken<List<BbsReplyEntity>>() {}.getType());
	}

	/**
	 * 回复结果的 error_code，解析失败为 ""
	 */
	public static String return_reply(String json) {
		return errorCode(json);
	}

	public static List<BbsNotice> get_bbs_notice_json(String json) {
		return parseList(json, new TypeToken<List<BbsNotice>>() {}.getType());
	}

	/**
	 * 热门搜索词；失败时返回空数组
	 */
	public static String[] bbs_hot(String json) {
		// The fallback is an empty array, so the hot-word list can be looped over without a null
		// check.
		return parseObject(json, String[].class, new String[0]);
	}

	/**
	 * 搜索结果；列表不为 null，没有的"更多"标记记为 "0"
	 */
	public static BbsFindEntity bbs_find(String json) {
		// Parsing starts with a null fallback so a failure can be replaced by a blank entity. Each
		// of the three lists then defaults to empty and each "more" flag to "0". A reply that
		// contains only baike results therefore still gives usable values for the article and
		// product sections.
		BbsFindEntity entity = parseObject(json, BbsFindEntity.class, null);
		if (entity == null)
			entity = new BbsFindEntity();
		if (entity.getBaike() == null)
			entity.setBaike(new ArrayList<BbsEntity>());
		if (entity.getWenzhang() == null)
			entity.setWenzhang(new ArrayList<BbsEntity>());
		if (entity.getChanpin() == null)
			entity.setChanpin(new ArrayList<OrderEntity>());
		if (entity.getBaikeString() == null)
			entity.setBaikeString("0");
		if (entity.getWenzhangString() == null)
			entity.setWenzhangString("0");
		if (entity.getChanpinString() == null)
			entity.setChanpinString("0");
		return entity;
	}

	/**
	 * 健康、百科左侧分类
	 */
	public static List<HealthLeftEntity> get_health_left(String json) {
		return parseList(json, new TypeToken<List<HealthLeftEntity>>() {}.getType());
	}

	/**
	 * 健康右侧标签和文章；两个列表都不为 null
	 */
	public static HealthEntity get_health_right(String json) {
		// The same pattern as bbs_find: a null result becomes a blank HealthEntity, then each list
		// defaults to an empty one.
		HealthEntity entity = parseObject(json, HealthEntity.class, null);
		if (entity == null)
			entity = new HealthEntity();
		if (entity.getHealthTags() == null)
			entity.setHealthTags(new ArrayList<HealthTag>());
		if (entity.getBbsEntities() == null)
			entity.setBbsEntities(new ArrayList<BbsEntity>());
		return entity;
	}

	/**
	 * 百科词条；返回 ArrayList，可放入 Bundle
	 */
	public static List<BaiKeItemEntity> get_baike_right(String json) {
		// The token names ArrayList rather than List, so Gson builds that concrete class even
		// though the declared return type is List. Changing the token to List would break callers
		// that rely on the ArrayList.
		return parseList(json, new TypeToken<ArrayList<BaiKeItemEntity>>() {}.getType());
	}

	/**
	 * 可兑换的优惠券
	 */
	public static List<BbsBonus> get_bbs_bonus(String json) {
		// The parsing is identical to get_my_bonus; only the endpoint whose reply it reads
		// differs.
		return parseList(json, new TypeToken<List<BbsBonus>>() {}.getType());
	}

	/**
	 * 我的优惠券
	 */
	public static List<BbsBonus> get_my_bonus(String json) {
		return parseList(json, new TypeToken<List<BbsBonus>>() {}.getType());
	}

	public static List<XiaoXiEntity> get_xiaoxi(String json) {
		return parseList(json, new TypeToken<List<XiaoXiEntity>>() {}.getType());
	}
}
