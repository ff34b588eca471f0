/*
 * When a grid promotion item's image finishes loading, puts the bitmap into that item's image
 * through setBitmap.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

final class CollageLoadListener extends SimpleImageLoadingListener {
    final PromoItem adapter;
    final GridPromotionPresenter host;

    CollageLoadListener(GridPromotionPresenter gridPromotionPresenter, PromoItem adapter) {
        this.host = gridPromotionPresenter;
        this.adapter = adapter;
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        super.onLoadingComplete(imageUri, view, bitmap);
        // The target is the item captured at construction, so each item needs its own listener
        // instance.
        this.adapter.image.setBitmap(bitmap);
    }
}
