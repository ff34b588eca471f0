package com.quaderia.sdk.internal.gridpromo.overlay;

import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.quaderia.sdk.internal.utils.ViewUtils;

/**
 * Hides the dock once the content slides in over it. It acts only on tablets.
 */
final class SlideAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final float startValue;
    final GridPromotionPresenter presenter;

    SlideAnimationListener ( final GridPromotionPresenter presenter, final float startValue ) {
        this.presenter = presenter;
        this.startValue = startValue;
    }

    @Override
    public final void onAnimationUpdate ( final ValueAnimator animation ) {
        if (ViewUtils.isTablet(this.presenter.activity)) {
            // For example, startValue 400 and a fraction of 0.25 give 400 - 100 = 300.
            final float value = this.startValue - this.startValue * animation.getAnimatedFraction();
            int offset = this.presenter.views.contentContainer.getHeight();
            // Visibility 0 is View.VISIBLE. Hiding the secondary row after hiding the dock keeps this
            // branch from firing again.
            if (this.presenter.slideFromTop && this.presenter.views.secondaryStyle.root.getVisibility() == 0) {
                final int topOffset = this.presenter.views.secondaryStyle.root.getBottom();
                offset -= this.presenter.views.primaryStyle.root.getBottom();
                if (value + offset > topOffset) {
                    this.presenter.impressionTracker.hideDock(this.presenter.promotionKey, 0);
                    this.presenter.views.secondaryStyle.root.setVisibility(View.INVISIBLE);
                }
            }
            // When sliding from below, offset is still the full content height. Hiding repeats
            // on every update once value drops below half of it.
            if (!this.presenter.slideFromTop && value < offset / 2) {
                this.presenter.impressionTracker.hideDock(this.presenter.promotionKey, 0);
            }
        }
    }
}
