/*
 * Sends taps on the close icon to presenter.isActive, which starts dismissal only when closing is
 * enabled and no dismissal is already under way.
 */
package com.quaderia.sdk.internal.interstitial.ui;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final InterstitialPresenter presenter;

    CloseClickListener(InterstitialPresenter interstitialPresenter) {
        this.presenter = interstitialPresenter;
    }

    @Override 
    public final void onClick(View view) {
        this.presenter.isActive();
    }
}
