package com.quaderia.sdk.internal.analytics.batch;

import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.InMemoryObjectQueue;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.messages.RequestEvents.QueueLoaded;

import java.io.File;
import java.io.IOException;

/**
 * Runs on TaskRunner. Its QueueLoaded post is what sets BatchUploader.queue.
 */
public final class BatchQueueInitializer implements Runnable {
    private File file;
    private FileObjectQueue.Converter fileOptions;

    public BatchQueueInitializer(File file, FileObjectQueue.Converter fileOptions) {
        this.file = file;
        this.fileOptions = fileOptions;
    }

    // Falls back to an in-memory queue when the queue file can't be opened.
    private BatchQueue createQueue() {
        // Keep this name stable, or batches written under the old name are never read.
        File realFile = new File(file, "batch_queue");
        FileObjectQueue fileQueue = null;
        boolean shouldReToss = false;

        try {
            FileObjectQueue queueFile = new FileObjectQueue(realFile, fileOptions);
            // Set only after the FileObjectQueue constructor returns without an IOException.
            shouldReToss = true;
            fileQueue = queueFile;
        } catch (IOException e) {

        }

        BatchQueue queue;

        if (!shouldReToss) {
            InMemoryObjectQueue memory = new InMemoryObjectQueue();
            queue = new BatchQueue(memory);
        } else {
            queue = new BatchQueue(fileQueue);
        }

        return queue;
    }

    @Override
    public final void run() {
        BatchQueue queue = createQueue();

        // QueueLoaded is posted in both the file-backed and fallback cases.
        EventBusHolder.getBus().post(new QueueLoaded(queue));
    }
}
