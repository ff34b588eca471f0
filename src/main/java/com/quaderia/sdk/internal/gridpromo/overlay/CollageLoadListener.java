package com.quaderia.sdk.internal.gridpromo.overlay;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Ties one promo item to an image load.
 */
final class CollageLoadListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    final PromoItem adapter;
    final GridPromotionPresenter host;

    CollageLoadListener(GridPromotionPresenter gridPromotionPresenter, PromoItem adapter) {
        this.host = gridPromotionPresenter;
        this.adapter = adapter;
    }

    @Override
    public final void onLoadingComplete(String str, View view, Bitmap bitmap) {
        super.onLoadingComplete(str, view, bitmap);
        // The received bitmap goes into the item's image unchanged.
        this.adapter.image.setBitmap(bitmap);
    }
}
