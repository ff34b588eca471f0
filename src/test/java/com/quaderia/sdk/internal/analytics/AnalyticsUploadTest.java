/*
 * Checks analytics uploads end to end against the backend. Events logged between attach and detach
 * go up as one session in an /analytics/package body. A failed upload keeps its batch queued until
 * a later upload succeeds, and a session with no start event still gets a start time. Each test
 * lowers AnalyticsAgent.timeoutMillis to 1000 before detaching. upload() polls the backend for the
 * package holding a given event name, and names() lists a session's event names in order.
 */
package com.quaderia.sdk.internal.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quaderia.sdk.internal.Sdk;
import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.utils.UrlProvider;
import com.quaderia.stub.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadTest {

	@Test
	public void sessionWithLoggedEventsIsUploadedAfterTheDetach() throws Exception {
		Activity activity = Sdk.start();
		AnalyticsAgent.timeoutMillis = 1000;
		SdkManager.attachActivity(activity);
		SdkManager.logEvent("level_up");
		// A name with a space is not uploaded: the expected list below has only level_up and bonus
		// between the session events.
		SdkManager.logEvent("no good");
		SdkManager.logEvent("bonus");
		SdkManager.detachActivity(activity);
		JSONObject session = upload("__/level_up").getJSONArray("sessions").getJSONObject(0);

		assertEquals(Sdk.requests("/app_start").get(0).header("X-Quaderia-Session"), session.getString("sessionId"));
		// Each name gets the __/ prefix, and the session is framed by its start and end events.
		assertEquals("[__/session/start, __/level_up, __/bonus, __/session/end]", names(session).toString());
	}

	@Test
	public void failedUploadKeepsTheBatchUntilAnUploadSucceeds() throws Exception {
		Activity activity = Sdk.start();
		AnalyticsAgent.timeoutMillis = 1000;
		String url = UrlProvider.getInstance().analyticsUrl;
		// Points uploads at a /down path on the same backend, where the upload fails. The request
		// is still counted under /down/package.
		UrlProvider.getInstance().analyticsUrl = Sdk.backend.baseUrl() + "/down";
		SdkManager.attachActivity(activity);
		SdkManager.logEvent("first");
		SdkManager.detachActivity(activity);
		Sdk.waitFor(() -> Sdk.requests("/down/package").size() == 1);
		Sdk.settle(500);
		// The failed batch stays as one queued entry.
		assertEquals(1, AnalyticsAgent.instance.batchQueue.queue.size());

		UrlProvider.getInstance().analyticsUrl = url;
		SdkManager.attachActivity(activity);
		SdkManager.logEvent("second");
		SdkManager.detachActivity(activity);
		// Both batches must reach the restored URL: the kept first one and the new second one.
		upload("__/first");
		upload("__/second");
		Sdk.waitFor(() -> AnalyticsAgent.instance.batchQueue.queue.size() == 0);
	}

	@Test
	public void sessionWithoutItsStartEventTakesItsStartTimeFromItsFirstEvent() throws Exception {
		Activity activity = Sdk.start();
		AnalyticsAgent.timeoutMillis = 1000;
		// No attachActivity comes before this event, yet the expected names below still open with
		// session/start.
		SdkManager.logEvent("alone");
		SdkManager.detachActivity(activity);
		JSONArray sessions = upload("__/alone").getJSONArray("sessions");
		// The last session is taken, since the package may also hold sessions left from earlier
		// tests in this class.
		JSONObject session = sessions.getJSONObject(sessions.length() - 1);

		assertEquals("[__/session/start, __/alone, __/session/end]", names(session).toString());
		// startTime comes from the first event, so it is positive and not after endTime.
		assertTrue(session.getLong("startTime") > 0 && session.getLong("startTime") <= session.getLong("endTime"));
	}

	/** The body of the package upload that holds the named event. */
	static JSONObject upload(String event) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		Sdk.waitFor(() -> {
			for (BackendServer.Request request : Sdk.requests("/analytics/package")) {
				// The body's JSON may escape / as \/, so it is unescaped before matching the
				// quoted name: "__\/alone" becomes "__/alone".
				if (request.body.replace("\\/", "/").contains("\"" + event + "\"")) {
					found.add(new JSONObject(request.body));
				}
			}
			return !found.isEmpty();
		});
		// The first matching request in the backend's list, which is the earliest upload holding
		// the event.
		return found.get(0);
	}

	static List<String> names(JSONObject session) throws Exception {
		List<String> names = new ArrayList<String>();
		JSONArray events = session.getJSONArray("events");
		for (int i = 0; i < events.length(); i++) {
			names.add(events.getJSONObject(i).getString("name"));
		}
		return names;
	}
}
