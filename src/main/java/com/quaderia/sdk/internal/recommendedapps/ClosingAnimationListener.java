package com.quaderia.sdk.internal.recommendedapps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.quaderia.sdk.dependencies.b.a.a;
import com.quaderia.sdk.dependencies.b.a.b;

/**
 * Hides the container, then finishes the activity 100 ms later on the main looper.
 */
final class ClosingAnimationListener extends b {
    final RecommendedAppsScreen owner;

    ClosingAnimationListener(final RecommendedAppsScreen owner) {
        this.owner = owner;
    }

    @Override
    public void b(final a animation) {
        owner.views.container.setVisibility(View.INVISIBLE);
        new Handler(Looper.getMainLooper()).postDelayed(new FinishRunnable(this), 100);
    }
}
