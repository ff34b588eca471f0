package com.quaderia.sdk.internal.analytics.batch;

import com.quaderia.sdk.internal.analytics.EventQueueBase;
import com.quaderia.sdk.internal.network.NetworkQueue;
import com.quaderia.sdk.internal.network.tasks.PackageSubmitTask;

/**
 * Each run handles at most one element from peek() and hands its payload to NetworkQueue. Further
 * runs come from BatchUploader events.
 */
public final class BatchDrainTask implements Runnable {
    private EventQueueBase queue;

    public BatchDrainTask(EventQueueBase queue) {
        this.queue = queue;
    }

    @Override
    public final void run() {
        try {
            Batch element = (Batch) queue.peek();

            if (element != null) {
                PackageSubmitTask submitTask = new PackageSubmitTask(element.payload);
                NetworkQueue.getInstance().enqueue(submitTask);
            }
        } catch (Exception e) {
            EventQueueBase eventQueueBase = queue;

            // Only the batch that failed is dropped; the others stay for later drains.
            if (eventQueueBase.size() > 0) {
                eventQueueBase.remove();
            }
        }
    }
}
