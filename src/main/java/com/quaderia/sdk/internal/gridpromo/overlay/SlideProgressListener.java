/*
 * Update listener attached to the bottom slide-out in isActive. On each frame it checks a computed
 * remaining distance against half the content height and shows the dock once that distance falls
 * below it.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * Shows the dock once the remaining slide distance falls below half
 * the content height
 */
final class SlideProgressListener implements ValueAnimator.AnimatorUpdateListener {
    final GridPromotionPresenter presenter;
    final float startTranslation;

    SlideProgressListener(GridPromotionPresenter presenter, float startTranslation) {
        this.presenter = presenter;
        this.startTranslation = startTranslation;
    }

    public void onAnimationUpdate(ValueAnimator va) {
        float fraction = va.getAnimatedFraction();

        // Remaining distance shrinks linearly with the fraction. Example: a start of 900 at
        // fraction 0.6 gives 900 - 540 = 360. With a content height of 800, half is 400 (integer
        // division), so 360 < 400 and the dock is shown.
        float currentTransaltion = startTranslation - (fraction * startTranslation);
        if(currentTransaltion < presenter.views.contentContainer.getHeight() / 2) {
            // Nothing here limits this to one call; showDock is called again on every later frame.
            presenter.impressionTracker.showDock(presenter.promotionKey, 0, false);
        }
    }
}
