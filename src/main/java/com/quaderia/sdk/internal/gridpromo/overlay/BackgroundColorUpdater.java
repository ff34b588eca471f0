/*
 * Animator update listener that paints each animated colour onto the activity window's decor view
 * background, driving the dim fade from fadeBackground.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * Apply generated color to outer window background
 */
final class BackgroundColorUpdater implements ValueAnimator.AnimatorUpdateListener {
    final GridPromotionPresenter presenter;
    BackgroundColorUpdater(GridPromotionPresenter presenter) {
        this.presenter = presenter;
    }

    public void onAnimationUpdate(ValueAnimator va) {
        // The Integer cast holds because fadeBackground builds this animator with ArgbEvaluator
        // over Integer colours.
        int newColour = (Integer)va.getAnimatedValue();
        presenter.activity.getWindow().getDecorView().setBackgroundColor(newColour);
    }
}
