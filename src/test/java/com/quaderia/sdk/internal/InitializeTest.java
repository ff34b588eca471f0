/*
 * Checks SdkManager initialization against the backend from Sdk.prepare. A successful start must
 * send one /app_start with app, session and device headers, store the reply's idid, and tell the
 * listener once. Empty or null credentials must throw SDKNotInitializedException, and a removed
 * listener must hear nothing. Because the SDK's static state lasts across the class, name order
 * matters: emptyCredentialsAreRefused runs before any initialize succeeds, and
 * removedListenerHearsNothing finds the SDK already initialized.
 */
package com.quaderia.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.quaderia.sdk.SDKNotInitializedException;
import com.quaderia.sdk.XplodeListener;
import com.quaderia.stub.BackendServer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.lang.reflect.Proxy;

// By name, the initialize test runs before the other one that initializes.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class InitializeTest {

	@Test
	public void initializeStartsTheAppAndTellsTheListenersOnce() throws Exception {
		Application app = Sdk.prepare();
		SdkManager.initializeWithPlatform(app, "test-app", "test-secret", null);
		SdkManager.addListener(Sdk.listener);
		Sdk.waitFor(() -> Sdk.called("initialized") && SdkManager.isSessionAvailable());
		// The extra 300 ms lets any second app_start or repeated callback arrive before the counts
		// are checked.
		Sdk.settle(300);

		List<BackendServer.Request> starts = Sdk.requests("/app_start");
		assertEquals(1, starts.size());
		assertEquals("test-app", starts.get(0).header("X-Quaderia-App"));
		assertTrue(starts.get(0).header("X-Quaderia-Session") != null);
		assertTrue(starts.get(0).header("X-Quaderia-Device").contains("framework=native"));
		// The idid from the reply is kept for the next start.
		String idid = app.getSharedPreferences("quaderia.sdk.preferences", 0).getString("idid", null);
		// No idid header is sent on this first start, as none was stored yet. The stored one comes
		// from the reply.
		assertTrue(starts.get(0).header("X-Quaderia-Idid") == null && idid.startsWith("idid-"));
		// calls holds only "initialized": the listener was told once and no other callback fired.
		assertEquals(1, Sdk.calls.size());
	}

	@Test
	public void emptyCredentialsAreRefused() throws Exception {
		Application app = Sdk.prepare();
		// Each pair has one empty or null field. A pair that initializes calls fail, naming both
		// values.
		for (String[] credentials : new String[][] {{"", "secret"}, {"app", ""}, {null, "secret"}, {"app", null}}) {
			try {
				SdkManager.initialize(app, credentials[0], credentials[1]);
				fail("accepted " + credentials[0] + "/" + credentials[1]);
			} catch (SDKNotInitializedException expected) {
			}
		}
	}

	@Test
	public void removedListenerHearsNothing() throws Exception {
		final List<String> heard = new ArrayList<String>();
		// A Proxy implements XplodeListener and records every method name. Boolean methods return
		// TRUE, so the proxy could still answer onPromotionPresent.
		XplodeListener removed = (XplodeListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {XplodeListener.class}, (proxy, method, args) -> {
					heard.add(method.getName());
					return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
				});
		Sdk.start();
		SdkManager.addListener(removed);
		SdkManager.removeListener(removed);
		// Sdk.start() here only builds another host, because the SDK is already initialized.
		// Waiting for "failed nothing" shows that callbacks were dispatched while the removed
		// proxy stayed silent.
		SdkManager.openPromotion(Sdk.start(), "nothing");
		Sdk.waitFor(() -> Sdk.called("failed nothing"));
		assertTrue(heard.isEmpty());
	}
}
