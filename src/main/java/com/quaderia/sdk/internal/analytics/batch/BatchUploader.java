/*
 * Holds the batch queue once it has loaded and drives uploads through the event bus. Each enqueued
 * batch triggers a BatchDrainTask. Each finished upload removes the head through BatchRemovalTask
 * and then drains again, so the queue is worked from the front.
 */
package com.quaderia.sdk.internal.analytics.batch;

import com.squareup.otto.Subscribe;
import com.squareup.tape.FileObjectQueue;
import com.quaderia.sdk.internal.analytics.BatchQueueHolder;
import com.quaderia.sdk.internal.messages.RequestEvents.QueueLoaded;
import com.quaderia.sdk.internal.messages.RequestEvents.RequestFailure;
import com.quaderia.sdk.internal.messages.RequestEvents.RequestFinished;
import com.quaderia.sdk.internal.utils.tasks.TaskRunner;

import java.io.File;

public final class BatchUploader extends BatchQueueHolder {
    public BatchUploader(File file, FileObjectQueue.Converter fileOptions) {
        super(file, fileOptions);
    }

    private void scheduleDrain() {
        // Does nothing until QueueLoaded has set queue.
        if (queue != null) {
            TaskRunner.getInstance().execute(new BatchDrainTask(queue));
        }
    }

    @Subscribe
    public final void onBatchEnqueued(RequestFailure event) {
        scheduleDrain();
    }

    @Subscribe
    public final void onBatchQueueInitialized(QueueLoaded event) {
        // Replaces the queue on every QueueLoaded; both file-backed and in-memory queues arrive
        // this way.
        queue = event.queue;
    }

    @Subscribe
    public final void onBatchUploaded(RequestFinished event) {
        StringBuilder sb = new StringBuilder("Batch uploded. Batch queue size is ");
        sb.append(queue.size());

        // Acts only while size() is positive: it submits a BatchRemovalTask and then another drain.
        if (queue.size() > 0) {
            if (queue != null) {
                TaskRunner.getInstance().execute(new BatchRemovalTask(queue));
            }

            scheduleDrain();
        }
    }
}
