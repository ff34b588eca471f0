/*
 * Wraps one onSDKInitialized call in a Runnable, so the call can be handed to a thread or queue
 * and run later; each task serves exactly one listener.
 */
package com.quaderia.sdk.internal;

import com.quaderia.sdk.XplodeListener;

/**
 * Tells one listener that the SDK is initialized; the owner is kept but not read.
 */
final class SdkInitializedTask implements Runnable {
    final XplodeListener listener;
    final PromotionListenerDispatcher owner;

    SdkInitializedTask(PromotionListenerDispatcher owner, XplodeListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.onSDKInitialized();
    }
}
