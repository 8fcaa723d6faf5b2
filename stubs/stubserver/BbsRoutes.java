// Part of the replacement server: stands in for the BBS API (square, posts, replies, search, likes, favourites, messages). Not the vendor's code.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The BBS (BBS = http://bbs.store.example/bbs/, BbsApi): boards 秀私照 2, 涨姿势 3, 约不约 4, and the
 * health articles and encyclopedia entries (HealthRoutes), which are posts here too.
 * bbs_api.php: act=index&user_id=, act=list&category_id=&start=&end=&type= (category 1 =
 * every board), act=post&post_id=, act=reply_list&post_id=&page=&size=, act=reply&user_id=
 * &post_id=&content=&anonymous=, act=notice, act=share_button (plain text "1"/"0")
 * search_api.php: act=hot, act=find&keyword=, act=more&keyword=&type=(0 百科, 1 文章)&start=&end=
 * user_api.php act=my_post; collect_api.php act=list, act=add, act=delete;
 * report_api.php; prompt_api.php act=list, act=delete; message_api.php act=send;
 * post_api.php act=new (multipart, images in file[] parts, answers a JSON array);
 * praise_api.php?post_id=&user_id= on five hosts.
 * Payloads come as {"error_code":"0x000","rtn_info":X}; actions answer {"error_code":"0x000"} or
 * another code. Lists page by rows max(start,1)..end (1-based, inclusive).
 * Seed section "bbs":
 * "boards": [{"fid", "name", "url"}] (the square shows them in this order)
 * "banners": [{"banner_image", "banner_url"}]
 * "posts": [{"tid", "fid", "user_id", "title", "message" (summary HTML; made from content when
 *           missing), "content" (HTML), "anonymous", "time" (unix s), "images", "views",
 *           "health_tag" (HealthRoutes category), "baike_tag" (encyclopedia category)}]
 * "replies": [{"post_id", "user_id", "content", "anonymous", "time"}]
 * "praises", "favourites": [{"post_id", "user_id"}]
 * "prompts": [{"prompt_id", "user_id", "type" (0 private message, 1 reply, 2 system), "image",
 *             "prompt_info", "extraid", "dateline"}]
 * "notices": [{"type", "title", "content"}], "hot_words": [...], "share_button": true|false
 */
public class BbsRoutes {

	static final String HOST = "bbs.store.example";
	/** the hosts the app's like buttons call */
	static final String[] PRAISE_HOSTS = { "api.forum.example", "bbsapi.forum.example", "bbsapi.shop.example",
			"bbsapi.example", "bbs-api.example" };
	/** posts per board on the square */
	static final int INDEX_SIZE = 5;
	/** rows per kind on the search page; more makes its "more" row show */
	static final int FIND_SIZE = 3;
	static final String ATTACHMENT_URL = "http://bbs.store.example/bbs/data/attachment/forum/";
	static final String SHARE_URL = "http://bbs.store.example/bbs/forum.php?mod=viewthread&tid=";

	private final StubServer server;
	private final List<Board> boards = new ArrayList<>();
	private final JsonArray banners;
	private final Map<Integer, Post> posts = new LinkedHashMap<>();
	private final List<Comment> replies = new ArrayList<>();
	/** post id -> ids of the users who liked it */
	private final Map<Integer, Set<Integer>> praises = new LinkedHashMap<>();
	/** {user id, post id}, in the order they were added */
	private final List<int[]> favourites = new ArrayList<>();
	private final List<Report> reports = new ArrayList<>();
	private final List<Prompt> prompts = new ArrayList<>();
	private final JsonArray notices;
	private final List<String> hotWords = new ArrayList<>();
	private boolean shareButton;

	public static class Board {
		public final int fid;
		public final String name;
		public final String url;

		Board(int fid, String name, String url) {
			this.fid = fid;
			this.name = name;
			this.url = url;
		}
	}

	public static class Post {
		public final int id;
		public final int fid;
		public final int userId;
		public String title;
		/** summary shown in lists (HTML) */
		public String message;
		/** the whole post (HTML) */
		public String content;
		public boolean anonymous;
		/** unix seconds */
		public long time;
		public List<String> images = new ArrayList<>();
		/** times the post was opened */
		public int views;
		/** HealthRoutes category, 0 = none */
		public int healthTag;
		/** encyclopedia category, 0 = not an entry */
		public int baikeTag;

		Post(int id, int fid, int userId) {
			this.id = id;
			this.fid = fid;
			this.userId = userId;
		}
	}

	/** a reply to a post */
	public static class Comment {
		public final int postId;
		public final int userId;
		public final String content;
		public final boolean anonymous;
		/** unix seconds */
		public final long time;

		Comment(int postId, int userId, String content, boolean anonymous, long time) {
			this.postId = postId;
			this.userId = userId;
			this.content = content;
			this.anonymous = anonymous;
			this.time = time;
		}
	}

	public static class Report {
		/** 0 for a guest */
		public final int userId;
		public final int postId;
		public final long time;

		Report(int userId, int postId, long time) {
			this.userId = userId;
			this.postId = postId;
			this.time = time;
		}
	}

	/** an entry of the messages page */
	public static class Prompt {
		public final int id;
		public final int userId;
		/** "0" new private message, "1" new reply, "2" system */
		public final String type;
		public final String image;
		/** the text; for a reply it holds the post title in double quotes */
		public final String info;
		/** the sender's id (type 0) or the post id (type 1) */
		public final String extraId;
		/** unix seconds */
		public final long dateline;

		Prompt(int id, int userId, String type, String image, String info, String extraId, long dateline) {
			this.id = id;
			this.userId = userId;
			this.type = type;
			this.image = image;
			this.info = info;
			this.extraId = extraId;
			this.dateline = dateline;
		}
	}

	public BbsRoutes(StubServer server) {
		this.server = server;
		JsonObject seed = server.getState().section("bbs");
		if (seed.has("boards")) {
			for (JsonElement e : seed.getAsJsonArray("boards")) {
				JsonObject o = e.getAsJsonObject();
				boards.add(new Board(o.get("fid").getAsInt(), Wire.str(o, "name"), Wire.str(o, "url")));
			}
		}
		banners = seed.has("banners") ? seed.getAsJsonArray("banners") : new JsonArray();
		if (seed.has("posts")) {
			for (JsonElement e : seed.getAsJsonArray("posts")) {
				JsonObject o = e.getAsJsonObject();
				Post post = new Post(o.get("tid").getAsInt(), o.get("fid").getAsInt(), o.get("user_id").getAsInt());
				post.title = Wire.str(o, "title");
				post.content = Wire.str(o, "content");
				post.message = o.has("message") ? Wire.str(o, "message") : summary(post.content);
				post.anonymous = o.has("anonymous") && o.get("anonymous").getAsBoolean();
				post.time = o.get("time").getAsLong();
				if (o.has("images")) {
					for (JsonElement i : o.getAsJsonArray("images")) {
						post.images.add(i.getAsString());
					}
				}
				post.views = Wire.num(o, "views", 0);
				post.healthTag = Wire.num(o, "health_tag", 0);
				post.baikeTag = Wire.num(o, "baike_tag", 0);
				posts.put(post.id, post);
			}
		}
		if (seed.has("replies")) {
			for (JsonElement e : seed.getAsJsonArray("replies")) {
				JsonObject o = e.getAsJsonObject();
				replies.add(new Comment(o.get("post_id").getAsInt(), o.get("user_id").getAsInt(), Wire.str(o, "content"),
						o.has("anonymous") && o.get("anonymous").getAsBoolean(), o.get("time").getAsLong()));
			}
		}
		if (seed.has("praises")) {
			for (JsonElement e : seed.getAsJsonArray("praises")) {
				JsonObject o = e.getAsJsonObject();
				praisers(o.get("post_id").getAsInt()).add(o.get("user_id").getAsInt());
			}
		}
		if (seed.has("favourites")) {
			for (JsonElement e : seed.getAsJsonArray("favourites")) {
				JsonObject o = e.getAsJsonObject();
				favourites.add(new int[] { o.get("user_id").getAsInt(), o.get("post_id").getAsInt() });
			}
		}
		if (seed.has("prompts")) {
			for (JsonElement e : seed.getAsJsonArray("prompts")) {
				JsonObject o = e.getAsJsonObject();
				prompts.add(new Prompt(o.get("prompt_id").getAsInt(), o.get("user_id").getAsInt(), Wire.str(o, "type"),
						Wire.str(o, "image"), Wire.str(o, "prompt_info"), Wire.str(o, "extraid"),
						o.get("dateline").getAsLong()));
			}
		}
		notices = seed.has("notices") ? seed.getAsJsonArray("notices") : new JsonArray();
		if (seed.has("hot_words")) {
			for (JsonElement e : seed.getAsJsonArray("hot_words")) {
				hotWords.add(e.getAsString());
			}
		}
		shareButton = seed.has("share_button") && seed.get("share_button").getAsBoolean();
	}

	public void register() {
		server.getState().addArea(this);
		server.route(HOST, "/bbs/bbs_api.php", this::bbsApi);
		server.route(HOST, "/bbs/search_api.php", this::searchApi);
		server.route(HOST, "/bbs/user_api.php", this::userApi);
		server.route(HOST, "/bbs/collect_api.php", this::collectApi);
		server.route(HOST, "/bbs/report_api.php", this::report);
		server.route(HOST, "/bbs/prompt_api.php", this::promptApi);
		server.route(HOST, "/bbs/message_api.php", this::messageApi);
		server.route(HOST, "/bbs/post_api.php", this::postApi);
		for (String host : PRAISE_HOSTS) {
			server.route(host, "/bbs/praise_api.php", this::praise);
		}
	}

	/** the post, or null */
	public Post post(int id) {
		synchronized (server.getState()) {
			return posts.get(id);
		}
	}

	/** the posts of the board, newest first */
	public List<Post> boardPosts(int fid) {
		synchronized (server.getState()) {
			return postsWhere(p -> p.fid == fid);
		}
	}

	/** the post's replies, newest first */
	public List<Comment> replies(int postId) {
		synchronized (server.getState()) {
			List<Comment> list = new ArrayList<>();
			for (Comment c : replies) {
				if (c.postId == postId) {
					list.add(c);
				}
			}
			Collections.reverse(list);
			return list;
		}
	}

	/** how many users liked the post */
	public int likes(int postId) {
		synchronized (server.getState()) {
			return praisers(postId).size();
		}
	}

	public boolean liked(int postId, int userId) {
		synchronized (server.getState()) {
			return praisers(postId).contains(userId);
		}
	}

	/** ids of the user's favourite posts, last added first */
	public List<Integer> favourites(int userId) {
		synchronized (server.getState()) {
			List<Integer> list = new ArrayList<>();
			for (int[] f : favourites) {
				if (f[0] == userId) {
					list.add(0, f[1]);
				}
			}
			return list;
		}
	}

	public List<Report> reports() {
		synchronized (server.getState()) {
			return new ArrayList<>(reports);
		}
	}

	/** the user's prompts, newest first */
	public List<Prompt> prompts(int userId) {
		synchronized (server.getState()) {
			List<Prompt> list = new ArrayList<>();
			for (Prompt p : prompts) {
				if (p.userId == userId) {
					list.add(p);
				}
			}
			Collections.sort(list, (a, b) -> a.dateline != b.dateline ? Long.compare(b.dateline, a.dateline)
					: Integer.compare(b.id, a.id));
			return list;
		}
	}

	/** adds an entry to the user's messages page, dated now */
	public Prompt addPrompt(int userId, String type, String image, String info, String extraId) {
		synchronized (server.getState()) {
			int id = 1;
			for (Prompt p : prompts) {
				id = Math.max(id, p.id + 1);
			}
			Prompt prompt = new Prompt(id, userId, type, image, info, extraId, Wire.now());
			prompts.add(prompt);
			return prompt;
		}
	}

	/** whether the post page shows the share button (act=share_button) */
	public void setShareButton(boolean shown) {
		synchronized (server.getState()) {
			shareButton = shown;
		}
	}

	/** the posts that pass, newest first (caller holds the state lock) */
	List<Post> postsWhere(Predicate<Post> test) {
		List<Post> list = new ArrayList<>();
		for (Post post : posts.values()) {
			if (test.test(post)) {
				list.add(post);
			}
		}
		Collections.sort(list, (a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Integer.compare(b.id, a.id));
		return list;
	}

	private Set<Integer> praisers(int postId) {
		Set<Integer> set = praises.get(postId);
		if (set == null) {
			set = new LinkedHashSet<>();
			praises.put(postId, set);
		}
		return set;
	}

	/** BbsEntity in JSON, is_praise for the viewer (0 = nobody) */
	JsonObject entity(Post post, int viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("tid", String.valueOf(post.id));
		o.addProperty("title", post.title);
		o.addProperty("message", post.message);
		o.addProperty("is_praise", viewer != 0 && praisers(post.id).contains(viewer) ? "1" : "0");
		o.add("img_thumb", Wire.strings(post.images.subList(0, Math.min(3, post.images.size()))));
		o.addProperty("time", String.valueOf(post.time));
		o.addProperty("views", String.valueOf(post.views));
		return o;
	}

	JsonArray entities(List<Post> list, int viewer) {
		JsonArray array = new JsonArray();
		for (Post post : list) {
			array.add(entity(post, viewer));
		}
		return array;
	}

	/** the text of some HTML, at most 50 characters */
	static String summary(String html) {
		return cut(html.replaceAll("<[^>]*>", "").replace("&nbsp;", " "));
	}

	/** plain text, trimmed, at most 50 characters */
	static String cut(String text) {
		text = text.trim();
		return text.length() > 50 ? text.substring(0, 50) + "…" : text;
	}

	static String escapeHtml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private UserRoutes.User user(int id) {
		return server.getState().area(UserRoutes.class).user(id);
	}

	private Board board(int fid) {
		for (Board b : boards) {
			if (b.fid == fid) {
				return b;
			}
		}
		return null;
	}

	private Reply bbsApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "index":
			return index(req);
		case "list":
			return list(req);
		case "post":
			return postInfo(req);
		case "reply_list":
			return replyList(req);
		case "reply":
			return reply(req);
		case "notice":
			return Wire.rtn(notices.deepCopy());
		case "share_button":
			// plain text, not JSON: "0" hides the button
			return Reply.text(shareButton ? "1" : "0");
		default:
			return Wire.unknown(req);
		}
	}

	private Reply searchApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "hot":
			return Wire.rtn(Wire.strings(hotWords));
		case "find":
			return find(req);
		case "more":
			return more(req);
		default:
			return Wire.unknown(req);
		}
	}

	private Reply userApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "my_post":
			return myPosts(req);
		default:
			return Wire.unknown(req);
		}
	}

	private Reply collectApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "list":
			return favouriteList(req);
		case "add":
			return addFavourite(req);
		case "delete":
			return deleteFavourite(req);
		default:
			return Wire.unknown(req);
		}
	}

	private Reply promptApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "list":
			return promptList(req);
		case "delete":
			return deletePrompt(req);
		default:
			return Wire.unknown(req);
		}
	}

	private Reply messageApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "send":
			return sendMessage(req);
		default:
			return Wire.unknown(req);
		}
	}

	private Reply postApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "new":
			return newPost(req);
		default:
			return Wire.unknown(req);
		}
	}

	/** banners and the newest posts of each board */
	private Reply index(Req req) {
		int viewer = Wire.intParam(req, "user_id", 0);
		JsonArray info = new JsonArray();
		for (Board b : boards) {
			JsonObject o = new JsonObject();
			o.addProperty("category_id", String.valueOf(b.fid));
			o.addProperty("category_name", b.name);
			o.addProperty("category_url", b.url);
			List<Post> list = postsWhere(p -> p.fid == b.fid);
			o.add("category_content", entities(list.subList(0, Math.min(INDEX_SIZE, list.size())), viewer));
			info.add(o);
		}
		JsonObject payload = new JsonObject();
		payload.add("banner", banners.deepCopy());
		payload.add("info", info);
		return Wire.rtn(payload);
	}

	/** rows of the board's posts, newest first; category 1 = all boards */
	private Reply list(Req req) {
		int fid = Wire.intParam(req, "category_id", 0);
		List<Post> list = fid == 1 ? postsWhere(p -> board(p.fid) != null) : postsWhere(p -> p.fid == fid && board(fid) != null);
		return Wire.rtn(entities(Wire.rows(list, Wire.intParam(req, "start", 1), Wire.intParam(req, "end", 0)), 0));
	}

	/** the post (BbsPostInfoEntity); counts a view. 0x001 for an unknown post. */
	private Reply postInfo(Req req) {
		Post post = posts.get(Wire.intParam(req, "post_id", 0));
		if (post == null) {
			return Wire.error("0x001");
		}
		post.views++;
		UserRoutes.User author = user(post.userId);
		JsonObject o = new JsonObject();
		o.addProperty("title", post.title);
		o.addProperty("content", post.content);
		o.addProperty("anonymous", post.anonymous ? "1" : "0");
		o.addProperty("user_id", String.valueOf(post.userId));
		o.addProperty("user_name", author == null || post.anonymous ? "匿名" : author.name);
		o.addProperty("user_avatar", author == null || post.anonymous ? UserRoutes.DEFAULT_AVATAR : author.avatar);
		o.addProperty("time", String.valueOf(post.time));
		o.addProperty("url", SHARE_URL + post.id);
		o.addProperty("share_image", post.images.isEmpty() ? "0" : post.images.get(0));
		return Wire.rtn(o);
	}

	/** a page of the replies, newest first */
	private Reply replyList(Req req) {
		JsonArray list = new JsonArray();
		List<Comment> all = replies(Wire.intParam(req, "post_id", 0));
		for (Comment c : Wire.page(all, Wire.intParam(req, "page", 1), Wire.intParam(req, "size", 10))) {
			UserRoutes.User author = user(c.userId);
			JsonObject o = new JsonObject();
			o.addProperty("user_name", author == null || c.anonymous ? "匿名" : author.name);
			o.addProperty("user_avatar", author == null || c.anonymous ? UserRoutes.DEFAULT_AVATAR : author.avatar);
			o.addProperty("anonymous", c.anonymous ? "1" : "0");
			o.addProperty("comment_time", String.valueOf(c.time));
			o.addProperty("content", c.content);
			list.add(o);
		}
		return Wire.rtn(list);
	}

	/**
	 * a known user replies; the poster gets a "new reply" prompt. 0x001 unknown post, 0x002
	 * unknown user, 0x003 empty reply.
	 */
	private Reply reply(Req req) {
		Post post = posts.get(Wire.intParam(req, "post_id", 0));
		UserRoutes.User replier = user(Wire.intParam(req, "user_id", 0));
		String content = Wire.param(req, "content");
		boolean anonymous = Wire.param(req, "anonymous").equals("1");
		if (post == null) {
			return Wire.error("0x001");
		}
		if (replier == null) {
			return Wire.error("0x002");
		}
		if (content.trim().isEmpty()) {
			return Wire.error("0x003");
		}
		replies.add(new Comment(post.id, replier.id, content, anonymous, Wire.now()));
		if (post.userId != replier.id) {
			addPrompt(post.userId, "1", anonymous ? UserRoutes.DEFAULT_AVATAR : replier.avatar,
					(anonymous ? "匿名用户" : replier.name) + " 回复了你的帖子\"" + post.title + "\"", String.valueOf(post.id));
		}
		return Wire.ok();
	}

	/** posts matching the keyword in title or text: encyclopedia entries (baike) or the others */
	private List<Post> search(String keyword, boolean baike) {
		String k = keyword.trim().toLowerCase();
		if (k.isEmpty()) {
			return new ArrayList<>();
		}
		return postsWhere(p -> (p.baikeTag != 0) == baike && (p.title.toLowerCase().contains(k)
				|| p.message.toLowerCase().contains(k) || p.content.toLowerCase().contains(k)));
	}

	/**
	 * the first entries, articles and goods matching the keyword; the *String members are "1"
	 * when there are more than shown
	 */
	private Reply find(Req req) {
		String keyword = Wire.param(req, "keyword");
		List<Post> baike = search(keyword, true);
		List<Post> wenzhang = search(keyword, false);
		List<ShopRoutes.Goods> goods = server.getState().area(ShopRoutes.class).searchGoods(keyword);
		JsonArray chanpin = new JsonArray();
		for (ShopRoutes.Goods g : goods.subList(0, Math.min(FIND_SIZE, goods.size()))) {
			JsonObject o = new JsonObject();
			o.addProperty("goods_name", g.name);
			o.addProperty("goods_thumb", g.thumb);
			o.addProperty("shop_price", Wire.price(g.shopPrice));
			chanpin.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("baike", entities(baike.subList(0, Math.min(FIND_SIZE, baike.size())), 0));
		o.add("wenzhang", entities(wenzhang.subList(0, Math.min(FIND_SIZE, wenzhang.size())), 0));
		o.add("chanpin", chanpin);
		o.addProperty("baikeString", baike.size() > FIND_SIZE ? "1" : "0");
		o.addProperty("wenzhangString", wenzhang.size() > FIND_SIZE ? "1" : "0");
		o.addProperty("chanpinString", goods.size() > FIND_SIZE ? "1" : "0");
		return Wire.rtn(o);
	}

	/** rows of the entries (type 0) or articles (type 1) matching the keyword */
	private Reply more(Req req) {
		List<Post> list = search(Wire.param(req, "keyword"), Wire.intParam(req, "type", 0) == 0);
		return Wire.rtn(entities(Wire.rows(list, Wire.intParam(req, "start", 1), Wire.intParam(req, "end", 0)), 0));
	}

	/** rows of the user's posts, newest first */
	private Reply myPosts(Req req) {
		int userId = Wire.intParam(req, "user_id", 0);
		List<Post> list = userId == 0 ? new ArrayList<Post>() : postsWhere(p -> p.userId == userId);
		return Wire.rtn(entities(Wire.rows(list, Wire.intParam(req, "start", 1), Wire.intParam(req, "end", 0)), userId));
	}

	/** rows of the user's favourites, last added first */
	private Reply favouriteList(Req req) {
		int userId = Wire.intParam(req, "user_id", 0);
		List<Post> list = new ArrayList<>();
		for (int id : favourites(userId)) {
			if (posts.containsKey(id)) {
				list.add(posts.get(id));
			}
		}
		return Wire.rtn(entities(Wire.rows(list, Wire.intParam(req, "start", 1), Wire.intParam(req, "end", 0)), userId));
	}

	/** 0x001 unknown post, 0x002 unknown user; adding twice keeps one */
	private Reply addFavourite(Req req) {
		int userId = Wire.intParam(req, "user_id", 0);
		int postId = Wire.intParam(req, "post_id", 0);
		if (!posts.containsKey(postId)) {
			return Wire.error("0x001");
		}
		if (user(userId) == null) {
			return Wire.error("0x002");
		}
		if (!favourites(userId).contains(postId)) {
			favourites.add(new int[] { userId, postId });
		}
		return Wire.ok();
	}

	/** 0x001 when the post is not among the user's favourites */
	private Reply deleteFavourite(Req req) {
		int userId = Wire.intParam(req, "user_id", 0);
		int postId = Wire.intParam(req, "post_id", 0);
		boolean removed = favourites.removeIf(f -> f[0] == userId && f[1] == postId);
		return removed ? Wire.ok() : Wire.error("0x001");
	}

	/** report_api.php?user_id=&post_id= (user_id "" for a guest); 0x001 unknown post */
	private Reply report(Req req) {
		int postId = Wire.intParam(req, "post_id", 0);
		if (!posts.containsKey(postId)) {
			return Wire.error("0x001");
		}
		reports.add(new Report(Wire.intParam(req, "user_id", 0), postId, Wire.now()));
		return Wire.ok();
	}

	/** the user's prompts (XiaoXiEntity), newest first */
	private Reply promptList(Req req) {
		JsonArray list = new JsonArray();
		for (Prompt p : prompts(Wire.intParam(req, "user_id", 0))) {
			JsonObject o = new JsonObject();
			o.addProperty("prompt_id", String.valueOf(p.id));
			o.addProperty("type", p.type);
			o.addProperty("news", p.type.equals("0") ? "新私信" : p.type.equals("1") ? "新回复" : "系统消息");
			o.addProperty("image", p.image);
			o.addProperty("prompt_info", p.info);
			o.addProperty("extraid", p.extraId);
			o.addProperty("dateline", String.valueOf(p.dateline));
			list.add(o);
		}
		return Wire.rtn(list);
	}

	/** 0x001 when the user has no such prompt */
	private Reply deletePrompt(Req req) {
		int userId = Wire.intParam(req, "user_id", 0);
		int promptId = Wire.intParam(req, "prompt_id", 0);
		boolean removed = prompts.removeIf(p -> p.userId == userId && p.id == promptId);
		return removed ? Wire.ok() : Wire.error("0x001");
	}

	/** a private message (ForumRoutes.sendMessage); 0x001 unknown users or empty content */
	private Reply sendMessage(Req req) {
		ForumRoutes.Message m = server.getState().area(ForumRoutes.class).sendMessage(
				Wire.intParam(req, "from_user_id", 0), Wire.intParam(req, "to_user_id", 0), Wire.param(req, "content"));
		return m == null ? Wire.error("0x001") : Wire.ok();
	}

	/**
	 * a new post on board fid; every file[] part becomes an image of the post (a .png URL of
	 * this server). Answers a JSON array: [{"error_code":"0x000"}]; 0x001 unknown board, 0x002
	 * unknown user, 0x003 no title, each with its reason in "info".
	 */
	private Reply newPost(Req req) {
		int fid = Wire.intParam(req, "fid", 0);
		UserRoutes.User author = user(Wire.intParam(req, "user_id", 0));
		String title = Wire.param(req, "title").trim();
		String code = board(fid) == null ? "0x001" : author == null ? "0x002" : title.isEmpty() ? "0x003" : Wire.OK;
		JsonArray answer = new JsonArray();
		answer.add(Wire.code(code));
		if (!code.equals(Wire.OK)) {
			String[] reasons = { "没有这个版块", "请先登录", "标题不能为空" };
			answer.get(0).getAsJsonObject().addProperty("info", reasons[Integer.decode(code) - 1]);
			return Reply.json(answer);
		}
		int id = 1;
		for (int existing : posts.keySet()) {
			id = Math.max(id, existing + 1);
		}
		Post post = new Post(id, fid, author.id);
		post.title = title;
		String message = Wire.param(req, "message");
		StringBuilder content = new StringBuilder(escapeHtml(message).replace("\n", "<br/>"));
		for (Req.Part part : req.parts) {
			if (part.filename != null && part.name.equals("file[]")) {
				String url = ATTACHMENT_URL + id + "_" + (post.images.size() + 1) + ".png";
				post.images.add(url);
				content.append("<br/><img src=\"").append(url).append("\"/>");
			}
		}
		post.content = content.toString();
		post.message = escapeHtml(cut(message));
		post.anonymous = Wire.param(req, "anonymous").equals("1");
		post.time = Wire.now();
		posts.put(post.id, post);
		return Reply.json(answer);
	}

	/** a like; 0x001 unknown post, 0x002 unknown user, 0x003 liked before */
	private Reply praise(Req req) {
		int postId = Wire.intParam(req, "post_id", 0);
		int userId = Wire.intParam(req, "user_id", 0);
		if (!posts.containsKey(postId)) {
			return Wire.error("0x001");
		}
		if (user(userId) == null) {
			return Wire.error("0x002");
		}
		return praisers(postId).add(userId) ? Wire.ok() : Wire.error("0x003");
	}
}
