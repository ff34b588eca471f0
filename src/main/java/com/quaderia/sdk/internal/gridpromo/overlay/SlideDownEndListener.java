/*
 * End listener for a bottom slide-out from the presenter's isActive. It clears the container's
 * hardware layer, then finishes the activity a moment later through ExitTask.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/** Finishes the activity after the container has slid down */
final class SlideDownEndListener extends AnimatorListenerAdapter {
    final GridPromotionPresenter presenter;
    SlideDownEndListener(GridPromotionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        presenter.views.container.setLayerType(View.LAYER_TYPE_NONE, null);
        // The delay is 100 ms on the presenter's handler. That handler is created in
        // onCreateDelayed, so the slide-out must not start before that has run.
        presenter.handler.postDelayed(new ExitTask(this), 100);
    }
}
