/*
 * End listener paired with buildSlideAnimator: once the bottom bar slide ends, the bar's root view
 * goes back to having no layer.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.quaderia.sdk.internal.ui.BannerFactory;

/**
 * Unset hardware layer for the given rowViews to free up memory
 */
final class LayerResetListener extends AnimatorListenerAdapter {
    final BannerFactory.RowViews rowViews;
    final GridPromotionPresenter presenter;

    LayerResetListener(GridPromotionPresenter presenter, BannerFactory.RowViews rowViews) {
        this.presenter = presenter;
        this.rowViews = rowViews;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // buildSlideAnimator sets this root to LAYER_TYPE_HARDWARE before animating. Clearing it
        // here releases that memory, and it also happens for the zero-length slide run on restore.
        rowViews.root.setLayerType(View.LAYER_TYPE_NONE, null);
    }
}
