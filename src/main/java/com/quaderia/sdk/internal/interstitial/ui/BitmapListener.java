/*
 * Receives the promoted app's icon, which InterstitialPresenter.onStart loads, and puts it into
 * the placeholder drawable already shown in the icon view.
 */
package com.quaderia.sdk.internal.interstitial.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quaderia.sdk.internal.views.PlaceholderDrawable;

final class BitmapListener extends SimpleImageLoadingListener {
    final InterstitialPresenter presenter;
    final PlaceholderDrawable drawable;

    BitmapListener(InterstitialPresenter interstitialPresenter, PlaceholderDrawable placeholderDrawable) {
        this.presenter = interstitialPresenter;
        this.drawable = placeholderDrawable;
    }

    @Override 
    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        super.onLoadingComplete(imageUri, view, bitmap);
        // The icon is loaded through a NonViewAware target, so the image loader binds it to no
        // view; this call is what makes the icon appear.
        this.drawable.setBitmap(bitmap);
    }
}
