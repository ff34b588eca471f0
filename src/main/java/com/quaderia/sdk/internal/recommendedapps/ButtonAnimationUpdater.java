/*
 * Applies each frame of createSlideAnimation's integer animator to the row as its top margin.
 */
package com.quaderia.sdk.internal.recommendedapps;

import android.widget.FrameLayout;

import com.nineoldandroids.animation.ValueAnimator;
import com.quaderia.sdk.internal.ui.BannerFactory;

final class ButtonAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    final RecommendedAppsScreen owner;
    final BannerFactory.RowViews holder;

    ButtonAnimationUpdater(final RecommendedAppsScreen owner,
                           final BannerFactory.RowViews holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        // Half the animated value becomes the top margin: with density 2 the value runs 0 to 30,
        // so the margin runs 0 to 15.
        final Integer value = (Integer) animation.getAnimatedValue();
        // The row's layout params must be FrameLayout.LayoutParams, or this cast throws.
        final FrameLayout.LayoutParams newParams = (FrameLayout.LayoutParams) holder.row.getLayoutParams();
        newParams.setMargins(0, value / 2, 0, 0);
        holder.row.setLayoutParams(newParams);
    }
}
