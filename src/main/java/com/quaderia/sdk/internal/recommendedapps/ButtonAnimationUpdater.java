package com.quaderia.sdk.internal.recommendedapps;

import android.widget.FrameLayout;

import com.quaderia.sdk.dependencies.b.a.ad;
import com.quaderia.sdk.internal.ui.BannerFactory;

/**
 * Follows the padding animator in createSlideAnimation.
 */
final class ButtonAnimationUpdater implements ad.b {
    final RecommendedAppsScreen owner;
    final BannerFactory.RowViews holder;

    ButtonAnimationUpdater(final RecommendedAppsScreen owner,
                           final BannerFactory.RowViews holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void a(final ad animation) {
        final Integer value = (Integer) animation.f();
        final FrameLayout.LayoutParams newParams = (FrameLayout.LayoutParams) holder.row.getLayoutParams();
        // The top margin is half the value, truncated: 45 gives 22. The value is cast to Integer,
        // so the animator must produce ints.
        newParams.setMargins(0, value / 2, 0, 0);
        holder.row.setLayoutParams(newParams);
    }
}
