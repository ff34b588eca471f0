/*
 * Fans SDK and promotion events out to listeners held by weak reference, dropping any cleared
 * reference when iteration reaches it. The constructor registers the dispatcher on the shared bus.
 * Each subscribed handler locks the list and posts one task per live listener to the TaskRunner,
 * then returns without waiting. presentPromotion is the synchronous path: it posts a present task
 * per listener and blocks on a latch until that task has stored the listener's answer in
 * lastPresentResult.
 */
package com.quaderia.sdk.internal;

import com.quaderia.sdk.XplodeListener;
import com.quaderia.sdk.internal.messages.PromotionEvents;
import com.quaderia.sdk.internal.messages.SdkEvents;
import com.quaderia.sdk.internal.utils.tasks.TaskRunner;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PromotionListenerDispatcher {
    /**
     * Every method here locks this list before iterating it, so code that adds entries must lock
     * it too, or iteration can hit a concurrent modification.
     */
    final List<WeakReference<XplodeListener>> listeners = new ArrayList<>();
    private AtomicBoolean allSucceeded = new AtomicBoolean(true);
    /**
     * Written by PromotionPresentTask on the task thread and read here once the latch opens, which
     * orders the write before the read.
     */
    AtomicBoolean lastPresentResult = new AtomicBoolean(true);

    public PromotionListenerDispatcher() {
        EventBusHolder.getBus().register(this);
    }

    // Asks each live listener in turn and waits for its answer; false if any of them declined.
    public final boolean presentPromotion(final String placement) {
        synchronized (listeners) {
            // Both flags are reset on each call so an earlier decline does not carry over; with no
            // live listeners the method returns true.
            allSucceeded.set(true);
            lastPresentResult.set(true);
            Iterator<WeakReference<XplodeListener>> iter = listeners.iterator();
            while (iter.hasNext()) {
                final XplodeListener listener = iter.next().get();
                if (listener == null) {
                    iter.remove();
                } else {
                    // A fresh latch per listener makes the calls strictly sequential: the next
                    // listener is not asked until this one has answered.
                    CountDownLatch presentLatch = new CountDownLatch(1);
                    TaskRunner.getInstance().post(new PromotionPresentTask(this, listener, placement, presentLatch));
                    try {
                        presentLatch.await();
                    } catch (InterruptedException e) {
                        // An interrupted wait is treated as acceptance, so that listener does not
                        // count as declining.
                        lastPresentResult.set(true);
                    }
                    // Example: listeners answering true, false, true leave allSucceeded false, so
                    // the method returns false.
                    if (!lastPresentResult.get()) {
                        allSucceeded.set(false);
                    }
                }
            }
        }

        return allSucceeded.get();
    }

    @Subscribe
    public final void onPromotionClosed(final PromotionEvents.PromotionRequested event) {
        synchronized (listeners) {
            Iterator<WeakReference<XplodeListener>> iter = listeners.iterator();
            while (iter.hasNext()) {
                XplodeListener listener = iter.next().get();
                if (listener == null) {
                    iter.remove();
                } else {
                    TaskRunner.getInstance().post(new PromotionClosedTask(this, listener, event));
                }
            }
        }
    }

    @Subscribe
    public final void onPromotionLoadCancelled(final PromotionEvents.PromotionSelection event) {
        synchronized (listeners) {
            Iterator<WeakReference<XplodeListener>> iter = listeners.iterator();
            while (iter.hasNext()) {
                XplodeListener listener = iter.next().get();
                if (listener == null) {
                    iter.remove();
                } else {
                    TaskRunner.getInstance().post(new PromotionPresentCancelledTask(this, listener, event));
                }
            }
        }
    }

    @Subscribe
    public final void onPromotionLoadFailed(final PromotionEvents.PromotionReference event) {
        synchronized (listeners) {
            Iterator<WeakReference<XplodeListener>> iter = listeners.iterator();
            while (iter.hasNext()) {
                XplodeListener listener = iter.next().get();
                if (listener == null) {
                    iter.remove();
                } else {
                    TaskRunner.getInstance().post(new PromotionPresentFailedTask(this, listener, event));
                }
            }
        }
    }

    @Subscribe
    public final void onPromotionLoadFailed(final PromotionEvents.PromotionTracker event) {
        // A load that fails is told to the listeners as one the backend has nothing for.
        onPromotionLoadFailed(new PromotionEvents.PromotionReference(null, event.promotionId, event.reference));
    }

    @Subscribe
    public final void onSDKInitializationFailed(SdkEvents.SdkInitializationFailedEvent event) {
        synchronized (listeners) {
            Iterator<WeakReference<XplodeListener>> iter = listeners.iterator();
            while (iter.hasNext()) {
                XplodeListener listener = iter.next().get();
                if (listener == null) {
                    iter.remove();
                } else {
                    TaskRunner.getInstance().post(new SdkInitializationFailedTask(this, listener));
                }
            }
        }
    }

    @Subscribe
    public final void onSDKInitialized(SdkEvents.SdkInitializedEvent event) {
        synchronized (listeners) {
            Iterator<WeakReference<XplodeListener>> iter = listeners.iterator();
            while (iter.hasNext()) {
                XplodeListener listener = iter.next().get();
                if (listener == null) {
                    iter.remove();
                } else {
                    TaskRunner.getInstance().post(new SdkInitializedTask(this, listener));
                }
            }
        }
    }
}
