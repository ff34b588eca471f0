/*
 * Runs on the UI thread for each PromotionPayload. It reads badge colours from the payload, marks
 * as read the apps whose tracking ids the payload's readMap sets to true, then refreshes the
 * badge.
 */
package com.quaderia.sdk.internal.recommendedapps;

import com.quaderia.sdk.internal.messages.PromotionEvents.PromotionPayload;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class ParseReadMapRunnable implements Runnable {
    final RecommendedAppsScreen owner;
    final PromotionPayload message;

    ParseReadMapRunnable(final RecommendedAppsScreen owner,
                         final PromotionPayload message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        final RecommendedAppsPromotion promotion = owner.promotion;
        final JSONObject payload = message.payload;
        try {
            promotion.parseBadgeColors(payload);

            // A missing readMap leaves the read flags as they are. Only keys whose value is true
            // mark an app, and the first app with an equal tracking id ends the search.
            final JSONObject readMap = payload.optJSONObject("readMap");
            if (readMap != null) {
                final Iterator<String> iterator = readMap.keys();
                while (iterator.hasNext()) {
                    final String readTracking = iterator.next();
                    // getBoolean throws on a non-boolean value, which stops the loop and leaves
                    // the later keys unapplied; the badge update below still runs.
                    if (readMap.getBoolean(readTracking)) {
                        for (final RecommendedAppsPromotion.RecommendedApp app : promotion.apps) {
                            if (app.tracking.equals(readTracking)) {
                                if (!app.read) {
                                    app.read = true;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        // Animates only when the badge is hidden at this point.
        owner.updateBadge(!owner.badgeVisible);
    }
}
