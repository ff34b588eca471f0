/*
 * Holds static state that lasts for the JVM: the backend, the listener's calls and the present
 * flag. prepare writes the backend's URLs to the preferences before start makes the one
 * initialize. Every wait in the tests goes through waitFor, so the main looper keeps running while
 * the SDK's threads work.
 */
package com.quaderia.sdk.internal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quaderia.sdk.XplodeListener;
import com.quaderia.stub.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test support: the stand-in backend, an SDK initialized against it as a host app does, a listener
 * that records each callback, and a loop that runs the main looper while the SDK's threads work.
 * The SDK keeps its state in statics, so one backend and one initialization serve a whole test class
 * (each class runs in its own JVM).
 */
public final class Sdk {
	public static BackendServer backend;
	public static final List<String> calls = new ArrayList<String>();
	/**
	 * Returned by onPromotionPresent. A test that sets it false must set it back.
	 */
	public static boolean present = true;

	// Held here because the SDK holds listeners weakly.
	public static final XplodeListener listener = new XplodeListener() {
		public boolean onPromotionPresent(String placement) { record("present " + placement); return present; }
		public void onPromotionClosed(String placement) { record("closed " + placement); }
		public void onPromotionPresentCancelled(String placement) { record("cancelled " + placement); }
		public void onPromotionPresentFailed(String placement) { record("failed " + placement); }
		public void onSDKInitialized() { record("initialized"); }
		public void onSDKInitializationFailed() { record("initializationFailed"); }
	};

	/**
	 * record and called both lock the class, so a callback on an SDK thread and a check by the
	 * test never touch the list at the same time.
	 */
	static synchronized void record(String call) {
		calls.add(call);
	}

	public static synchronized boolean called(String call) {
		return calls.contains(call);
	}

	/** Starts the backend once and points the SDK at it, without initializing. */
	public static Application prepare() throws Exception {
		if (backend == null) {
			// Only started when no test has set backend already, so a backend that OpenFailureTest
			// set up with its own data is kept.
			backend = BackendServer.start(0, new File("example/data"));
		}
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_WIFI_STATE");
		app.getSharedPreferences("quaderia.sdk.preferences", 0).edit().putString("core_url", backend.coreUrl())
				.putString("analytics_url", backend.analyticsUrl()).commit();
		return app;
	}

	/** A host activity, the SDK initialized for it with the recording listener. */
	public static Activity start() throws Exception {
		Application app = prepare();
		// instance is set after the first initialize, so later calls only build a new host
		// activity.
		if (SdkManager.instance == null) {
			SdkManager.initialize(app, "test-app", "test-secret");
			SdkManager.addListener(listener);
			waitFor(() -> called("initialized"));
		}
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The next Intent the host starts, once the SDK's threads have started one. */
	public static Intent started(Activity host) throws Exception {
		// A one-element array lets the lambda store the Intent it polls, since a captured local
		// must be effectively final.
		Intent[] next = new Intent[1];
		// getNextStartedActivity takes the Intent off the shadow's queue, so a second call to
		// started waits for a new one.
		waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; listener calls: " + calls + ", requests: " + paths());
			}
			// idleFor moves the looper's clock on by 10 ms and runs what is due, while the real
			// sleep gives the SDK's threads time to work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** Runs the main looper and the SDK's threads for the given time. */
	public static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// Goes through waitFor so the looper keeps running. A millis value above 10000 trips
		// waitFor's timeout.
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	/** The requests the backend received whose path ends so. */
	public static List<BackendServer.Request> requests(String pathEnd) {
		List<BackendServer.Request> found = new ArrayList<BackendServer.Request>();
		for (BackendServer.Request request : backend.requests()) {
			// Matches on the path's ending only, so "/package" matches both "/analytics/package"
			// and "/down/package".
			if (request.path.endsWith(pathEnd)) {
				found.add(request);
			}
		}
		return found;
	}

	static List<String> paths() {
		List<String> paths = new ArrayList<String>();
		for (BackendServer.Request request : backend.requests()) {
			// The query is appended only when present: method GET, path /load_promotion and query
			// key=grid give "GET /load_promotion?key=grid".
			paths.add(request.method + " " + request.path + (request.query == null ? "" : "?" + request.query));
		}
		return paths;
	}
}
