/*
 * Forwards each loaded screenshot to the collage slot that matches its page index, when a collage
 * exists.
 */
package com.quaderia.sdk.internal.interstitial.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

final class PageImageListener extends SimpleImageLoadingListener {
    final GalleryAdapter adapter;
    final int index;

    PageImageListener(GalleryAdapter adapter, int index) {
        this.adapter = adapter;
        this.index = index;
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        super.onLoadingComplete(imageUri, view, bitmap);
        new StringBuilder("Got bitmap of size ").append(bitmap.getWidth()).append("x").append(bitmap.getHeight()).append(" vs. ").append(this.adapter.width).append("x").append(this.adapter.height);
        if (this.adapter.collage != null ) {
            // addBitmap keeps only the first bitmap per slot, so a page loaded again after being
            // destroyed does not recompose the collage.
            this.adapter.collage.addBitmap(this.index, bitmap);
        }
    }
}
