/*
 * Runnable that reports a failed presentation to one listener, passing only the event's reference;
 * the dispatcher posts it for both PromotionReference and PromotionTracker failures.
 */
package com.quaderia.sdk.internal;

import com.quaderia.sdk.XplodeListener;
import com.quaderia.sdk.internal.messages.PromotionEvents;

final class PromotionPresentFailedTask implements Runnable {
    final XplodeListener listener;
    final PromotionEvents.PromotionReference event;
    final PromotionListenerDispatcher owner;

    PromotionPresentFailedTask(PromotionListenerDispatcher owner, XplodeListener listener, PromotionEvents.PromotionReference event) {
        this.owner = owner;
        this.listener = listener;
        this.event = event;
    }

    @Override
    public final void run() {
        this.listener.onPromotionPresentFailed(this.event.reference);
    }
}
