/*
 * Handles a click on one grid item. It records the click with the adapter's promotion, the session
 * timestamp, the item's position and its promoId, title and targetUrl. It then asks
 * ViewUtils.openAppStore to open the store with the item's title and optional description.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import android.view.View;

import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.utils.ViewUtils;

final class PromoItemClickListener implements View.OnClickListener {
    final PromoPagerAdapter adapter;
    final long timestamp;
    /**
     * Set by PromoPagerAdapter from a count that starts at 1 and runs across all pages.
     */
    final int position;
    final PromoItem item;

    PromoItemClickListener ( final PromoPagerAdapter adapter,
        final long timestamp, final int position, final PromoItem item ) {

        this.adapter = adapter;
        this.timestamp = timestamp;
        this.position = position;
        this.item = item;
    }

    @Override
    public final void onClick ( final View v ) {
        SdkManager.getInstance();
        SdkManager.getPromoManager().trackClick (
            this.adapter.promotion, timestamp, position, item.promoId, item.title, item.targetUrl);
        ViewUtils.openAppStore(this.adapter.context, this.item.title, this.item.getOptionalDescription());
    }
}
