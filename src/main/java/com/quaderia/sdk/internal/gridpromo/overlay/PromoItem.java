/*
 * One promoted app in the grid, with every field set once in the constructor and read directly by
 * the adapter, click and tick classes in this package. Only the description is private;
 * getOptionalDescription gives null for both a null and an empty description.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import com.quaderia.sdk.internal.views.PlaceholderDrawable;

public final class PromoItem {
    final String promoId;
    final String title;
    final PlaceholderDrawable image;
    final String ctaLabel;
    private final String description;
    final String subtitle;
    final String targetUrl;

    /**
     * Argument order differs from field order: ctaLabel comes before image, and subtitle before
     * description.
     */
    public PromoItem ( final String promoId, final String title, final String ctaLabel,
        final PlaceholderDrawable image, final String subtitle, final String description, final String targetUrl ) {
        this.promoId = promoId;
        this.title = title;
        this.image = image;
        this.ctaLabel = ctaLabel;
        this.description = description;
        this.subtitle = subtitle;
        this.targetUrl = targetUrl;
    }

    public final String getOptionalDescription () {
        if (this.description == null || this.description.length() == 0) {
            return null;
        }
        return this.description;
    }
}
