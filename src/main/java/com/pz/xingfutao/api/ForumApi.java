/*
 * Builds addresses and form parameters for the forum endpoints under baseForumUrl, and parses
 * their replies. Reads put all parameters in the query string. Comments, deletions, private
 * messages and new posts go to fixed addresses, with the fields sent as a form; getSendPrivateUrl
 * also puts both user ids in its address. Write replies are judged by checkSuccess, except a new
 * post, whose reply is read by parsePostDetail. List replies go through parseList with a TypeToken
 * for each entity type.
 */
package com.pz.xingfutao.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pz.xingfutao.entities.CommentEntity;
import com.pz.xingfutao.entities.PostDetailEntity;
import com.pz.xingfutao.entities.PrivateMessageEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumApi extends BaseApi {

	/**
	 * Every action address below extends this prefix, so it alone selects the forum script.
	 */
	private static final String forumUrl = baseForumUrl + "wap_forum_api.php?act=";

	private static final String recommendUrl = forumUrl + "recommend";//首页热门话题
	private static final String commentUrl = forumUrl + "comment";//发表评论
	private static final String delPostUrl = forumUrl + "delete";//删除帖子

	public static String getForumRecommendUrl() {
		return recommendUrl;
	}

	/**
	 * 版块帖子列表，type 为 "0"
	 */
	public static String getForumCategoryListUrl(String catId, String type, int start, int end) {
		// type is passed as text and appended unchanged, as are catId and the start/end range.
		return forumUrl + "list&category_id=" + catId + "&type=" + type + "&start=" + start + "&end=" + end;
	}

	public static String getPostDetailUrl(String postId) {
		return forumUrl + "detail&post_id=" + postId;
	}

	public static String getPostCommentUrl(String postId, String page, String count) {
		// All three values are strings appended without checks.
		return forumUrl + "comment_list&post_id=" + postId + "&page=" + page + "&count=" + count;
	}

	/**
	 * 表单提交，参数见 getForumCommentParams
	 */
	public static String getForumCommentUrl() {
		return commentUrl;
	}

	public static Map<String, String> getForumCommentParams(int userId, String postId, String content) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId + "");
		params.put("post_id", postId);
		params.put("content", content);
		return params;
	}

	/**
	 * 表单提交 post_id、user_id
	 */
	public static String getDelPostUrl() {
		return delPostUrl;
	}

	/**
	 * 私信会话列表，每个对方一条
	 */
	public static String getPrivateListUrl(int userId, int start, int end) {
		return forumUrl + "private_list&user_id=" + userId + "&start=" + start + "&end=" + end;
	}

	/**
	 * 与 otherId 的私信，最新的在前
	 */
	public static String getPrivateMessageUrl(int userId, String otherId, int page, int count) {
		// The conversation partner is sent as from_user_id.
		return forumUrl + "private_message&user_id=" + userId + "&from_user_id=" + otherId + "&page=" + page
				+ "&count=" + count;
	}

	/**
	 * 表单提交 user_id、to_user_id、content
	 */
	public static String getSendPrivateUrl(int userId, String toUserId) {
		// Only the two ids go in the address; the message content is sent separately as a form
		// field.
		return forumUrl + "send_private&user_id=" + userId + "&to_user_id=" + toUserId;
	}

	/**
	 * 分享到微信的帖子网页
	 */
	public static String getPostLink(String postId) {
		// The share link is built on mobileShopUrl, not on the forum base.
		return mobileShopUrl + "forum.php?post_id=" + postId;
	}

	public static List<PostDetailEntity> parsePostList(String json) {
		return parseList(json, new TypeToken<List<PostDetailEntity>>() {}.getType());
	}

	public static PostDetailEntity parsePostDetail(String json) {
		return new ExceptionParser<PostDetailEntity>(json) {

			@Override
			protected PostDetailEntity parse(String response) throws Exception {
				String payload = resolve(response);
				try {
					// The object is built only as a test. If the payload is not an object, the
					// catch takes the first element of an array, so {...} and [{...}] both yield
					// the same entity. An empty array or other text throws from getJSONObject.
					new JSONObject(payload);
				} catch (Exception e) {
					payload = new JSONArray(payload).getJSONObject(0).toString();
				}
				return new Gson().fromJson(payload, PostDetailEntity.class);
			}
		}.exec();
	}

	public static List<CommentEntity> parsePostComment(String json) {
		return parseList(json, new TypeToken<List<CommentEntity>>() {}.getType());
	}

	public static List<PrivateMessageEntity> parsePrivateList(String json) {
		return parseList(json, new TypeToken<List<PrivateMessageEntity>>() {}.getType());
	}

	public static List<PrivateMessageEntity> parsePrivateMessage(String json) {
		// The conversation list and a single conversation share one entity type and the same
		// parsing.
		return parseList(json, new TypeToken<List<PrivateMessageEntity>>() {}.getType());
	}

	public static boolean checkCommentPost(String json) {
		return checkSuccess(json);
	}

	public static boolean checkPostDelete(String json) {
		return checkSuccess(json);
	}

	public static boolean checkPrivateMessageSent(String json) {
		return checkSuccess(json);
	}

	private static final String newPostUrl = forumUrl + "new_post";//发表新帖

	/**
	 * 表单提交，参数见 getNewPostParams；成功时返回新帖（与帖子详情同样的结构），用 parsePostDetail 解析
	 */
	public static String getNewPostUrl() {
		return newPostUrl;
	}

	/**
	 * anonymous：1 匿名，0 公开
	 */
	public static Map<String, String> getNewPostParams(int userId, String categoryId, String title, String content, int anonymous) {
		Map<String, String> params = new HashMap<String, String>();
		// Ints are turned into text by concatenation; for example, userId 15 becomes "15".
		params.put("user_id", userId + "");
		params.put("category_id", categoryId);
		params.put("title", title);
		params.put("content", content);
		// anonymous is sent as "1" or "0" through the same concatenation.
		params.put("anonymous", anonymous + "");
		return params;
	}
}
