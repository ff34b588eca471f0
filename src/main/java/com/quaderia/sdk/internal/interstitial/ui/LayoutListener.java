/*
 * Runs once after the pager is laid out, when its size is known. It records the screen orientation
 * as the promotion's variant and, if the pager has no adapter yet, builds the optional blurred
 * collage and the screenshot gallery and links the page indicator to the pager. On every call it
 * attaches a fresh PageChangeListener, which reaches the presenter through this listener.
 */
package com.quaderia.sdk.internal.interstitial.ui;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.quaderia.sdk.internal.utils.ViewUtils;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final InterstitialPresenter presenter;

    LayoutListener(InterstitialPresenter interstitialPresenter) {
        this.presenter = interstitialPresenter;
    }

    @Override 
    public final void onGlobalLayout() {
        // Removed first so that later layout passes neither rebuild the pager nor register again.
        ViewUtils.removeLayoutListener(this.presenter.views.pager, this);
        this.presenter.promotion.variant = this.presenter.activity.getResources().getConfiguration().orientation;
        // On a later onStart the adapter is already set, so only the page listener is attached
        // again.
        if (this.presenter.views.pager.getAdapter() == null) {
            InterstitialPresenter interstitialPresenter = this.presenter;
            CollageBitmap collageBitmap;
            // The blurred collage background is only built for a few pages on newer devices
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && interstitialPresenter.promotion.getProperties().screenshots.size() <= 5 && interstitialPresenter.promotion.getProperties().screenshots.size() > 0) {
                // Each slot is one pager width by the header's height, so the collage covers the
                // header area.
                collageBitmap = new CollageBitmap(interstitialPresenter.activity, interstitialPresenter.promotion.getProperties().screenshots.size(), interstitialPresenter.views.pager.getWidth(), interstitialPresenter.views.header.getHeight());
                // For example, 3 screenshots on a pager 1080 pixels wide give an overlay 3240
                // pixels wide, one page width for each slot.
                interstitialPresenter.views.overlay.setLayoutParams(new FrameLayout.LayoutParams(interstitialPresenter.promotion.getProperties().screenshots.size() * interstitialPresenter.views.pager.getWidth(), FrameLayout.LayoutParams.MATCH_PARENT));
                interstitialPresenter.views.overlay.invalidate();
                collageBitmap.readyListener = new CollageReadyListener(interstitialPresenter);
            } else {
                collageBitmap = null;
            }
            interstitialPresenter.collage = collageBitmap;
            interstitialPresenter.views.pager.setAdapter(new GalleryAdapter(interstitialPresenter.activity, interstitialPresenter.views.pager.getWidth(), interstitialPresenter.views.pager.getHeight(), interstitialPresenter.collage, interstitialPresenter.promotion.getProperties().screenshots));
            interstitialPresenter.views.pageIndicator.setViewPager(interstitialPresenter.views.pager);
        }
        this.presenter.views.pageIndicator.setOnPageChangeListener(new PageChangeListener(this));
    }
}
