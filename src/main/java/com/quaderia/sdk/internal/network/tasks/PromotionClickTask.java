/*
 * Reports a click on a promotion by building a JSON payload whose fields depend on the promotion's
 * concrete class, logging it as an analytics event, then POSTing it with a signature to the core
 * "/promo_click" path. The two-argument constructor sets the promotion, time and URL. The grid
 * constructor adds the position, app identifiers and tracking, and the three-argument one adds
 * recommended tracking. Callers must pick the constructor that matches the promotion subtype,
 * because sendClick reads only the fields of the matching branch. A failure to build the JSON is
 * tracked and thrown as RequestException(-1). Network errors and non-204 replies are only tracked,
 * so the task still completes.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task for signaling click events on promotions
 */
public final class PromotionClickTask extends NetworkRequest {
    private static final HashSet<Long> invalidIds = new HashSet<Long>();

    static {
        invalidIds.add(-1L);
    }

    /**
     * Set only by the grid constructor; otherwise they keep their defaults of 0 and null.
     */
    private int position;
    private String appId;
    private String appNativeId;
    private String tracking;

    /**
     * Set only by the three-argument constructor. If it stays null, org.json's put with a null
     * value removes the key, so no "tracking" field is sent.
     */
    private String recommendedTracking;

    private String clickUrl;
    private final Promotion promotion;
    /**
     * Holds the click time, which is sent under the "presentedTime" key.
     */
    private final long presentedTime;

    public PromotionClickTask(GridPromotion promotion, long clickTime, int position, String appId, String appNativeId, String tracking) {
        // Chains to the base constructor first, which calls super and assigns the final fields.
        this(promotion, clickTime);

        this.position = position;
        this.appId = appId;
        this.appNativeId = appNativeId;
        this.tracking = tracking;

        UrlProvider urlPrvd = UrlProvider.getInstance();
        this.clickUrl = urlPrvd.coreUrl + "/promo_click";
    }

    public PromotionClickTask(Promotion promotion, long clickTime) {
        super(-2L, invalidIds);

        this.promotion = promotion;

        UrlProvider urlPrvd = UrlProvider.getInstance();
        this.clickUrl = urlPrvd.coreUrl + "/promo_click";

        this.presentedTime = clickTime;
    }

    public PromotionClickTask(Promotion promotion, long clickTime, String recomTracking) {
        this(promotion,clickTime);
        this.recommendedTracking = recomTracking;
    }

    @Override
    public final Object perform() throws RequestException {
        return sendClick();
    }

    private Void sendClick() throws RequestException {
        BufferedOutputStream bufos = null;
        HttpURLConnection httpConn = null;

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
                if(ip.getProperties().targetTracking!=null) {
                    payload.put("tracking", ip.getProperties().targetTracking);
                }
            } else if( promotion instanceof GridPromotion){
                payload.put("promotionId", promotion.getId());
                payload.put("position",position);
                if ( appNativeId != null )
                    payload.put("appNativeId", appNativeId);
                if ( appId != null )
                    payload.put("appId", appId);
                if ( tracking != null)
                    payload.put("tracking", tracking);
            } else if (promotion instanceof RecommendedAppsPromotion) {
                payload.put("tracking", recommendedTracking);
            } else {
                // Only JSONException is caught below, so this propagates out of perform before
                // anything is logged or sent.
                throw new IllegalArgumentException("Not implemented yet.");
            }
        } catch (JSONException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Failed to create output JSON: ");
            sb.append(e.getMessage());

            Analytics.trackException("__/error/promotions/click/other", promotion.getType(), e);
            // Code -1 is thrown after the failure has already been reported to analytics.
            throw new RequestException(-1);
        }

        Map<String, String> event = new HashMap<String, String>();
        event.put("data", payload.toString());
        // Recorded before the network call, so the event is logged even if sending fails.
        Analytics.track("__/promotions/click", event);

        try {
            URL promoUrl = new URL(clickUrl);
            httpConn = HttpUtils.openConnection(promoUrl, createdAt);
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setRequestMethod("POST");
            httpConn.addRequestProperty("Content-Type", "application/json");
            String algorithm = promotion.getAlgorithm();
            if (algorithm != null) {
                httpConn.addRequestProperty("X-Quaderia-Algorithm", algorithm);
            }
            // The signature is computed over the same payload string that is written below, so the
            // payload must not change between signing and writing.
            HttpUtils.signRequest(httpConn, payload.toString());
            httpConn.connect();

            bufos = new BufferedOutputStream(httpConn.getOutputStream());
            bufos.write(payload.toString().getBytes("UTF-8"));
            bufos.close();

            int status = httpConn.getResponseCode();

            // A non-204 reply has its body read and tracked as a network error, but no exception
            // is thrown.
            if (status != HttpURLConnection.HTTP_NO_CONTENT) {
                HttpResponse content = HttpUtils.readResponse(httpConn);
                Analytics.trackResponse("__/error/promotions/click/network", promotion.getType(),
                        String.valueOf(status), content.body);
            }

            StringBuilder sb = new StringBuilder();
            sb.append("Signaled click of promotion ID ");
            sb.append(promotion.getId());

        } catch (IOException e) {
            // I/O failures are tracked and swallowed, so perform still returns null normally.
            Analytics.trackException("__/error/promotions/click/other", promotion.getType(), e);

            StringBuilder sb = new StringBuilder();
            sb.append("Failed to signal presentation of promotion ID ");
            sb.append(promotion.getId());
        } finally {
            try {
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
