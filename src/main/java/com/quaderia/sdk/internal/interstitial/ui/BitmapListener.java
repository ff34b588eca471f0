package com.quaderia.sdk.internal.interstitial.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.quaderia.sdk.internal.views.PlaceholderDrawable;

/**
 * Puts the loaded background image into the placeholder drawable already shown, so the view keeps
 * the same drawable.
 */
final class BitmapListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    final InterstitialPresenter presenter;
    final PlaceholderDrawable drawable;

    BitmapListener(InterstitialPresenter interstitialPresenter, PlaceholderDrawable placeholderDrawable) {
        this.presenter = interstitialPresenter;
        this.drawable = placeholderDrawable;
    }

    @Override 
    public final void onLoadingComplete(String str, View view, Bitmap bitmap) {
        super.onLoadingComplete(str, view, bitmap);
        this.drawable.setBitmap(bitmap);
    }
}
