/*
 * isActive attaches this to the pager's slide when the screen is bottom aligned. When the slide
 * ends it hides the container and schedules a FinishRunnable on the main looper after 100 ms.
 */
package com.quaderia.sdk.internal.recommendedapps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

final class ClosingAnimationListener extends AnimatorListenerAdapter {
    final RecommendedAppsScreen owner;

    ClosingAnimationListener(final RecommendedAppsScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        owner.views.container.setVisibility(View.INVISIBLE);
        new Handler(Looper.getMainLooper()).postDelayed(new FinishRunnable(this), 100);
    }
}
