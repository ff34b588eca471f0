/*
 * Checks when SessionManager resumes the stored session and when it starts a new one. A new
 * SessionManager made soon after the first start returns the same lsid and sends no extra
 * /app_start. After lsts is moved 180000 ms into the past, getSession makes a new id and sends a
 * second /app_start carrying it.
 */
package com.quaderia.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

	@Test
	public void aStartWithinTwoMinutesResumesTheSessionElseStartsANewOne() throws Exception {
		Sdk.start();
		Application app = SdkManager.appContext instanceof Application ? (Application) SdkManager.appContext : null;
		// Gives the first start time to store lsid before it is read.
		Sdk.settle(300);
		String first = app.getSharedPreferences("quaderia.sdk.preferences", 0).getString("lsid", null);

		// A second process start within two minutes: the stored session comes back, no app_start.
		Session resumed = new SessionManager().getSession();
		assertEquals(first, resumed.sessionId);
		assertEquals(1, Sdk.requests("/app_start").size());

		// Three minutes later a new session begins and the backend hears of it.
		app.getSharedPreferences("quaderia.sdk.preferences", 0).edit()
				.putLong("lsts", System.currentTimeMillis() - 180000).commit();
		Session fresh = new SessionManager().getSession();
		assertNotEquals(first, fresh.sessionId);
		assertEquals(2, Sdk.requests("/app_start").size());
		// The second app_start carries the new session's id in its session header.
		assertEquals(fresh.sessionId, Sdk.requests("/app_start").get(1).header("X-Quaderia-Session"));
	}
}
