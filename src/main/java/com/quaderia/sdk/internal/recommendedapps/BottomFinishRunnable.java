/*
 * Finishes the activity of the screen it reaches through the scheduling listener; the zero
 * transition ids stop the default exit animation from playing.
 */
package com.quaderia.sdk.internal.recommendedapps;

final class BottomFinishRunnable implements Runnable {
    final BottomClosingAnimationListener owner;

    BottomFinishRunnable(final BottomClosingAnimationListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.activity.finish();
        owner.owner.activity.overridePendingTransition(0, 0);
    }
}
