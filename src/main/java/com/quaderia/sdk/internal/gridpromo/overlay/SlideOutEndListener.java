/*
 * End listener for a top slide-out from the presenter's isActive. It clears the content
 * container's layer, then finishes the activity through FinishActivityTask.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/** Finishes the activity after the content has slid off the top */
final class SlideOutEndListener extends AnimatorListenerAdapter {
    final GridPromotionPresenter presenter;
    SlideOutEndListener(GridPromotionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        presenter.views.contentContainer.setLayerType(View.LAYER_TYPE_NONE, null);
        // FinishActivityTask is posted 100 ms later on the main-looper handler. It finishes the
        // activity and overrides the pending transition with 0, 0.
        presenter.handler.postDelayed(new FinishActivityTask(this), 100);
    }
}
