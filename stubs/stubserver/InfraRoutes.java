// Part of the replacement server: stands in for the market query and the push server. Not the vendor's code.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The market query (com.teldario.GetRemote.Remote) and push data (com.teldario.push.PzPush).
 * Seed sections:
 * "market": {"channels": {channel: show}}
 * "push": {"pushes": [{"package": pkg, "date": "yyyy-MM-dd" or "day_offset": days from today,
 *          "map": the push itself, an ImageMap in JSON (type, value, title, content, timestamp)}]}
 */
public class InfraRoutes {

	private static final String MARKET_HOST = "api.remote.example";
	private static final String PUSH_HOST = "push.service.example";

	private final StubServer server;
	/** channel -> show (1 shows the recommended apps entry) */
	private final Map<String, Integer> marketShow = new HashMap<>();
	private final List<Push> pushes = new ArrayList<>();

	private static class Push {
		final String pkg;
		final String date;
		final JsonObject map;

		Push(String pkg, String date, JsonObject map) {
			this.pkg = pkg;
			this.date = date;
			this.map = map;
		}
	}

	public InfraRoutes(StubServer server) {
		this.server = server;
		State state = server.getState();
		JsonObject channels = state.section("market").getAsJsonObject("channels");
		if (channels != null) {
			for (Map.Entry<String, JsonElement> e : channels.entrySet()) {
				marketShow.put(e.getKey(), e.getValue().getAsInt());
			}
		}
		JsonArray seedPushes = state.section("push").getAsJsonArray("pushes");
		if (seedPushes != null) {
			for (JsonElement e : seedPushes) {
				JsonObject p = e.getAsJsonObject();
				String date = p.has("date") ? p.get("date").getAsString() : day(p.get("day_offset").getAsInt());
				pushes.add(new Push(p.get("package").getAsString(), date, p.getAsJsonObject("map")));
			}
		}
	}

	public void register() {
		server.getState().addArea(this);
		server.route(MARKET_HOST, "/market/get_market.php", this::market);
		server.route(PUSH_HOST, "/browser_admin/push_data", this::pushData);
	}

	/** adds a push for the package on that day (yyyy-MM-dd); map is the ImageMap in JSON */
	public void addPush(String pkg, String date, JsonObject map) {
		synchronized (server.getState()) {
			pushes.add(new Push(pkg, date, map));
		}
	}

	/** what the market query answers for the channel from now on (1 shows the recommended apps) */
	public void setMarketShow(String channel, int show) {
		synchronized (server.getState()) {
			marketShow.put(channel, show);
		}
	}

	/** today plus offset days, yyyy-MM-dd as the app sends it */
	public static String day(int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/** GET get_market.php?channel= -> {"show":N}; an unknown channel is not shown */
	private Reply market(Req req) {
		Integer show = marketShow.get(req.param("channel"));
		JsonObject reply = new JsonObject();
		reply.addProperty("show", show == null ? 0 : show);
		return Reply.json(reply);
	}

	/**
	 * GET push_data?package=&date=[&ceshi=ceshi] -> {"error_code":0,"data":[push...]} with the
	 * pushes of that package and day, {"error_code":1} when there are none
	 */
	private Reply pushData(Req req) {
		JsonArray data = new JsonArray();
		for (Push push : pushes) {
			if (push.pkg.equals(req.param("package")) && push.date.equals(req.param("date"))) {
				data.add(push.map);
			}
		}
		JsonObject reply = new JsonObject();
		if (data.size() == 0) {
			reply.addProperty("error_code", 1);
		} else {
			reply.addProperty("error_code", 0);
			reply.add("data", data);
		}
		return Reply.json(reply);
	}
}
