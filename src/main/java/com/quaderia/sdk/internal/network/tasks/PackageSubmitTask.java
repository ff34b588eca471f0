/*
 * Sends one batch payload as JSON in a POST to the analytics endpoint's "/package" path and
 * reports the outcome only through events on the shared bus. The URL is fixed when the task is
 * built, and perform later opens the connection, signs it, writes the body and reads the status. A
 * 204 reply posts RequestFinished carrying the same payload. Any other status, and any URL or I/O
 * failure, posts Shutdown instead.
 */
package com.quaderia.sdk.internal.network.tasks;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.analytics.batch.BatchPayload;
import com.quaderia.sdk.internal.messages.RequestEvents;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.utils.HttpUtils;
import com.quaderia.sdk.internal.utils.UrlProvider;
import com.squareup.otto.Bus;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;

/**
 * Represents a request to submit a batch payload to the analytics endpoint
 */
public final class PackageSubmitTask extends NetworkRequest {
    /**
     * Shared by every instance and filled once by the static block, so it only ever holds -1.
     */
    private static final HashSet<Long> invalidIds = new HashSet<Long>();

    static {
        invalidIds.add(-1L);
    }

    private BatchPayload report;
    private String url;

    public PackageSubmitTask(BatchPayload report) {
        super(-2L, invalidIds);

        this.report = report;

        UrlProvider urlPrvd = UrlProvider.getInstance();
        // The URL is built once here, so later changes to UrlProvider do not affect a task that
        // already exists.
        this.url = urlPrvd.analyticsUrl + "/package";
    }


    @Override
    public final Object perform() {
        BufferedOutputStream bufos = null;
        HttpURLConnection httpConn = null;
        Bus bus = EventBusHolder.getBus();

        try {
            URL feedUrl = new URL(url);
            httpConn = HttpUtils.openConnection(feedUrl, createdAt);
            httpConn.setDoOutput(true);
            httpConn.setRequestMethod("POST");
            httpConn.addRequestProperty("Content-Type", "application/json");
            // Headers and signing must be set before connect(), because HttpURLConnection rejects
            // request properties once it is connected.
            HttpUtils.signDefault(httpConn);
            httpConn.connect();

            bufos = new BufferedOutputStream(httpConn.getOutputStream());
            String cont = report.toJson().toString();
            bufos.write(cont.getBytes("UTF-8"));
            // Closing flushes the buffer, so the whole body is sent before getResponseCode waits
            // for the reply.
            bufos.close();

            // Only 204 counts as success; even a 200 reply posts Shutdown.
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                bus.post(new RequestEvents.RequestFinished(report));
            } else {
                bus.post(new RequestEvents.Shutdown());
            }
        } catch (MalformedURLException e) {
            bus.post(new RequestEvents.Shutdown());
        } catch (IOException e) {
            bus.post(new RequestEvents.Shutdown());
        } finally{
            // Closes the stream again for paths where write or getBytes threw before the close
            // above ran.
            try {
                if (bufos != null) {
                    bufos.close();
                }

                if (httpConn != null) {
                    httpConn.disconnect();
                }
            } catch (IOException ignore) {
                // Do nothing
            }
        }

        // The result is delivered through bus events, so perform always returns null.
        return null;
    }

    @Override
    public final int getPriority() {
        return 1500;
    }
}
