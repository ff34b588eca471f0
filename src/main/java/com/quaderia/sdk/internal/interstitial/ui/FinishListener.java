package com.quaderia.sdk.internal.interstitial.ui;

/**
 * Ends the activity from the exit animation listener set in isActive.
 */
final class FinishListener extends com.quaderia.sdk.dependencies.b.a.b {
    final InterstitialPresenter presenter;

    FinishListener(InterstitialPresenter interstitialPresenter) {
        this.presenter = interstitialPresenter;
    }

    @Override 
    public final void b(com.quaderia.sdk.dependencies.b.a.a animator) {
        this.presenter.activity.finish();
    }
}
