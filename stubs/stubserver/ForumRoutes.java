// Part of the replacement server: stands in for the old forum API (posts, comments, private messages). Not the vendor's code.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The old forum (FORUM = http://bbs.store.example/api/, ForumApi), all on wap_forum_api.php:
 * act=recommend, act=list&category_id=&type=&start=&end=, act=detail&post_id=,
 * act=comment_list&post_id=&page=&count=, act=comment (form user_id, post_id, content),
 * act=delete (form post_id, user_id), act=private_list&user_id=&start=&end=,
 * act=private_message&user_id=&from_user_id=&page=&count=, act=send_private (form user_id,
 * to_user_id, content), act=new_post (form user_id, category_id, title, content, anonymous: a new post,
 * answered like act=detail inside {"result":"success","info":...}).
 * Lists are bare JSON arrays, a post a bare object; actions answer {"result":"success"} or
 * {"result":"failed"}. act=list pages by 0-based offsets start..end-1 (the app asks 0,15 then 15,30);
 * its category 0 is every board (the shop home's hot topics), and a new post there goes to the
 * default board;
 * act=private_list by the 1-based rows of the BBS lists.
 * Private messages are shared with the BBS (BbsRoutes' message_api.php act=send goes through sendMessage).
 * Seed section "forum":
 * "posts": [{"post_id", "category_id", "title", "content" (HTML), "user_id", "timestamp", "images",
 *           "recommend" (shown on the shop's home page)}]
 * "comments": [{"comment_id", "post_id", "user_id", "content", "timestamp"}]
 * "messages": [{"from_user_id", "to_user_id", "content", "timestamp"}]
 * "default_category": the board of posts made from the every-board list
 */
public class ForumRoutes {

	static final String HOST = "bbs.store.example";
	/** the name shown for an anonymous post */
	static final String ANONYMOUS = "匿名";

	private final StubServer server;
	private final Map<Integer, Post> posts = new LinkedHashMap<>();
	private final List<Comment> comments = new ArrayList<>();
	private final List<Message> messages = new ArrayList<>();
	private final int defaultCategory;

	public static class Post {
		public final int id;
		public final int categoryId;
		public final int userId;
		public String title;
		public String content;
		/** unix seconds */
		public long timestamp;
		public List<String> images = new ArrayList<>();
		public boolean recommend;
		/** shown without the poster's name and picture */
		public boolean anonymous;

		Post(int id, int categoryId, int userId) {
			this.id = id;
			this.categoryId = categoryId;
			this.userId = userId;
		}
	}

	public static class Comment {
		public final int id;
		public final int postId;
		public final int userId;
		public final String content;
		public final long timestamp;

		Comment(int id, int postId, int userId, String content, long timestamp) {
			this.id = id;
			this.postId = postId;
			this.userId = userId;
			this.content = content;
			this.timestamp = timestamp;
		}
	}

	public static class Message {
		public final int fromUserId;
		public final int toUserId;
		public final String content;
		/** unix seconds */
		public final long timestamp;

		Message(int fromUserId, int toUserId, String content, long timestamp) {
			this.fromUserId = fromUserId;
			this.toUserId = toUserId;
			this.content = content;
			this.timestamp = timestamp;
		}

		/** the other side of the conversation, seen from user */
		int partner(int user) {
			return fromUserId == user ? toUserId : fromUserId;
		}
	}

	public ForumRoutes(StubServer server) {
		this.server = server;
		JsonObject seed = server.getState().section("forum");
		if (seed.has("posts")) {
			for (JsonElement e : seed.getAsJsonArray("posts")) {
				JsonObject o = e.getAsJsonObject();
				Post post = new Post(o.get("post_id").getAsInt(), o.get("category_id").getAsInt(), o.get("user_id").getAsInt());
				post.title = Wire.str(o, "title");
				post.content = Wire.str(o, "content");
				post.timestamp = o.get("timestamp").getAsLong();
				if (o.has("images")) {
					for (JsonElement i : o.getAsJsonArray("images")) {
						post.images.add(i.getAsString());
					}
				}
				post.recommend = o.has("recommend") && o.get("recommend").getAsBoolean();
				posts.put(post.id, post);
			}
		}
		if (seed.has("comments")) {
			for (JsonElement e : seed.getAsJsonArray("comments")) {
				JsonObject o = e.getAsJsonObject();
				comments.add(new Comment(o.get("comment_id").getAsInt(), o.get("post_id").getAsInt(),
						o.get("user_id").getAsInt(), Wire.str(o, "content"), o.get("timestamp").getAsLong()));
			}
		}
		defaultCategory = Wire.num(seed, "default_category", 1);
		if (seed.has("messages")) {
			for (JsonElement e : seed.getAsJsonArray("messages")) {
				JsonObject o = e.getAsJsonObject();
				messages.add(new Message(o.get("from_user_id").getAsInt(), o.get("to_user_id").getAsInt(),
						Wire.str(o, "content"), o.get("timestamp").getAsLong()));
			}
		}
	}

	public void register() {
		server.getState().addArea(this);
		server.route(HOST, "/api/wap_forum_api.php", this::forumApi);
	}

	/** the post, or null (also after it was deleted) */
	public Post post(int id) {
		synchronized (server.getState()) {
			return posts.get(id);
		}
	}

	/** the board's posts (category 0: every board's), newest first, as act=list lists them */
	public List<Post> boardPosts(int categoryId) {
		synchronized (server.getState()) {
			List<Post> list = new ArrayList<>();
			for (Post post : newestFirst()) {
				if (categoryId == 0 || post.categoryId == categoryId) {
					list.add(post);
				}
			}
			return list;
		}
	}

	/** the post's comments, oldest first */
	public List<Comment> comments(int postId) {
		synchronized (server.getState()) {
			List<Comment> list = new ArrayList<>();
			for (Comment c : comments) {
				if (c.postId == postId) {
					list.add(c);
				}
			}
			return list;
		}
	}

	/** the messages between the two users, oldest first */
	public List<Message> messages(int user, int other) {
		synchronized (server.getState()) {
			List<Message> list = new ArrayList<>();
			for (Message m : messages) {
				if ((m.fromUserId == user && m.toUserId == other) || (m.fromUserId == other && m.toUserId == user)) {
					list.add(m);
				}
			}
			return list;
		}
	}

	/**
	 * Stores a private message and tells the receiver with a "new private message" prompt (BBS
	 * messages page). Null when either user is unknown or the content is blank.
	 */
	public Message sendMessage(int fromUserId, int toUserId, String content) {
		synchronized (server.getState()) {
			UserRoutes users = server.getState().area(UserRoutes.class);
			UserRoutes.User from = users.user(fromUserId);
			if (from == null || users.user(toUserId) == null || fromUserId == toUserId || content.trim().isEmpty()) {
				return null;
			}
			Message m = new Message(fromUserId, toUserId, content, Wire.now());
			messages.add(m);
			server.getState().area(BbsRoutes.class).addPrompt(toUserId, "0", from.avatar, from.name + " 给你发了一条私信",
					String.valueOf(fromUserId));
			return m;
		}
	}

	private Reply forumApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "recommend":
			return recommend();
		case "list":
			return list(req);
		case "detail":
			return detail(req);
		case "comment_list":
			return commentList(req);
		case "comment":
			return comment(req);
		case "delete":
			return delete(req);
		case "private_list":
			return privateList(req);
		case "private_message":
			return privateMessage(req);
		case "send_private":
			return sendPrivate(req);
		case "new_post":
			return newPost(req);
		default:
			return Wire.unknown(req);
		}
	}

	/** posts newest first */
	private List<Post> newestFirst() {
		List<Post> list = new ArrayList<>(posts.values());
		Collections.sort(list, (a, b) -> a.timestamp != b.timestamp ? Long.compare(b.timestamp, a.timestamp)
				: Integer.compare(b.id, a.id));
		return list;
	}

	/** PostDetailEntity in JSON; gender, name and avatar are the poster's, hidden for an anonymous post */
	private JsonObject postJson(Post post) {
		UserRoutes.User user = post.anonymous ? null : server.getState().area(UserRoutes.class).user(post.userId);
		int count = 0;
		for (Comment c : comments) {
			if (c.postId == post.id) {
				count++;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("post_id", String.valueOf(post.id));
		o.addProperty("title", post.title);
		o.addProperty("content", post.content);
		o.addProperty("gender", user == null ? "unknown" : user.gender);
		o.addProperty("comment_count", count);
		o.addProperty("user_id", String.valueOf(post.userId));
		o.addProperty("user_name", post.anonymous ? ANONYMOUS : user == null ? "" : user.name);
		o.addProperty("avatar", user == null ? UserRoutes.DEFAULT_AVATAR : user.avatar);
		o.addProperty("timestamp", post.timestamp);
		o.add("images", Wire.strings(post.images));
		return o;
	}

	/** the recommended posts, newest first */
	private Reply recommend() {
		JsonArray list = new JsonArray();
		for (Post post : newestFirst()) {
			if (post.recommend) {
				list.add(postJson(post));
			}
		}
		return Reply.json(list);
	}

	/** the category's posts (category 0: every board's) newest first, offsets start..end-1 */
	private Reply list(Req req) {
		int categoryId = Wire.intParam(req, "category_id", 0);
		List<Post> inCategory = new ArrayList<>();
		for (Post post : newestFirst()) {
			if (categoryId == 0 || post.categoryId == categoryId) {
				inCategory.add(post);
			}
		}
		JsonArray list = new JsonArray();
		for (Post post : Wire.rows(inCategory, Wire.intParam(req, "start", 0) + 1, Wire.intParam(req, "end", 0))) {
			list.add(postJson(post));
		}
		return Reply.json(list);
	}

	/** the post, or {"result":"failed"} */
	private Reply detail(Req req) {
		Post post = posts.get(Wire.intParam(req, "post_id", 0));
		return post == null ? Wire.failed() : Reply.json(postJson(post));
	}

	private JsonObject commentJson(Comment c) {
		UserRoutes.User user = server.getState().area(UserRoutes.class).user(c.userId);
		JsonObject o = new JsonObject();
		o.addProperty("comment_id", String.valueOf(c.id));
		o.addProperty("user_id", String.valueOf(c.userId));
		o.addProperty("user_name", user == null ? "" : user.name);
		o.addProperty("avatar", user == null ? UserRoutes.DEFAULT_AVATAR : user.avatar);
		o.addProperty("gender", user == null ? "unknown" : user.gender);
		o.addProperty("content", c.content);
		o.addProperty("timestamp", c.timestamp);
		return o;
	}

	/** a page of the post's comments, oldest first */
	private Reply commentList(Req req) {
		JsonArray list = new JsonArray();
		List<Comment> all = comments(Wire.intParam(req, "post_id", 0));
		for (Comment c : Wire.page(all, Wire.intParam(req, "page", 1), Wire.intParam(req, "count", 30))) {
			list.add(commentJson(c));
		}
		return Reply.json(list);
	}

	/** a known user comments on a post */
	private Reply comment(Req req) {
		int userId = Wire.intParam(req, "user_id", 0);
		Post post = posts.get(Wire.intParam(req, "post_id", 0));
		String content = Wire.param(req, "content");
		if (post == null || server.getState().area(UserRoutes.class).user(userId) == null || content.trim().isEmpty()) {
			return Wire.failed();
		}
		int id = 1;
		for (Comment c : comments) {
			id = Math.max(id, c.id + 1);
		}
		comments.add(new Comment(id, post.id, userId, content, Wire.now()));
		return Wire.success();
	}

	/** the poster deletes the post and its comments */
	private Reply delete(Req req) {
		Post post = posts.get(Wire.intParam(req, "post_id", 0));
		if (post == null || post.userId != Wire.intParam(req, "user_id", 0)) {
			return Wire.failed();
		}
		posts.remove(post.id);
		comments.removeIf(c -> c.postId == post.id);
		return Wire.success();
	}

	private JsonObject messageJson(int fromUserId, int toUserId, String content, long timestamp) {
		UserRoutes.User from = server.getState().area(UserRoutes.class).user(fromUserId);
		JsonObject o = new JsonObject();
		o.addProperty("from_user_id", String.valueOf(fromUserId));
		o.addProperty("from_user_name", from == null ? "" : from.name);
		o.addProperty("from_user_avatar", from == null ? UserRoutes.DEFAULT_AVATAR : from.avatar);
		o.addProperty("to_user_id", String.valueOf(toUserId));
		o.addProperty("content", content);
		o.addProperty("timestamp", timestamp);
		return o;
	}

	/**
	 * one row per conversation, latest first: from_user_id is the other user, content and
	 * timestamp those of the latest message
	 */
	private Reply privateList(Req req) {
		int user = Wire.intParam(req, "user_id", 0);
		Map<Integer, Message> latest = new LinkedHashMap<>();
		for (Message m : messages) {
			if (m.fromUserId == user || m.toUserId == user) {
				latest.remove(m.partner(user));
				latest.put(m.partner(user), m);
			}
		}
		List<Message> conversations = new ArrayList<>(latest.values());
		Collections.reverse(conversations);
		JsonArray list = new JsonArray();
		for (Message m : Wire.rows(conversations, Wire.intParam(req, "start", 1), Wire.intParam(req, "end", 0))) {
			list.add(messageJson(m.partner(user), user, m.content, m.timestamp));
		}
		return Reply.json(list);
	}

	/** a page of the messages between user_id and from_user_id, newest first */
	private Reply privateMessage(Req req) {
		List<Message> between = messages(Wire.intParam(req, "user_id", 0), Wire.intParam(req, "from_user_id", 0));
		Collections.reverse(between);
		JsonArray list = new JsonArray();
		for (Message m : Wire.page(between, Wire.intParam(req, "page", 1), Wire.intParam(req, "count", 60))) {
			list.add(messageJson(m.fromUserId, m.toUserId, m.content, m.timestamp));
		}
		return Reply.json(list);
	}

	/** user_id sends content to to_user_id */
	private Reply sendPrivate(Req req) {
		Message m = sendMessage(Wire.intParam(req, "user_id", 0), Wire.intParam(req, "to_user_id", 0),
				Wire.param(req, "content"));
		return m == null ? Wire.failed() : Wire.success();
	}

	/**
	 * new_post: a known user posts in the board category_id (0, the every-board list: the default
	 * board); title may be empty, content not; anonymous "1" hides the poster. The post is the
	 * newest, so it comes first in act=list.
	 */
	private Reply newPost(Req req) {
		int userId = Wire.intParam(req, "user_id", 0);
		int categoryId = Wire.intParam(req, "category_id", -1);
		String content = Wire.param(req, "content");
		if (categoryId == 0) {
			categoryId = defaultCategory;
		}
		if (server.getState().area(UserRoutes.class).user(userId) == null || categoryId < 0
				|| content.trim().isEmpty()) {
			return Wire.failed();
		}
		Post post = addPost(categoryId, userId, Wire.param(req, "title").trim(), content);
		post.anonymous = Wire.param(req, "anonymous").equals("1");
		return Wire.success(postJson(post));
	}

	/** a new post, the newest, in the board categoryId (tests seed longer boards with it) */
	public Post addPost(int categoryId, int userId, String title, String content) {
		synchronized (server.getState()) {
			int id = 1;
			for (int existing : posts.keySet()) {
				id = Math.max(id, existing + 1);
			}
			Post post = new Post(id, categoryId, userId);
			post.title = title;
			post.content = content;
			post.timestamp = Wire.now();
			posts.put(post.id, post);
			return post;
		}
	}
}
