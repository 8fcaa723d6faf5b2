// Part of the replacement server: stands in for the BBS health and encyclopedia (百科) API. Not the vendor's code.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of the health and encyclopedia tabs; their articles and entries are BbsRoutes
 * posts (health_tag / baike_tag).
 * health_api.php: act=left&user_id=, act=first_id, act=list&user_id=&tag_id=,
 * act=more&tag_id=&start=&end=
 * baike_api.php: act=left, act=first_id, act=right&tag_id=
 * Payloads as {"error_code":"0x000","rtn_info":X}; first_id answers the id as a plain string.
 * Seed sections:
 * "health": {"categories": [{"tag_id", "tag_name", "tag_image", "tags": [{"tag_id", "tag_name"}]}]}
 *           (tags: the keywords shown above the articles; tapping one searches for it)
 * "baike": {"categories": [{"tag_id", "tag_name", "tag_image"}]}
 */
public class HealthRoutes {

	static final String HOST = "bbs.store.example";
	/** articles of a category on the health tab; the rest behind "查看更多" (act=more) */
	static final int LIST_SIZE = 10;

	private final StubServer server;
	private final List<Category> health = new ArrayList<>();
	private final List<Category> baike = new ArrayList<>();

	public static class Category {
		public final int id;
		public final String name;
		public final String image;
		/** keyword tags (health only): {tag_id, tag_name} */
		public final JsonArray tags;

		Category(int id, String name, String image, JsonArray tags) {
			this.id = id;
			this.name = name;
			this.image = image;
			this.tags = tags;
		}
	}

	public HealthRoutes(StubServer server) {
		this.server = server;
		read(server.getState().section("health"), health);
		read(server.getState().section("baike"), baike);
	}

	private static void read(JsonObject seed, List<Category> into) {
		if (!seed.has("categories")) {
			return;
		}
		for (JsonElement e : seed.getAsJsonArray("categories")) {
			JsonObject o = e.getAsJsonObject();
			into.add(new Category(o.get("tag_id").getAsInt(), Wire.str(o, "tag_name"), Wire.str(o, "tag_image"),
					o.has("tags") ? o.getAsJsonArray("tags") : new JsonArray()));
		}
	}

	public void register() {
		server.getState().addArea(this);
		server.route(HOST, "/bbs/health_api.php", this::healthApi);
		server.route(HOST, "/bbs/baike_api.php", this::baikeApi);
	}

	public List<Category> healthCategories() {
		synchronized (server.getState()) {
			return new ArrayList<>(health);
		}
	}

	public List<Category> baikeCategories() {
		synchronized (server.getState()) {
			return new ArrayList<>(baike);
		}
	}

	private Reply healthApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "left":
			return left(health);
		case "first_id":
			return firstId(health);
		case "list":
			return list(req);
		case "more":
			return more(req);
		default:
			return Wire.unknown(req);
		}
	}

	private Reply baikeApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "left":
			return left(baike);
		case "first_id":
			return firstId(baike);
		case "right":
			return right(req);
		default:
			return Wire.unknown(req);
		}
	}

	private BbsRoutes bbs() {
		return server.getState().area(BbsRoutes.class);
	}

	/** [{tag_id,tag_name,tag_image}] */
	private static Reply left(List<Category> categories) {
		JsonArray list = new JsonArray();
		for (Category c : categories) {
			JsonObject o = new JsonObject();
			o.addProperty("tag_id", String.valueOf(c.id));
			o.addProperty("tag_name", c.name);
			o.addProperty("tag_image", c.image);
			list.add(o);
		}
		return Wire.rtn(list);
	}

	/** {"error_code":"0x000","rtn_info":"<first category id>"}; 0x001 when there is none */
	private static Reply firstId(List<Category> categories) {
		if (categories.isEmpty()) {
			return Wire.error("0x001");
		}
		return Wire.rtn(new JsonPrimitive(String.valueOf(categories.get(0).id)));
	}

	/** {"healthTags":[{tag_id,tag_name}],"bbsEntities":[BbsEntity...]}, newest articles first */
	private Reply list(Req req) {
		int tagId = Wire.intParam(req, "tag_id", 0);
		JsonArray tags = new JsonArray();
		for (Category c : health) {
			if (c.id == tagId) {
				tags = c.tags.deepCopy();
			}
		}
		List<BbsRoutes.Post> posts = bbs().postsWhere(p -> p.healthTag == tagId);
		JsonObject o = new JsonObject();
		o.add("healthTags", tags);
		o.add("bbsEntities", bbs().entities(posts.subList(0, Math.min(LIST_SIZE, posts.size())),
				Wire.intParam(req, "user_id", 0)));
		return Wire.rtn(o);
	}

	/** rows of the category's articles, newest first */
	private Reply more(Req req) {
		int tagId = Wire.intParam(req, "tag_id", 0);
		List<BbsRoutes.Post> posts = bbs().postsWhere(p -> p.healthTag == tagId);
		return Wire.rtn(bbs().entities(Wire.rows(posts, Wire.intParam(req, "start", 1), Wire.intParam(req, "end", 0)), 0));
	}

	/** the category's entries [{tid,title}] (the app groups them by pinyin initial) */
	private Reply right(Req req) {
		int tagId = Wire.intParam(req, "tag_id", 0);
		JsonArray list = new JsonArray();
		for (BbsRoutes.Post p : bbs().postsWhere(post -> post.baikeTag == tagId)) {
			JsonObject o = new JsonObject();
			o.addProperty("tid", String.valueOf(p.id));
			o.addProperty("title", p.title);
			list.add(o);
		}
		return Wire.rtn(list);
	}
}
