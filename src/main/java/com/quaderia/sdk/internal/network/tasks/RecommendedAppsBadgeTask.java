/*
 * Posts the tracking list, as a signed JSON array, to the core URL plus "/recommended_apps_badge".
 * On a 200 reply it calls notifySuccess and then posts the parsed reply body to the event bus as a
 * PromotionPayload. perform always returns null, so results reach callers only through the bus.
 * Network failures and JSON failures become RequestException codes -2 and 3.
 */
package com.quaderia.sdk.internal.network.tasks;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.messages.PromotionEvents;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.network.RequestException;
import com.quaderia.sdk.internal.utils.HttpResponse;
import com.quaderia.sdk.internal.utils.HttpUtils;
import com.quaderia.sdk.internal.utils.UrlProvider;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecommendedAppsBadgeTask extends NetworkRequest {
	
	private String badgeUrl;
	private Set trackingList;
	/**
	 * One set, shared by every instance and filled once in the static block with -1L, is handed to
	 * the superclass constructor.
	 */
	private static final HashSet EXEMPT_IDS = new HashSet();
	
	static {
		EXEMPT_IDS.add(-1L);
	}

	public RecommendedAppsBadgeTask(Set trackingList) {
		super(-1L, EXEMPT_IDS);
		this.trackingList = trackingList;
		this.badgeUrl = UrlProvider.getInstance().coreUrl + "/recommended_apps_badge";
	}

	@Override
	public final Object perform() throws RequestException {
		HttpURLConnection connection = null;
		try {
			connection = HttpUtils.openConnection(new URL(badgeUrl), System.currentTimeMillis());
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");

			JSONObject json = new JSONObject();

			// A null list sends "{}" with no "trackingList" key. An empty set sends an empty
			// array.
			if (trackingList != null) {
				JSONArray jsonTrackingList = new JSONArray();

				for (Object obj : trackingList)
					jsonTrackingList.put((String) obj);

				json.put("trackingList", jsonTrackingList);
			}

			String postData = json.toString();

			HttpUtils.signRequest(connection, postData);
			connection.connect();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
			writer.write(postData);
			writer.close();
			HttpResponse response = HttpUtils.readResponse(connection);

			// A non-200 status is not an error here. The method falls through and returns null
			// without calling notifySuccess.
			if (response.statusCode == HttpURLConnection.HTTP_OK) {
				JSONObject appJson = new JSONObject(response.body);

				// It runs only after the body has parsed, so malformed JSON throws code 3 before
				// success is reported.
				notifySuccess();

				EventBusHolder.getBus().post(new PromotionEvents.PromotionPayload(appJson));
			}
		} catch (IOException e) {
			new StringBuilder("Could not contact Example server: ").append(e.getMessage());
			throw new RequestException(-2);
		} catch (JSONException e) {
			throw new RequestException(3);
		} finally {
			if (connection != null)
				connection.disconnect();
		}

		return null;
	}

	@Override
	public final int getPriority() {
		return 500;
	}

}
