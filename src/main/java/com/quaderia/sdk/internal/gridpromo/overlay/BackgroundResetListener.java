package com.quaderia.sdk.internal.gridpromo.overlay;

import com.quaderia.sdk.dependencies.nineoldandroids.animation.Animator;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.AnimatorListenerAdapter;
import com.quaderia.sdk.dependencies.v4.view.ViewCompat;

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
        // Runs at the end of every fade, in either direction, so the decor view keeps its hardware
        // layer only while a fade runs.
        ViewCompat.setLayerType(presenter.activity.getWindow().getDecorView(), ViewCompat.LAYER_TYPE_NONE, null);
    }
}
