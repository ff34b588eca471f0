package com.quaderia.sdk.internal.recommendedapps;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.quaderia.sdk.internal.ui.BannerFactory;

/**
 * When the slide ends it takes the row root's layer away, after createSlideAnimation gave it a
 * hardware layer for the slide.
 */
final class SlideInAnimatorListener extends AnimatorListenerAdapter {
    final RecommendedAppsScreen owner;
    final BannerFactory.RowViews holder;

    SlideInAnimatorListener(final RecommendedAppsScreen owner,
                            final BannerFactory.RowViews holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        super.onAnimationEnd(animation);

        holder.root.setLayerType(View.LAYER_TYPE_NONE, null);
    }
}
