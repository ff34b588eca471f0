package com.quaderia.sdk.internal.analytics.batch;

import com.quaderia.sdk.dependencies.c.b.b;
import com.quaderia.sdk.dependencies.c.b.c;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.messages.RequestEvents.QueueReady;

import java.io.File;
import java.io.IOException;

/**
 * Runs on TaskRunner. Its QueueReady post is what sets BatchUploader.queue.
 */
public final class BatchQueueInitializer implements Runnable {
    private File file;
    private b.a fileOptions;

    public BatchQueueInitializer(File file, b.a fileOptions) {
        this.file = file;
        this.fileOptions = fileOptions;
    }

    // Falls back to an in-memory queue when the queue file can't be opened.
    private BatchQueue createQueue() {
        // Keep this name stable, or batches written under the old name are never read.
        File realFile = new File(file, "batch_queue");
        b fileQueue = null;
        boolean shouldReToss = false;

        try {
            b queueFile = new b(realFile, fileOptions);
            // Set only after the b constructor returns without an IOException.
            shouldReToss = true;
            fileQueue = queueFile;
        } catch (IOException e) {

        }

        BatchQueue queue;

        if (!shouldReToss) {
            c memory = new c();
            queue = new BatchQueue(memory);
        } else {
            queue = new BatchQueue(fileQueue);
        }

        return queue;
    }

    @Override
    public final void run() {
        BatchQueue queue = createQueue();

        // QueueReady is posted in both the file-backed and fallback cases.
        EventBusHolder.getBus().b(new QueueReady(queue));
    }
}
