/*
 * One-shot pre-draw listener that plays the entrance animation on a fresh show. It slides the
 * sheet in from its off-screen offset while the presenter fades the window dim in. When a bottom
 * bar is shown, its slide runs alongside. The offset is computed the same way as the slide-out in
 * the presenter's isActive, so the entrance and exit cover the same distance.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.quaderia.sdk.internal.utils.ViewUtils;

/**
 * Just before drawing begins, animate the content up into view. The layout should
 * be laid out by this time.
 */
final class PreDrawShowListener implements ViewTreeObserver.OnPreDrawListener {
    final GridPromotionPresenter presenter;
    final boolean restored;

    PreDrawShowListener(GridPromotionPresenter presenter, boolean restored) {
        this.presenter = presenter;
        this.restored = restored;
    }

    public boolean onPreDraw() {
        // Removed on the first pre-draw, so the entrance animation starts only once.
        presenter.views.container.getViewTreeObserver().removeOnPreDrawListener(this);

        // On a restore, nothing animates. The sheet is drawn in place, and LayoutSetupListener
        // moves the bottom bar with a zero-length slide.
        if(!restored) {
            /* Calculate amount to translate vertically
             * Sliding from the top, this starts the sheet just above the screen;
             * otherwise it starts the sheet below, leaving the bottom bar height on screen */
            int extraTranslation = (presenter.showBottomBar && ViewUtils.isTablet(presenter.activity)) ? (int)(presenter.density * 15) : 0;
            float bottomTranslation = presenter.showBottomBar ? 50 * presenter.density : 0;
            float translation;
            // Example: with a container height of 1000 px, density 2 and a bottom bar, a phone
            // starts at 1000 - 100 - 0 = 900. A tablet starts at 1000 - 100 - 30 = 870. When
            // sliding from the top, the start is -1000.
            if(presenter.slideFromTop)
                translation = -presenter.views.container.getHeight();
            else
                translation = presenter.views.container.getHeight() - bottomTranslation - extraTranslation;

            /* Animate container */
            ObjectAnimator contentAnim;

            long animLength = 300;

            if(presenter.slideFromTop) {
                // From the top, the optional secondary style is made visible right away;
                // onCreateDelayed had hidden it.
                if(presenter.views.secondaryStyle != null)
                    presenter.views.secondaryStyle.root.setVisibility(View.VISIBLE);
                // Only the inner content container moves when sliding from the top; from the
                // bottom, the whole container moves. Each path puts the view it animates on a
                // hardware layer.
                presenter.views.contentContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                contentAnim = ObjectAnimator.ofFloat(presenter.views.contentContainer, "translationY", translation, 0);
                contentAnim.addListener(new PromoLoadListener(presenter));
            } else {
                presenter.views.container.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                contentAnim = ObjectAnimator.ofFloat(presenter.views.container, "translationY", translation, 0);
                contentAnim.addListener(new PromoLoadFallbackListener(presenter));
            }
            contentAnim.addUpdateListener(new SlideAnimationListener(presenter, translation));
            contentAnim.setDuration(animLength);
            contentAnim.setInterpolator(new DecelerateInterpolator());

            /* Fade background */
            presenter.fadeBackground(true);

            /* Slide bottom bar along with the content */
            if(presenter.showBottomBar) {
                // The content slide and the bottom bar slide both run for 300 ms with
                // deceleration, so they move in step.
                AnimatorSet bothSlide = new AnimatorSet();
                AnimatorSet bottomBarSlide = presenter.buildSlideAnimator(presenter.views.primaryStyle, true, (int)animLength);
                bothSlide.playTogether(contentAnim, bottomBarSlide);
                bothSlide.setDuration(animLength);
                bothSlide.setInterpolator(new DecelerateInterpolator());
                bothSlide.start();
            } else {
                contentAnim.start();
            }
        }
        // Returning true lets this frame draw, with the first animation value already applied.
        return true;
    }
}
