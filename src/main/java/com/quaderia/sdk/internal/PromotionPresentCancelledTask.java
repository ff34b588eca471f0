/*
 * Runnable that tells one listener a presentation was cancelled, passing the selection event's
 * selectedId; the dispatcher creates one per live listener and hands it to TaskRunner.
 */
package com.quaderia.sdk.internal;

import com.quaderia.sdk.XplodeListener;
import com.quaderia.sdk.internal.messages.PromotionEvents;

final class PromotionPresentCancelledTask implements Runnable {
    final XplodeListener listener;
    final PromotionEvents.PromotionSelection event;
    final PromotionListenerDispatcher owner;

    PromotionPresentCancelledTask(PromotionListenerDispatcher owner, XplodeListener listener, PromotionEvents.PromotionSelection event) {
        this.owner = owner;
        this.listener = listener;
        this.event = event;
    }

    @Override
    public final void run() {
        this.listener.onPromotionPresentCancelled(this.event.selectedId);
    }
}
