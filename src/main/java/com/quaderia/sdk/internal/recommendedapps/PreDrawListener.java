package com.quaderia.sdk.internal.recommendedapps;

import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.quaderia.sdk.dependencies.b.c.a_2;
import com.quaderia.sdk.dependencies.b.c.b;
import com.quaderia.sdk.internal.SdkManager;

/**
 * Runs once before the first draw and removes itself. Without a saved bundle it plays the opening.
 * With one it only refreshes the badge and sets the frame's end values.
 */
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
            // With the promotion shown, the badge is refreshed only if the stored state for
            // promotionKey enables it. Without the promotion it is always refreshed.
            if (owner.showPromotion) {
                if (owner.showPromotion) {
                    if (SdkManager.getInstance().getActivityStates().getState(owner.promotionKey).badgeEnabled) {
                        owner.updateBadge(false);
                    }
                }
            } else {
                owner.updateBadge(false);
            }

            if (owner.bottomAligned) {
                // Example: pager 600 and ad root 120 give -720. The pager and title then go to 0.
                int offset = -owner.views.pager.getHeight();
                if (owner.showPromotion) {
                    offset -= owner.views.adHolder.root.getHeight();
                }
                a_2.f(owner.views.pager, offset);
                a_2.f(owner.views.titleView, offset);
                b.a(owner.views.pager)
                        .a(300)
                        .a(new AccelerateDecelerateInterpolator())
                        .b(0f);
                b.a(owner.views.titleView)
                        .a(300)
                        .a(new AccelerateDecelerateInterpolator())
                        .b(0f);

                // Keeps the ad root in front of the pager and title.
                owner.views.adHolder.root.bringToFront();
            } else {
                // Example: layout 800 less ad root 120 gives 680, then goes to 0.
                int offset = owner.views.layout.getHeight();
                if (owner.showPromotion) {
                    offset -= owner.views.adHolder.root.getHeight();
                }
                a_2.f(owner.views.layout, offset);
                b.a(owner.views.layout)
                        .a(300)
                        .a(new AccelerateDecelerateInterpolator())
                        .b(0f);
            }

            final int bottomPromoHeight = (owner.bottomAligned && owner.showPromotion) ? owner.views.adHolder.row.getHeight() : 0;
            // Same formula as the closing path in isActive. Container 1000, frame 1800 and no row
            // give 0.556.
            final float scale = (owner.views.container.getHeight() - bottomPromoHeight) / (float) owner.views.frame.getHeight();
            a_2.a(owner.views.frame, 0.0f);
            a_2.b(owner.views.frame, owner.bottomAligned ? owner.views.frame.getHeight() : 0);
            a_2.d(owner.views.frame, scale);
            b.a(owner.views.frame)
                    .a(300)
                    .a(new AccelerateDecelerateInterpolator())
                    .a(new AnimationEndListener(owner))
                    .d(1.0f)
                    .e(0.6f);

            // A tap during the opening then skips the closing animations in isActive until
            // AnimationEndListener clears this.
            owner.animationStarted = true;
            if (owner.showPromotion) {
                owner.createSlideAnimation(owner.views.adHolder, true, 300).a();
            }
        } else {
            owner.updateBadge(false);
            a_2.b(owner.views.frame, 0.0f);
            a_2.a(owner.views.frame, 0.6f);
        }

        // Returning true lets this draw pass go ahead.
        return true;
    }
}
