/*
 * Runnable that removes the head of an EventQueueBase when run, so it must run while the uploaded
 * batch is still at the head.
 */
package com.quaderia.sdk.internal.analytics.batch;

import com.quaderia.sdk.internal.analytics.EventQueueBase;

/**
 * Removes the head batch, the one BatchDrainTask uploaded, after the upload succeeded.
 */
final class BatchRemovalTask implements Runnable {
    private EventQueueBase queue;

    BatchRemovalTask(EventQueueBase queue) {
        this.queue = queue;
    }

    @Override
    public final void run() {
        queue.remove();
    }
}
