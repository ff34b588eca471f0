/*
 * Plays the interstitial's slide-in just before the container's first draw, when its height is
 * known.
 */
package com.quaderia.sdk.internal.interstitial.ui;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final InterstitialPresenter presenter;

    PreDrawListener(InterstitialPresenter interstitialPresenter) {
        this.presenter = interstitialPresenter;
    }

    @Override 
    public final boolean onPreDraw() {
        // Removed at once so the animation starts only on the first draw.
        this.presenter.views.container.getViewTreeObserver().removeOnPreDrawListener(this);
        // Start below the screen and slide up into place
        ViewHelper.setTranslationY(this.presenter.views.container, this.presenter.views.container.getHeight() << 1);
        // AnimateInListener removes this hardware layer once the animation has ended.
        this.presenter.views.container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ViewPropertyAnimator.animate(this.presenter.views.container).setDuration(250).setInterpolator(new DecelerateInterpolator()).translationY(0.0f).setListener(new AnimateInListener(this));
        // Returning true lets this frame draw, already at the offset position.
        return true;
    }
}
