// Part of the replacement server (stand-in for the app's own servers): not the vendor's code.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's state: the seed data (stubserver/seed.json) and the areas. Each area (a route
 * class) takes its seed section at start and keeps its own collections; tests reach it by
 * area(InfraRoutes.class) and so on.
 * Every request runs holding this object's lock; code outside a request that reads or changes
 * an area takes it too (synchronized (state)).
 */
public class State {

	private static final String SEED = "/stubserver/seed.json";

	private final JsonObject seed;
	private final Map<Class<?>, Object> areas = new LinkedHashMap<>();

	State(JsonObject seed) {
		this.seed = seed;
	}

	static State load() throws IOException {
		InputStream in = StubServer.class.getResourceAsStream(SEED);
		if (in == null) {
			throw new IOException(SEED + " not on the classpath");
		}
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return new State(JsonParser.parseReader(reader).getAsJsonObject());
		}
	}

	/** the seed section of that name; empty when the seed has none */
	public JsonObject section(String name) {
		JsonObject section = seed.getAsJsonObject(name);
		return section == null ? new JsonObject() : section;
	}

	/** called by an area when it registers */
	public synchronized void addArea(Object area) {
		areas.put(area.getClass(), area);
	}

	/** the area of that class, or null */
	public synchronized <T> T area(Class<T> type) {
		return type.cast(areas.get(type));
	}
}
