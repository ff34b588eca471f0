/*
 * End listener for the background fade that returns the window's decor view to no layer once the
 * animation finishes.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Unset hardware layer to free up memory
 */
final class BackgroundResetListener extends AnimatorListenerAdapter {
    final GridPromotionPresenter presenter;

    BackgroundResetListener(GridPromotionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // fadeBackground puts the decor view on a hardware layer before starting; dropping it here
        // frees that layer's memory.
        presenter.activity.getWindow().getDecorView().setLayerType(View.LAYER_TYPE_NONE, null);
    }
}
