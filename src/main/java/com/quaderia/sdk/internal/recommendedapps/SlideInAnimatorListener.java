package com.quaderia.sdk.internal.recommendedapps;

import com.quaderia.sdk.dependencies.b.a.a;
import com.quaderia.sdk.dependencies.b.a.b;
import com.quaderia.sdk.dependencies.v4.view.m;
import com.quaderia.sdk.internal.ui.BannerFactory;

/**
 * On b it passes 0 for the row root to m.a, after createSlideAnimation passed 2 for it before the
 * slide.
 */
final class SlideInAnimatorListener extends b {
    final RecommendedAppsScreen owner;
    final BannerFactory.RowViews holder;

    SlideInAnimatorListener(final RecommendedAppsScreen owner,
                            final BannerFactory.RowViews holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void b(final a animation) {
        super.b(animation);

        m.a(holder.root, 0, null);
    }
}
