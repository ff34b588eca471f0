/*
 * Finishes the interstitial activity when the slide-out started by InterstitialPresenter.isActive
 * ends, so the container has left the screen before the activity closes.
 */
package com.quaderia.sdk.internal.interstitial.ui;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

final class FinishListener extends AnimatorListenerAdapter {
    final InterstitialPresenter presenter;

    FinishListener(InterstitialPresenter interstitialPresenter) {
        this.presenter = interstitialPresenter;
    }

    @Override 
    public final void onAnimationEnd(Animator animator) {
        this.presenter.activity.finish();
    }
}
