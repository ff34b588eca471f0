/*
 * Runnable that asks one listener whether to present a promotion at a placement and hands the
 * answer back to the blocked dispatcher.
 */
package com.quaderia.sdk.internal;

import com.quaderia.sdk.XplodeListener;

import java.util.concurrent.CountDownLatch;

final class PromotionPresentTask implements Runnable {
    final XplodeListener listener;
    final String placement;
    final CountDownLatch presentLatch;
    final PromotionListenerDispatcher owner;

    PromotionPresentTask(PromotionListenerDispatcher owner, XplodeListener listener, String placement, CountDownLatch presentLatch) {
        this.owner = owner;
        this.listener = listener;
        this.placement = placement;
        this.presentLatch = presentLatch;
    }

    @Override
    public final void run() {
        owner.lastPresentResult.set(this.listener.onPromotionPresent(this.placement));
        // Counted down only after the answer is stored, because the dispatcher reads
        // lastPresentResult as soon as await returns.
        this.presentLatch.countDown();
    }
}
