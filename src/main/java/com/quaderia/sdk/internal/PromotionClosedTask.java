/*
 * Runnable that the dispatcher posts once per live listener to report a closed promotion, passing
 * along the promotion id carried by the original request event.
 */
package com.quaderia.sdk.internal;

import com.quaderia.sdk.XplodeListener;
import com.quaderia.sdk.internal.messages.PromotionEvents;

final class PromotionClosedTask implements Runnable {
    final XplodeListener listener;
    final PromotionEvents.PromotionRequested event;
    final PromotionListenerDispatcher owner;

    PromotionClosedTask(PromotionListenerDispatcher owner, XplodeListener listener, PromotionEvents.PromotionRequested event) {
        this.owner = owner;
        this.listener = listener;
        this.event = event;
    }

    @Override
    public final void run() {
        this.listener.onPromotionClosed(this.event.promotionId);
    }
}
