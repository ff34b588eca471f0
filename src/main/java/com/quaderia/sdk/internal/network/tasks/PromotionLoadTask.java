/*
 * Loads a promotion for one breakpoint from the core "/load_promotion" path using the session's
 * connection, turns the response into an interstitial, grid or recommended-apps promotion, and
 * announces the result on the event bus. A 204 reply posts PromotionReference, another reply below
 * 300 posts PromotionView unless the task was cancelled, and any other status counts as an error.
 * Each failure posts a PromotionTracker and throws a RequestException: HTTP errors carry the real
 * status in the event and code 3 in the exception, while parse, URL and I/O errors use 3, -1 and
 * -2 in both. The same mode, breakpoint, URL and page drive equals, hashCode and the cache key.
 */
package com.quaderia.sdk.internal.network.tasks;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.PromotionType;
import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.Session;
import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.exceptions.PromotionParseException;
import com.quaderia.sdk.internal.messages.PromotionEvents;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.network.RequestException;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.promo.model.InterstitialPromotion;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.PromotionContent;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.utils.HttpResponse;
import com.quaderia.sdk.internal.utils.HttpUtils;
import com.quaderia.sdk.internal.utils.SdkUtils;
import com.quaderia.sdk.internal.utils.UrlProvider;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a request to load promotion information from the launch endpoint
 */
public final class PromotionLoadTask extends NetworkRequest {
    private String breakpoint = null;
    private String url;
    private int page;
    /**
     * The value 2 marks a paged recommended-apps load, whose page number is appended to the cache
     * key.
     */
    public int mode;

    /**
     * A weak reference, so a pending request does not keep the Activity alive; events carry the
     * reference rather than the Activity itself.
     */
    private final WeakReference<Activity> activityRef;

    private static final HashSet<Long> invalidIds = new HashSet<Long>();

    static {
        invalidIds.add(-1L);
    }


    public PromotionLoadTask(Activity ownerActivity, RecommendedAppsPromotion promotion) {
        // Uses mode 2 and then replaces the URL built by the chained constructor with one that
        // adds the page and cursor. For example, currentPage 0 gives page 1.
        this(ownerActivity, promotion.getKey(), 2);

        page = promotion.currentPage + 1;

        UrlProvider urlProvider = UrlProvider.getInstance();

        url = urlProvider.coreUrl + "/load_promotion" + "?breakpoint=" + promotion.getKey() + "&page=" + page + "&cursor=" + promotion.cursor;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public PromotionLoadTask(Activity ownerActivity, String key, int promotionMode) {
        super(-2L, invalidIds);

        this.activityRef = new WeakReference<Activity>(ownerActivity);
        this.breakpoint = key;

        int mode = promotionMode;
        this.mode = mode;

        UrlProvider urlProvider = UrlProvider.getInstance();

        // The URL has no page here; only the paged constructor sets page, which otherwise stays 0.
        url = urlProvider.coreUrl + "/load_promotion" + "?breakpoint=" + breakpoint;
    }

    /**
     * Keeps headers whose name starts with "x-quaderia" in any case, stored under the lower-cased
     * name with only the first value. The null key HttpURLConnection uses for the status line is
     * skipped, as are empty value lists. Names that differ only by case overwrite each other.
     */
    private static HashMap<String, String> filterQuaderiaHeaders(HttpResponse response) {
        HashMap<String,String> newHeaderMap = new HashMap<String,String>();
        for(Map.Entry<String, List<String>> entry:response.headers.entrySet()) {
            if(entry.getKey()!=null&&entry.getKey().toLowerCase(Locale.US).startsWith("x-quaderia")&&entry.getValue().size()>0){
                newHeaderMap.put(entry.getKey().toLowerCase(Locale.US),entry.getValue().get(0));
            }
        }
        return newHeaderMap;
    }

    @Override
    public final Object perform() {
        return loadPromotion();
    }

    private Promotion loadPromotion() {
        HttpURLConnection httpConn = null;
        Session session;
        Promotion promotion = null;

        try {
            SdkManager instance = SdkManager.getInstance();
            // The session is needed both to open the connection and to supply the default lifetime
            // below.
            session = instance.getEventBus().getSession();

            URL promotionUrl = new URL(url);

            httpConn = HttpUtils.openSessionConnection(promotionUrl, createdAt, session);
            HttpUtils.signDefault(httpConn);

            // getResponseCode sends the GET implicitly, so no explicit connect() call is needed.
            int status = httpConn.getResponseCode();
            if(status == HttpURLConnection.HTTP_NO_CONTENT) {
                EventBusHolder.getBus().post(new PromotionEvents.PromotionReference(activityRef, getCacheKey(), getBreakpoint()));
            } else if ( status < 300 ) {
                if (this.isCancelled()) {
                    // A cancelled task drops its entry from the promo manager by cache key, posts
                    // nothing, and returns null.
                    SdkManager.getInstance().getPromoManager().removeRequest(getCacheKey());
                } else {
                    HttpResponse ans;
                    String strAns;
                    long timeToLive;

                    // The session expiry is the default lifetime. A parsable x-quaderia-expire
                    // header overrides it, with the session value passed as the fallback.
                    timeToLive = session.getExpiryTime();
                    ans = HttpUtils.readResponse(httpConn);
                    HashMap<String, String> iddHeaders = filterQuaderiaHeaders(ans);
                    if(iddHeaders.containsKey("x-quaderia-expire")) {
                        timeToLive = SdkUtils.parseLong(iddHeaders.get("x-quaderia-expire"), timeToLive);
                    }
                    strAns = ans.body;
                    PromotionType promoType;
                    String promoTypeString;
                    JSONObject promoJSON;
                    try {
                        // The type is read from the "header" object. JSON errors become
                        // IllegalArgumentException, which the catch below turns into a tracker
                        // event with code 3.
                        promoJSON = new JSONObject(strAns).getJSONObject("header");
                        promoTypeString = promoJSON.getString("promotionType");
                        promoType = PromotionType.fromValue(promoTypeString);
                    } catch (JSONException e) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Exception when parsing JSON response: ");
                        sb.append(e.getMessage());
                        throw new IllegalArgumentException("Response JSON is malformed!");
                    }

                    if (promoType == PromotionType.INTERSTITIAL) {
                        PromotionContent promoContent;
                        // Interstitial and grid promotions get the filtered headers through
                        // PromotionContent; recommended apps receive only the raw body and the
                        // lifetime.
                        promoContent = new PromotionContent(iddHeaders, strAns, timeToLive);
                        promotion = new InterstitialPromotion(promoContent, breakpoint);
                    } else if (promoType == PromotionType.GRID) {
                        PromotionContent promoContent;
                        promoContent = new PromotionContent(iddHeaders, strAns, timeToLive);
                        promotion = new GridPromotion(promoContent, breakpoint);
                    } else if (promoType == PromotionType.RECOMMENDED_APPS) {
                        promotion = new RecommendedAppsPromotion(strAns, breakpoint, timeToLive);
                    } else {
                        throw new PromotionParseException("Unknown promotion " + promoTypeString);
                    }

                    // The event carries this task, so receivers can tell which request produced
                    // the promotion.
                    EventBusHolder.getBus().post(new PromotionEvents.PromotionView(this, activityRef, promotion));
                }
            } else {
                String error = HttpUtils.readResponse(httpConn).body;
                Analytics.trackResponse("__/error/promotions/load/network", getBreakpoint(),
                        String.valueOf(status), error);

                EventBusHolder.getBus().post(new PromotionEvents.PromotionTracker(activityRef, getCacheKey(), getBreakpoint(),
                        status, error));
                // Thrown after the tracker event already holds the real HTTP status.
                throw new RequestException(3);
            }

        } catch (PromotionParseException e) {
            Analytics.trackException("__/error/promotions/load/other", e.getMessage(), e);
            StringBuilder sb = new StringBuilder();
            sb.append("Received invalid promotion: ");
            sb.append(e.getMessage());
            EventBusHolder.getBus().post(new PromotionEvents.PromotionTracker(activityRef, getCacheKey(), getBreakpoint(),
                    3, ""));
            throw new RequestException(3);

        } catch (IllegalArgumentException e) {
            Analytics.trackException("__/error/promotions/load/other", getBreakpoint(), e);
            EventBusHolder.getBus().post(new PromotionEvents.PromotionTracker(activityRef, getCacheKey(), getBreakpoint(),
                    3, ""));
            throw new RequestException(3);

        } catch (MalformedURLException e) {
            EventBusHolder.getBus().post(new PromotionEvents.PromotionTracker(activityRef, getCacheKey(), getBreakpoint(),
                    -1, ""));
            throw new RequestException(-1);

        } catch (RequestException e) {
            // Rethrows the HTTP-error RequestException unchanged, keeping code 3 and the single
            // tracker event already posted.
            throw e;

        } catch (IOException e) {
            Analytics.trackException("__/error/promotions/load/other", getBreakpoint(), e);
            EventBusHolder.getBus().post(new PromotionEvents.PromotionTracker(activityRef, getCacheKey(), getBreakpoint(),
                    -2, ""));
            throw new RequestException(-2);
        } finally {
            // Runs on every path, including the ones that throw.
            if (httpConn != null)
                httpConn.disconnect();
        }

        // Null when the reply was 204 or the task was cancelled.
        return promotion;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final PromotionLoadTask that = (PromotionLoadTask) o;

        if (page != that.page) {
            return false;
        }

        if (mode != that.mode) {
            return false;
        }

        final boolean b = ((breakpoint != null) ? !breakpoint.equals(that.breakpoint) : (that.breakpoint != null));

        if (b) {
            return false;
        }

        return !((url != null) ? !url.equals(that.url) : (that.url != null));
    }

    @Override
    public final int getPriority() {
        return 500;
    }

    @Override
    public final int hashCode() {
        // Combines the same four fields equals compares, keeping equal tasks at equal hash codes.
        int result = mode;

        result = (31 * result) + ((breakpoint != null) ? breakpoint.hashCode() : 0);
        result = (31 * result) + ((url != null) ? url.hashCode() : 0);
        result = (31 * result) + page;

        return result;
    }

    public final String getBreakpoint() {
        // Returns "" for a null breakpoint, so cache keys and analytics labels never contain
        // "null".
        return (breakpoint != null) ? breakpoint : "";
    }

    public final String getCacheKey() {
        final StringBuilder sb = new StringBuilder();

        sb.append("loadpromotion_");
        sb.append(getBreakpoint());
        // Breakpoint "home" with mode 2 and page 3 gives "loadpromotion_home3"; in any other mode
        // it gives "loadpromotion_home".
        sb.append((mode == 2) ? page : "");

        return sb.toString();
    }
}
