package com.quaderia.sdk.internal.interstitial.ui;

import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import com.quaderia.sdk.dependencies.b.c.a_2;

final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final InterstitialPresenter presenter;

    PreDrawListener(InterstitialPresenter interstitialPresenter) {
        this.presenter = interstitialPresenter;
    }

    @Override 
    public final boolean onPreDraw() {
        // Removed first so the setup below runs only once.
        this.presenter.views.container.getViewTreeObserver().removeOnPreDrawListener(this);
        // Start below the screen and slide up into place
        a_2.f(this.presenter.views.container, this.presenter.views.container.getHeight() << 1);
        com.quaderia.sdk.dependencies.v4.view.m.a(this.presenter.views.container, 2, null);
        // The offset is twice the height, so 800 px becomes 1600, and then the container animates
        // back to 0 over 250.
        com.quaderia.sdk.dependencies.b.c.b.a(this.presenter.views.container).a(250).a(new DecelerateInterpolator()).b(0.0f).a(new AnimateInListener(this));
        // Returning true lets this frame draw.
        return true;
    }
}
