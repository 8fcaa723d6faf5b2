package com.pz.xingfutao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The replacement server for the tests, started with its seed state for each test class and
 * reached through the proxy settings, and a wait for answers that arrive on the main looper.
 */
public class TestServer {
	/**
	 * Shared by all test classes. start() replaces it, so each class begins from the server's seed
	 * state.
	 */
	private static StubServer server;

	public static synchronized StubServer start() {
		if (server != null) {
			// The previous class's server is stopped first so its state and port do not carry
			// over.
			server.stop();
		}
		server = StubServer.start();
		server.useAsProxy();
		return server;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void idleUntil(BooleanSupplier condition) {
		// The answers come over a real socket on other threads, so the wait is measured on the
		// wall clock, not on looper time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no answer within 10 s");
			}
			// The response callbacks are posted to the main looper and run only when it is idled.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
