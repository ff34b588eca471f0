/*
 * Image loading listener for the featured app icon that hands the decoded bitmap to the
 * placeholder drawable already shown in the icon view.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quaderia.sdk.internal.views.PlaceholderDrawable;

/**
 * Replace placeholder icon with loaded icon
 */
final class LogoBitmapCallback extends SimpleImageLoadingListener {
    final PlaceholderDrawable placeholder;
    final GridPromotionPresenter presenter;

    LogoBitmapCallback(GridPromotionPresenter presenter, PlaceholderDrawable placeholder) {
        this.presenter = presenter;
        this.placeholder = placeholder;
    }

    @Override
    public final void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(uri, view, loadedImage);
        // The icon view keeps this same drawable, so it shows the loaded icon without a new
        // setImageDrawable call.
        placeholder.setBitmap(loadedImage);
    }
}
