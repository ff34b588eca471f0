/*
 * Update listener for the top slide-out in isActive. On tablets only, it shows the dock and the
 * secondary style once the content's bottom edge is within three times the secondary style's
 * bottom position of the screen top. Visibility acts as a one-shot guard.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.quaderia.sdk.internal.utils.ViewUtils;

/**
 * NOTE: ONLY WHEN TABLET
 * Shows the dock and the secondary style once the sliding content comes
 * close enough to the screen
 */
final class SlideUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final GridPromotionPresenter presenter;
    final float startTranslation;

    SlideUpdateListener(GridPromotionPresenter presenter, float startTranslation) {
        this.presenter = presenter;
        this.startTranslation = startTranslation;
    }

    public void onAnimationUpdate(ValueAnimator va) {
        // On phones this does nothing; isActive shows the dock up front for those devices instead.
        if(ViewUtils.isTablet(presenter.activity)) {
            float fraction = va.getAnimatedFraction();

            // Example: a start of -1000 at fraction 0.2 gives -1000 + 200 = -800.
            float currentTransaltion = startTranslation - (fraction * startTranslation);
            // Example: a secondary root bottom of 100 px gives a threshold of -300.
            int minTranslation = - presenter.views.secondaryStyle.root.getBottom() * 3;
            // Continuing: -800 plus a content height of 600 is -200, and -200 >= -300, so the
            // condition holds.
            if(currentTransaltion + presenter.views.contentContainer.getHeight() >= minTranslation) {
                // The INVISIBLE check makes the dock and visibility change happen once. The root
                // becomes VISIBLE here, and later frames skip it.
                if(presenter.views.secondaryStyle.root.getVisibility() == View.INVISIBLE) {
                    presenter.impressionTracker.showDock(presenter.promotionKey, 0, false);
                    presenter.views.secondaryStyle.root.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
