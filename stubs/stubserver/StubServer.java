// The replacement server: stands in for the app's own servers (shop, forum, time-buy, push, market, images). Not the vendor's code.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * One HTTP server for every host the app calls. The app's URLs stay as written: after
 * useAsProxy() the JVM sends every http request to this server as to a proxy, and it dispatches
 * on host and path (route). A path ending in an image extension that has no route gets the
 * placeholder PNG; anything else unknown gets 404.
 */
public class StubServer {

	private static final String LOOPBACK = "127.0.0.1";
	private static final String[] IMAGE_EXTENSIONS = { ".png", ".jpg", ".jpeg", ".gif", ".webp" };

	private final HttpServer http;
	private final ExecutorService executor;
	private final State state;
	/** "host path" -> handler; host "*" matches any host */
	private final Map<String, Handler> routes = new ConcurrentHashMap<>();
	private final byte[] placeholderPng;

	private StubServer(State state) throws IOException {
		this.state = state;
		placeholderPng = placeholderPng();
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(LOOPBACK), 0), 0);
		http.setExecutor(executor);
		http.createContext("/", this::serve);

		new InfraRoutes(this).register();
		// users first: the shop's seed orders copy their addresses
		new UserRoutes(this).register();
		new ShopRoutes(this).register();
		new BonusRoutes(this).register();
		new TimeBuyRoutes(this).register();
		new ForumRoutes(this).register();
		new BbsRoutes(this).register();
		new HealthRoutes(this).register();
	}

	/** loads the seed, binds 127.0.0.1 on a free port and starts serving (daemon threads) */
	public static StubServer start() {
		try {
			StubServer server = new StubServer(State.load());
			// the dispatcher thread inherits daemon status from the thread that starts it
			Thread starter = new Thread(server.http::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public State getState() {
		return state;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** every http URL of this JVM goes through this server, localhost included */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", LOOPBACK);
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
		System.setProperty("http.nonProxyHosts", "");
	}

	public void route(String host, String path, Handler handler) {
		routes.put(host.toLowerCase() + " " + path, handler);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Req req = Req.read(exchange);
			Handler handler = routes.get(req.host + " " + req.path);
			if (handler == null) {
				handler = routes.get("* " + req.path);
			}
			if (handler != null) {
				synchronized (state) {
					reply = handler.handle(req);
				}
			} else {
				reply = fallback(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.text(String.valueOf(e)).status(500);
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		for (Map.Entry<String, String> h : reply.headers.entrySet()) {
			exchange.getResponseHeaders().set(h.getKey(), h.getValue());
		}
		if (reply.breakAfter >= 0) {
			// chunked, so the client sees the body end before its last chunk: a broken connection
			exchange.sendResponseHeaders(reply.status, 0);
			exchange.getResponseBody().write(reply.body, 0, Math.min(reply.breakAfter, reply.body.length));
			exchange.getResponseBody().flush();
			throw new IOException("connection broken after " + reply.breakAfter + " bytes");
		}
		// length -1 = no body; 0 would mean chunked
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	/** images of any host: the placeholder; the rest: 404 */
	private Reply fallback(Req req) {
		String path = req.path.toLowerCase();
		for (String ext : IMAGE_EXTENSIONS) {
			if (path.endsWith(ext)) {
				return Reply.bytes("image/png", placeholderPng);
			}
		}
		return Reply.text("no route: " + req.host + req.path).status(404);
	}

	/** a plain peach square, unlike the app's grey loading picture */
	private static byte[] placeholderPng() throws IOException {
		int size = 120;
		int[] pixels = new int[size * size];
		Arrays.fill(pixels, 0xF4B09C);
		// pixels set directly: no Graphics, so no display is needed
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, size, size, pixels, 0, size);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
