package com.quaderia.sdk.internal.analytics.batch;

import com.quaderia.sdk.dependencies.c.a.k;
import com.quaderia.sdk.dependencies.c.b.b;
import com.quaderia.sdk.internal.analytics.BatchQueueHolder;
import com.quaderia.sdk.internal.messages.RequestEvents.QueueReady;
import com.quaderia.sdk.internal.messages.RequestEvents.RequestFailure;
import com.quaderia.sdk.internal.messages.RequestEvents.RequestFinished;
import com.quaderia.sdk.internal.utils.concurrent.TaskRunner;

import java.io.File;

public final class BatchUploader extends BatchQueueHolder {
    public BatchUploader(File file, b.a fileOptions) {
        super(file, fileOptions);
    }

    /**
     * No-op until the queue is ready. The drain runs on TaskRunner, not on the posting thread.
     */
    private void scheduleDrain() {
        if (queue != null) {
            TaskRunner.getInstance().execute(new BatchDrainTask(queue));
        }
    }

    /**
     * BatchQueue posts RequestFailure after every enqueue, so each new batch triggers a drain
     * attempt.
     */
    @k
    public final void onBatchEnqueued(RequestFailure event) {
        scheduleDrain();
    }

    @k
    public final void onBatchQueueInitialized(QueueReady event) {
        // Until this runs, scheduleDrain and the batcher see a null queue.
        queue = event.queue;
    }

    @k
    public final void onBatchUploaded(RequestFinished event) {
        StringBuilder sb = new StringBuilder("Batch uploded. Batch queue size is ");
        sb.append(queue.a());

        // Acts only while a() is positive: it submits a BatchRemovalTask and then another drain.
        if (queue.a() > 0) {
            if (queue != null) {
                TaskRunner.getInstance().execute(new BatchRemovalTask(queue));
            }

            scheduleDrain();
        }
    }
}
