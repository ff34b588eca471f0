package com.quaderia.sdk.internal.gridpromo.overlay;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Ties one promo item to an image load.
 */
final class CollageLoadListener extends com.quaderia.sdk.dependencies.a.b.f.d {
    final PromoItem adapter;
    final GridPromotionPresenter host;

    CollageLoadListener(GridPromotionPresenter gridPromotionPresenter, PromoItem adapter) {
        this.host = gridPromotionPresenter;
        this.adapter = adapter;
    }

    @Override
    public final void a(String str, View view, Bitmap bitmap, com.quaderia.sdk.dependencies.a.b.a.j jVar) {
        super.a(str, view, bitmap, jVar);
        // The received bitmap goes into the item's image unchanged.
        this.adapter.image.setImage(bitmap);
    }
}
