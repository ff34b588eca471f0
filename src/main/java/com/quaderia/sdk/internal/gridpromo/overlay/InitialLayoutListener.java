package com.quaderia.sdk.internal.gridpromo.overlay;

import android.view.ViewTreeObserver;

import com.quaderia.sdk.internal.utils.ViewUtils;

/**
 * On the next layout, removes itself and sets up the page change listener.
 */
final class InitialLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final GridPromotionPresenter presenter;

    InitialLayoutListener(GridPromotionPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Removes itself before setPageListener, so later layouts never attach the page listener
     * again.
     */
    public void onGlobalLayout() {
        // when layout occurs, do one time setup and then leave permanently
        ViewUtils.removeLayoutListener(presenter.views.container, this);
        presenter.setPageListener();
    }
}
