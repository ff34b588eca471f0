/*
 * Reports that a promotion was shown by building a JSON payload by promotion subtype, logging it
 * as an analytics event, then POSTing it with a signature to the core "/promo_present" path.
 * Interstitials send their target tracking as a one-element "trackingList" array. Grid and
 * recommended-apps promotions send the caller's tracking set, with a promotion ID only for grid.
 * JSON build failures are tracked and thrown as RequestException(-1). An unsupported subtype
 * throws IllegalArgumentException, and network errors and non-204 replies are only tracked.
 */
package com.quaderia.sdk.internal.network.tasks;

import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.network.RequestException;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.promo.model.InterstitialPromotion;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.utils.HttpResponse;
import com.quaderia.sdk.internal.utils.HttpUtils;
import com.quaderia.sdk.internal.utils.UrlProvider;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task for signaling presentation of promotions
 */
public final class PromotionPresentTask extends NetworkRequest {
    private static final HashSet<Long> invalidIds = new HashSet<Long>();

    static {
        invalidIds.add(-1L);
    }

    private String url;
    private final Promotion promotion;

    /**
     * The caller's set is kept by reference, not copied, so changes made before perform runs
     * appear in the payload.
     */
    private Set trackingList = null;


    private final long presentedTime;

    public PromotionPresentTask(Promotion promotion, long presentationTime, Set<String> trackingList) {
        super(-2L, invalidIds);

        this.promotion = promotion;
        this.presentedTime = presentationTime;

        UrlProvider urlPrvd = UrlProvider.getInstance();
        this.url = urlPrvd.coreUrl + "/promo_present";

        this.trackingList = trackingList;
    }

    @Override
    public final Object perform() throws RequestException {
        return sendPresent();
    }

    private Void sendPresent() throws RequestException {
        JSONObject payload = new JSONObject();

        try {
            payload.put("promotionType", promotion.getType());
            payload.put("breakpoint", promotion.getKey());
            payload.put("presentedTime",presentedTime);

            // Promotions marked consumed are tagged with cache "dyn".
            if(promotion.isConsumed())
                payload.put("cache", "dyn");
                
            if(promotion instanceof InterstitialPromotion) {
                payload.put("promotionId", promotion.getId());
                InterstitialPromotion ip = (InterstitialPromotion) promotion;
                // Without target tracking, an interstitial sends no "trackingList" key at all.
                if(ip.getProperties().targetTracking!=null){
                    JSONArray trackingArray = new JSONArray();
                    trackingArray.put(ip.getProperties().targetTracking);
                    payload.put("trackingList", trackingArray);
                }
            } else if( promotion instanceof GridPromotion || promotion instanceof RecommendedAppsPromotion) {
                if(promotion instanceof GridPromotion) {
                    payload.put("promotionId", promotion.getId());
                }
                if(trackingList!=null){
                    JSONArray trackingArray = new JSONArray();
                    for(Object object:trackingList) {
                        // The array follows the set's iteration order. Each element is cast to
                        // String, so a non-String element throws ClassCastException.
                        trackingArray.put((String)object);
                    }
                    payload.put("trackingList", trackingArray);
                }
            } else {
                // Not caught by the JSONException handler, so this propagates out of perform
                // before any logging or sending.
                throw new IllegalArgumentException("Not implemented yet.");
            }
        } catch (JSONException e) {
            Analytics.trackException("__/error/promotions/present/other", promotion.getType(), e);

            StringBuilder sb = new StringBuilder();
            sb.append("Failed to create output JSON: ");
            sb.append(e.getMessage());

            throw new RequestException(-1);
        }

        Map<String, String> event = new HashMap<String, String>();
        event.put("data", payload.toString());
        // Logged before the network call, so the event is recorded even if sending fails.
        Analytics.track("__/promotions/present", event);

        HttpURLConnection httpConn = null;
        BufferedOutputStream bufos = null;

        try {
            URL promoUrl = new URL(url);
            httpConn = HttpUtils.openConnection(promoUrl, createdAt);
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setRequestMethod("POST");
            httpConn.addRequestProperty("Content-Type", "application/json");
            String algorithm = promotion.getAlgorithm();
            if (algorithm != null) {
                httpConn.addRequestProperty("X-Quaderia-Algorithm", algorithm);
            }
            // Signed over the exact string written below; the payload must stay unchanged between
            // signing and writing.
            HttpUtils.signRequest(httpConn, payload.toString());
            httpConn.connect();

            bufos = new BufferedOutputStream(httpConn.getOutputStream());
            bufos.write(payload.toString().getBytes("UTF-8"));
            bufos.close();

            int status = httpConn.getResponseCode();

            // A non-204 reply has its body read and tracked, but the task still completes
            // normally.
            if (status != HttpURLConnection.HTTP_NO_CONTENT) {
                HttpResponse content = HttpUtils.readResponse(httpConn);
                Analytics.trackResponse("__/error/promotions/present/network", promotion.getType(),
                        String.valueOf(status), content.body);
            }

            StringBuilder sb = new StringBuilder();
            sb.append("Signaled presentation of promotion ID ");
            sb.append(promotion.getId());

        } catch (IOException e) {
            // I/O failures are tracked and swallowed instead of being rethrown.
            Analytics.trackException("__/error/promotions/present/other", promotion.getType(), e);

            StringBuilder sb = new StringBuilder();
            sb.append("Failed to signal presentation of promotion ID ");
            sb.append(promotion.getId());
        } finally {
            try {
                // Closes the stream again for paths where the write threw before the earlier close
                // ran.
                if (bufos != null) {
                    bufos.close();
                }

                if (httpConn != null) {
                    httpConn.disconnect();
                }
            } catch (IOException e) {
                // Do nothing
            }
        }

        return null;
    }

    @Override
    public final int getPriority() {
        return 500;
    }
}
