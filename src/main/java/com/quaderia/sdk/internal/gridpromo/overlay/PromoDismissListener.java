/*
 * Click handler that does nothing but call isActive on the presenter it was given.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import android.view.View;

final class PromoDismissListener implements View.OnClickListener {
    final GridPromotionPresenter presenter;

    PromoDismissListener ( final GridPromotionPresenter presenter ) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick ( final View v ) {
        this.presenter.isActive();
    }
}
