/*
 * Shows each recomposed collage as the overlay view's background, wrapping it in a BitmapDrawable
 * created with the activity's resources so it is drawn at the screen density.
 */
package com.quaderia.sdk.internal.interstitial.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.quaderia.sdk.internal.utils.ViewUtils;

final class CollageReadyListener implements CollageBitmap.OnReadyListener {
    final InterstitialPresenter presenter;

    CollageReadyListener(InterstitialPresenter interstitialPresenter) {
        this.presenter = interstitialPresenter;
    }

    @Override 
    public final void onReady(Bitmap bitmap) {
        ViewUtils.setBackground(this.presenter.views.overlay, new BitmapDrawable(this.presenter.activity.getResources(), bitmap));
    }
}
