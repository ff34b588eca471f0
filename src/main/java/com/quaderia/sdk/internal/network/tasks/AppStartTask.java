/*
 * Sends one signed JSON POST to the core URL plus "/app_start" and returns the "idid" string the
 * server sends back. The constructor stores the device fields and fixes the endpoint. perform
 * hands off to fetchDeviceId, which adds the app-wide idid from AppState when one is set, builds
 * and signs the body, and reads the reply. Any outcome other than a 200 reply carrying "idid" ends
 * in a RequestException.
 */
package com.quaderia.sdk.internal.network.tasks;

import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.network.RequestException;
import com.quaderia.sdk.internal.utils.AppState;
import com.quaderia.sdk.internal.utils.HttpResponse;
import com.quaderia.sdk.internal.utils.HttpUtils;
import com.quaderia.sdk.internal.utils.UrlProvider;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppStartTask extends NetworkRequest {

	/**
	 * Resolved once, at construction, from the UrlProvider core URL; a later change to that URL
	 * does not reach an existing task.
	 */
	private String endpointUrl;
	private String androidId, sessionId, mac;
	private final String idfa;
	private final boolean useIdfa;
	private boolean rooted;

	public AppStartTask(String idfa, boolean useIdfa, String androidId, String mac, String sessionId, boolean rooted) {
		super(-1L, null);

		this.sessionId = sessionId;
		this.androidId = androidId;
		this.idfa = idfa;
		this.useIdfa = useIdfa;
		this.mac = mac;
		this.rooted = rooted;
		this.endpointUrl = UrlProvider.getInstance().coreUrl + "/app_start";
	}

	/**
	 * A status other than 200, a reply without "idid" and bad JSON throw RequestException(3); I/O
	 * errors throw RequestException(-2).
	 */
	private String fetchDeviceId() throws RequestException {
		String device = null;
		HttpURLConnection connection = null;
		BufferedWriter writer = null;

		try {
			connection = HttpUtils.buildConnection(new URL(endpointUrl), System.currentTimeMillis());
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");

			JSONObject json = new JSONObject();

			// When an idid is already known, it goes out twice: as a request header and as the
			// "idid" body field.
			String idid = AppState.getInstance().idid;

			if (idid != null) {
				connection.setRequestProperty("X-Quaderia-Idid", idid);
				json.put("idid", idid);
			}
			if (sessionId != null)
				connection.setRequestProperty("X-Quaderia-Session", sessionId);
			if (androidId != null)
				json.put("andid", androidId);
			// A MAC made only of whitespace is treated as absent. For example, " " trims to length
			// 0, so no "mac" field is sent.
			if (mac != null && mac.trim().length() > 0)
				json.put("mac", mac);
			// "useIdfa" is sent only together with "idfa"; with a null idfa the flag is dropped.
			if (idfa != null) {
				json.put("idfa", idfa);
				json.put("useIdfa", useIdfa);
			}

			json.put("rooted", rooted);

			String postData = json.toString();

			// The signature is computed over the exact postData string written below. It is set
			// before connect because request headers cannot change once the connection is open.
			HttpUtils.signRequest(connection, postData);
			connection.connect();
			writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
			writer.write(postData);
			writer.close();
			HttpResponse response = HttpUtils.readResponse(connection);

			// A non-200 status skips this block and reaches the final throw.
			if (response.statusCode == HttpURLConnection.HTTP_OK) {
				JSONObject ret = new JSONObject(response.body);

				if (ret.has("signature")) {
					SdkManager.getInstance();
					SdkManager.logEvent(ret.getString("signature"));
				}

				// Success is reported, by execute, only when an idid comes back.
				if (ret.has("idid")) {
					// The return happens only after the finally block has closed the writer and
					// disconnected.
					device = ret.getString("idid");
					return device;
				}
			}
		} catch (IOException e) {
			new StringBuilder("Could not contact Example server: ").append(e.getMessage());
			throw new RequestException(-2);
		} catch (JSONException e) {
			// getString failures inside the 200 branch also arrive here.
			throw new RequestException(3);
		} finally {
			try {
				// This covers a failure between opening the writer and its normal close. Calling
				// close again on a closed BufferedWriter has no effect.
				if (writer != null)
					writer.close();
			} catch (IOException e) {

			}

			if (connection != null)
				connection.disconnect();
		}

		// Reached on a non-200 status, or on a 200 reply with no "idid".
		throw new RequestException(3);
	}

	@Override
	public final Object perform() throws RequestException {
		return fetchDeviceId();
	}

	@Override
	public final int getPriority() {
		return 500;
	}

}
