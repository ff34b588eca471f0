package com.quaderia.sdk.internal.gridpromo.overlay;

import android.widget.FrameLayout;

import com.nineoldandroids.animation.ValueAnimator;
import com.quaderia.sdk.internal.ui.BannerFactory;
import com.quaderia.sdk.internal.utils.ViewUtils;

/**
 * Update container top margin manually for slide animations, to compensate for
 * "native" animations that mess up the scrollview containing the content
 *
 * Contains some tablet specific logic
 */
final class TopMarginUpdater implements ValueAnimator.AnimatorUpdateListener {
    final BannerFactory.RowViews rowViews;
    final GridPromotionPresenter presenter;

    TopMarginUpdater(GridPromotionPresenter presenter, BannerFactory.RowViews rowViews) {
        this.presenter = presenter;
        this.rowViews = rowViews;
    }

    public void onAnimationUpdate(ValueAnimator va) {
        Integer newSize = (Integer)va.getAnimatedValue();
        FrameLayout.LayoutParams marginParams = (FrameLayout.LayoutParams)rowViews.row.getLayoutParams();
        // Half the animated value becomes the top margin, negative on tablets; a value of 29 gives
        // -14 on tablets and 14 elsewhere, since integer division truncates.
        marginParams.setMargins(0, ViewUtils.isTablet(presenter.activity) ? (-newSize / 2) : (newSize / 2), 0, 0);
        rowViews.row.setLayoutParams(marginParams);
    }
}
