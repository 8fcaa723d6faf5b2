// Part of the replacement server: stands in for the shop's user API and the forum's address API. Not the vendor's code.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Users (with their passwords, points and forum level) and their delivery addresses; the region
 * table the addresses point into.
 * GET SHOP wap_user_api.php?act=address&user_id= (LoginApi.getUserAddress)
 * POST SHOP wap_user_api.php?act=login (form user_name, password) and act=register (form user_name,
 * password, email, mobile): LoginApi.parseLogin reads the user of either, see loginReply
 * GET BBS address_api.php?act=update&user_id=&consignee=&mobile=&address=&province=&city=&district=&address_id=
 * Seed sections:
 * "users": {"users": [{"user_id", "user_name", "password", "avatar", "gender", "mobile", "credits",
 *           "level", "title"}],
 *           "addresses": [{"address_id", "user_id", "consignee", "mobile", "address", "province",
 *           "city", "district"}],
 *           "levels": [{"level", "title", "credits" (points that reach it)}] lowest first}
 * "regions": {"rows": [[region_id, parent_id, region_name, region_type]]} (the app's ecs_region rows)
 */
public class UserRoutes {

	static final String SHOP_HOST = "shopapi.store.example";
	static final String BBS_HOST = "bbs.store.example";
	/** the forum page that logs the WebViews in (LoginFragment stores it as cookie_url) */
	static final String LOGIN_JS = "http://bbs.shopsite.example/login_js.php";
	/** shown for anonymous posters and users without a picture */
	public static final String DEFAULT_AVATAR = "http://bbs.store.example/bbs/uc_server/images/noavatar_middle.png";

	private final StubServer server;
	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final List<Address> addresses = new ArrayList<>();
	private final Map<Integer, Region> regions = new LinkedHashMap<>();
	private final List<Level> levels = new ArrayList<>();

	public static class User {
		public final int id;
		public String name;
		public String password;
		public String avatar;
		/** a value of entities.Gender: male, female... */
		public String gender;
		public String mobile;
		public String email;
		/** the token of the last login, null before any */
		public String session;
		/** points, spent on coupons (BonusRoutes) */
		public int credits;
		public int level;
		/** the forum title of the level */
		public String title;

		public User(int id, String name, String password) {
			this.id = id;
			this.name = name;
			this.password = password;
			this.avatar = DEFAULT_AVATAR;
			this.gender = "unknown";
			this.mobile = "";
			this.email = "";
			this.title = "";
		}
	}

	/** a forum level and the points that reach it */
	public static class Level {
		public final int level;
		public final String title;
		public final int credits;

		Level(int level, String title, int credits) {
			this.level = level;
			this.title = title;
			this.credits = credits;
		}
	}

	public static class Address {
		public final int id;
		public final int userId;
		public String consignee;
		public String mobile;
		public String address;
		/** region ids; 0 = none */
		public int province;
		public int city;
		public int district;

		Address(int id, int userId) {
			this.id = id;
			this.userId = userId;
		}
	}

	public static class Region {
		public final int id;
		public final int parentId;
		public final String name;
		/** 0 country, 1 province, 2 city, 3 district */
		public final int type;

		Region(int id, int parentId, String name, int type) {
			this.id = id;
			this.parentId = parentId;
			this.name = name;
			this.type = type;
		}
	}

	public UserRoutes(StubServer server) {
		this.server = server;
		State state = server.getState();
		JsonObject seed = state.section("users");
		if (seed.has("users")) {
			for (JsonElement e : seed.getAsJsonArray("users")) {
				JsonObject o = e.getAsJsonObject();
				User user = new User(o.get("user_id").getAsInt(), Wire.str(o, "user_name"), Wire.str(o, "password"));
				if (o.has("avatar")) {
					user.avatar = Wire.str(o, "avatar");
				}
				if (o.has("gender")) {
					user.gender = Wire.str(o, "gender");
				}
				user.mobile = Wire.str(o, "mobile");
				user.credits = Wire.num(o, "credits", 0);
				user.level = Wire.num(o, "level", 0);
				user.title = Wire.str(o, "title");
				users.put(user.id, user);
			}
		}
		if (seed.has("levels")) {
			for (JsonElement e : seed.getAsJsonArray("levels")) {
				JsonObject o = e.getAsJsonObject();
				levels.add(new Level(o.get("level").getAsInt(), Wire.str(o, "title"), Wire.num(o, "credits", 0)));
			}
		}
		if (seed.has("addresses")) {
			for (JsonElement e : seed.getAsJsonArray("addresses")) {
				JsonObject o = e.getAsJsonObject();
				Address address = new Address(o.get("address_id").getAsInt(), o.get("user_id").getAsInt());
				address.consignee = Wire.str(o, "consignee");
				address.mobile = Wire.str(o, "mobile");
				address.address = Wire.str(o, "address");
				address.province = Wire.num(o, "province", 0);
				address.city = Wire.num(o, "city", 0);
				address.district = Wire.num(o, "district", 0);
				addresses.add(address);
			}
		}
		JsonArray rows = state.section("regions").getAsJsonArray("rows");
		if (rows != null) {
			for (JsonElement e : rows) {
				JsonArray r = e.getAsJsonArray();
				Region region = new Region(r.get(0).getAsInt(), r.get(1).getAsInt(), r.get(2).getAsString(), r.get(3).getAsInt());
				regions.put(region.id, region);
			}
		}
	}

	public void register() {
		server.getState().addArea(this);
		server.route(SHOP_HOST, "/api/wap_user_api.php", this::userApi);
		server.route(BBS_HOST, "/bbs/address_api.php", this::addressApi);
	}

	/** the user, or null */
	public User user(int id) {
		synchronized (server.getState()) {
			return users.get(id);
		}
	}

	/** the user of that name, or null */
	public User userByName(String name) {
		synchronized (server.getState()) {
			for (User user : users.values()) {
				if (user.name.equals(name)) {
					return user;
				}
			}
			return null;
		}
	}

	/** the level table, lowest first */
	public List<Level> levels() {
		synchronized (server.getState()) {
			return new ArrayList<>(levels);
		}
	}

	/** the ECS[password] cookie value of a password: its md5 in hex */
	public static String renderedPassword(String password) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** the user with that mobile number, or null */
	public User userByMobile(String mobile) {
		synchronized (server.getState()) {
			for (User user : users.values()) {
				if (!user.mobile.isEmpty() && user.mobile.equals(mobile)) {
					return user;
				}
			}
			return null;
		}
	}

	/** the user's addresses, oldest first */
	public List<Address> addresses(int userId) {
		synchronized (server.getState()) {
			List<Address> list = new ArrayList<>();
			for (Address address : addresses) {
				if (address.userId == userId) {
					list.add(address);
				}
			}
			return list;
		}
	}

	/** the region, or null */
	public Region region(int id) {
		synchronized (server.getState()) {
			return regions.get(id);
		}
	}

	/** "省 市 区 address" as an order shows it */
	public String fullAddress(Address address) {
		return fullAddress(address.province, address.city, address.district, address.address);
	}

	/** "省 市 区 text" from region ids (0 or unknown ids are left out) */
	public String fullAddress(int province, int city, int district, String text) {
		synchronized (server.getState()) {
			StringBuilder sb = new StringBuilder();
			for (int id : new int[] { province, city, district }) {
				Region region = regions.get(id);
				if (region != null) {
					sb.append(region.name).append(' ');
				}
			}
			return sb.append(text).toString();
		}
	}

	private Reply userApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "address":
			return address(req);
		case "login":
			return login(req);
		case "register":
			return register(req);
		default:
			return Wire.unknown(req);
		}
	}

	private Reply addressApi(Req req) {
		switch (Wire.param(req, "act")) {
		case "update":
			return updateAddress(req);
		default:
			return Wire.unknown(req);
		}
	}

	/**
	 * {"result":"success","info":[{consignee,address,mobile,address_id,province,city,district}]},
	 * region ids as numeric strings; info is empty for a user without address
	 */
	private Reply address(Req req) {
		JsonArray info = new JsonArray();
		for (Address address : addresses(Wire.intParam(req, "user_id", 0))) {
			JsonObject o = new JsonObject();
			o.addProperty("consignee", address.consignee);
			o.addProperty("address", address.address);
			o.addProperty("mobile", address.mobile);
			o.addProperty("address_id", String.valueOf(address.id));
			o.addProperty("province", String.valueOf(address.province));
			o.addProperty("city", String.valueOf(address.city));
			o.addProperty("district", String.valueOf(address.district));
			info.add(o);
		}
		return Wire.success(info);
	}

	/**
	 * changes the user's address of that address_id, or adds one when the user has no such
	 * address (the app sends "" before any is loaded). {"result":"true"}, or {"result":"false"} for
	 * an unknown user, a missing name, phone or address, or region ids that are not numbers.
	 */
	private Reply updateAddress(Req req) {
		JsonObject reply = new JsonObject();
		User user = users.get(Wire.intParam(req, "user_id", 0));
		int province = Wire.intParam(req, "province", -1);
		int city = Wire.intParam(req, "city", -1);
		int district = Wire.intParam(req, "district", -1);
		String consignee = Wire.param(req, "consignee").trim();
		String mobile = Wire.param(req, "mobile").trim();
		String text = Wire.param(req, "address").trim();
		if (user == null || consignee.isEmpty() || mobile.isEmpty() || text.isEmpty() || province < 0 || city < 0
				|| district < 0) {
			reply.addProperty("result", "false");
			return Reply.json(reply);
		}
		int addressId = Wire.intParam(req, "address_id", 0);
		Address address = null;
		int nextId = 1;
		for (Address a : addresses) {
			if (a.id == addressId && a.userId == user.id) {
				address = a;
			}
			nextId = Math.max(nextId, a.id + 1);
		}
		if (address == null) {
			address = new Address(nextId, user.id);
			addresses.add(address);
		}
		address.consignee = consignee;
		address.mobile = mobile;
		address.address = text;
		address.province = province;
		address.city = city;
		address.district = district;
		reply.addProperty("result", "true");
		return Reply.json(reply);
	}

	/** login: the user of that name when the password matches, with a new session */
	private Reply login(Req req) {
		User user = userByName(Wire.param(req, "user_name").trim());
		if (user == null || !user.password.equals(Wire.param(req, "password"))) {
			return Wire.failed("用户名或密码错误");
		}
		return loginReply(user);
	}

	/** register: a new user of level 1 with no points, logged in at once; the name must be free */
	private Reply register(Req req) {
		String name = Wire.param(req, "user_name").trim();
		String password = Wire.param(req, "password");
		String email = Wire.param(req, "email").trim();
		String mobile = Wire.param(req, "mobile").trim();
		if (name.isEmpty() || password.isEmpty() || email.isEmpty() || mobile.isEmpty()) {
			return Wire.failed("请填写完整的注册信息");
		}
		if (userByName(name) != null) {
			return Wire.failed("用户名已存在");
		}
		int id = 1;
		for (int existing : users.keySet()) {
			id = Math.max(id, existing + 1);
		}
		User user = new User(id, name, password);
		user.email = email;
		user.mobile = mobile;
		user.credits = 0;
		user.level = levels.isEmpty() ? 1 : levels.get(0).level;
		user.title = levels.isEmpty() ? "" : levels.get(0).title;
		users.put(user.id, user);
		return loginReply(user);
	}

	/**
	 * {"result":"success","info":{user_id (int), user_name, rendered_pwd, session, cookie_url, avatar,
	 * level, title, credits, next_gap, next_level, next_title}}, all but user_id strings. next_* are
	 * those of the next row of the level table; at the top level the user's own, with gap 0.
	 */
	private Reply loginReply(User user) {
		user.session = UUID.randomUUID().toString().replace("-", "");
		Level next = null;
		for (Level l : levels) {
			if (l.level > user.level && (next == null || l.level < next.level)) {
				next = l;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("user_id", user.id);
		o.addProperty("user_name", user.name);
		o.addProperty("rendered_pwd", renderedPassword(user.password));
		o.addProperty("session", user.session);
		o.addProperty("cookie_url", LOGIN_JS + "?user_id=" + user.id + "&session=" + user.session);
		o.addProperty("avatar", user.avatar);
		o.addProperty("level", String.valueOf(user.level));
		o.addProperty("title", user.title);
		o.addProperty("credits", String.valueOf(user.credits));
		o.addProperty("next_gap", String.valueOf(next == null ? 0 : Math.max(0, next.credits - user.credits)));
		o.addProperty("next_level", String.valueOf(next == null ? user.level : next.level));
		o.addProperty("next_title", next == null ? user.title : next.title);
		return Wire.success(o);
	}
}
