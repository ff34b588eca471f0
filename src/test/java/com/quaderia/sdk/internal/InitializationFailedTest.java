/*
 * Checks the SDK's failure path when the host app is denied INTERNET permission. A local
 * HttpServer, set as core_url, answers every request with 204 and logs each path. After
 * initialize, the recording listener must hear initializationFailed, and a later openPromotion
 * must reach the server with nothing beyond the single /core/app_start.
 */
package com.quaderia.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// A class of its own: the SDK initializes once per JVM.
@RunWith(RobolectricTestRunner.class)
public class InitializationFailedTest {

	@Test
	public void hostWithoutInternetHearsTheFailureAndARefusedStartHoldsTheLoads() throws Exception {
		Application app = Sdk.prepare();
		shadowOf(app).denyPermissions("android.permission.INTERNET");
		// A core server that answers every request with 204, so the app start brings no idid.
		List<String> paths = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 lets the system pick a free port. The core_url written below uses the port
		// actually bound.
		HttpServer core = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		core.createContext("/", exchange -> {
			paths.add(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		core.start();
		app.getSharedPreferences("quaderia.sdk.preferences", 0).edit()
				.putString("core_url", "http://127.0.0.1:" + core.getAddress().getPort() + "/core").commit();
		// Added before initialize so the listener is in place when the failure is reported.
		SdkManager.addListener(Sdk.listener);
		SdkManager.initialize(app, "test-app", "test-secret");
		// Fails the test when the listener is not told within ten seconds.
		Sdk.waitFor(() -> Sdk.called("initializationFailed") && paths.contains("/core/app_start"));

		SdkManager.openPromotion(Robolectric.buildActivity(Activity.class).setup().get(), "grid");
		Sdk.settle(500);
		// Only app_start reached the server, so the openPromotion load after the refused start was
		// never sent.
		assertEquals(Collections.singletonList("/core/app_start"), paths);
		core.stop(0);
	}
}
