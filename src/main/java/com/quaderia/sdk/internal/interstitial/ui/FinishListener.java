package com.quaderia.sdk.internal.interstitial.ui;

/**
 * Ends the activity from the exit animation listener set in isActive.
 */
final class FinishListener extends com.nineoldandroids.animation.AnimatorListenerAdapter {
    final InterstitialPresenter presenter;

    FinishListener(InterstitialPresenter interstitialPresenter) {
        this.presenter = interstitialPresenter;
    }

    @Override 
    public final void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
        this.presenter.activity.finish();
    }
}
