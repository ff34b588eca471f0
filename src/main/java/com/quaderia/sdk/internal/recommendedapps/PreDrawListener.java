/*
 * Runs once, just before the container's first draw, when the views have their sizes. Without
 * saved state it plays the entrance: the pager and footer drop from above, or the layout rises
 * from below. Meanwhile the frame grows from a squashed height while fading in to 0.6 alpha, and
 * the ad row slides in over 300 ms. With saved state it only sets the badge and the frame's final
 * pivot and alpha.
 */
package com.quaderia.sdk.internal.recommendedapps;

import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.quaderia.sdk.internal.SdkManager;

final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final RecommendedAppsScreen owner;
    final boolean hasBundle;

    PreDrawListener(final RecommendedAppsScreen owner, final boolean hasBundle) {
        this.owner = owner;
        this.hasBundle = hasBundle;
    }

    @Override
    public boolean onPreDraw() {
        owner.views.container.getViewTreeObserver().removeOnPreDrawListener(this);
        if (!hasBundle) {
            // With a promotion, the badge is set only when the dock state for promotionKey has a
            // badge; without a promotion it is always set.
            if (owner.showPromotion) {
                if (owner.showPromotion) {
                    if (SdkManager.getInstance().getActivityStates().getDockByKey(owner.promotionKey).hasBadge) {
                        owner.updateBadge(false);
                    }
                }
            } else {
                owner.updateBadge(false);
            }

            if (owner.bottomAligned) {
                // Example: pager 600 and ad root 120 give -720. The pager and footer then go to 0.
                int offset = -owner.views.pager.getHeight();
                if (owner.showPromotion) {
                    offset -= owner.views.adHolder.root.getHeight();
                }
                ViewHelper.setTranslationY(owner.views.pager, offset);
                ViewHelper.setTranslationY(owner.views.footer, offset);
                ViewPropertyAnimator.animate(owner.views.pager)
                        .setDuration(300)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .translationY(0f);
                ViewPropertyAnimator.animate(owner.views.footer)
                        .setDuration(300)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .translationY(0f);

                // Keeps the ad root in front of the pager and footer.
                owner.views.adHolder.root.bringToFront();
            } else {
                // Example: layout 900 and ad root 120 give 780, so the layout starts 780 px down
                // and rises to 0; without the promotion it starts its full height down.
                int offset = owner.views.layout.getHeight();
                if (owner.showPromotion) {
                    offset -= owner.views.adHolder.root.getHeight();
                }
                ViewHelper.setTranslationY(owner.views.layout, offset);
                ViewPropertyAnimator.animate(owner.views.layout)
                        .setDuration(300)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .translationY(0f);
            }

            final int bottomPromoHeight = (owner.bottomAligned && owner.showPromotion) ? owner.views.adHolder.row.getHeight() : 0;
            // Example: container 800, bottom row 100 and frame 1400 give (800 - 100) / 1400 = 0.5.
            // The frame starts at half height and grows to 1. It is pinned at its bottom edge when
            // bottom aligned and at its top otherwise.
            final float scale = (owner.views.container.getHeight() - bottomPromoHeight) / (float) owner.views.frame.getHeight();
            ViewHelper.setAlpha(owner.views.frame, 0.0f);
            ViewHelper.setPivotY(owner.views.frame, owner.bottomAligned ? owner.views.frame.getHeight() : 0);
            ViewHelper.setScaleY(owner.views.frame, scale);
            ViewPropertyAnimator.animate(owner.views.frame)
                    .setDuration(300)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new AnimationEndListener(owner))
                    .scaleY(1.0f)
                    .alpha(0.6f);

            // Set while the frame animation runs so that isActive does not start the exit at the
            // same time; AnimationEndListener clears it.
            owner.animationStarted = true;
            if (owner.showPromotion) {
                // The 300 here is the slide's duration: the margin goes from 0 to 15 * density and
                // the root moves up by the same amount.
                owner.createSlideAnimation(owner.views.adHolder, true, 300).start();
            }
        } else {
            // A restored screen skips the entrance, so the frame is set straight to the 0.6 alpha
            // the entrance ends at, pivoted at its top.
            owner.updateBadge(false);
            ViewHelper.setPivotY(owner.views.frame, 0.0f);
            ViewHelper.setAlpha(owner.views.frame, 0.6f);
        }

        // Returning true lets this draw go ahead.
        return true;
    }
}
