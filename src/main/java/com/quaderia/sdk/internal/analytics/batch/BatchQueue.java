/*
 * Task queue of Batch objects, backed by a file or by memory. Each add stores the batch, then
 * posts RequestFailure with its payload and the new size, which BatchUploader uses to schedule a
 * drain.
 */
package com.quaderia.sdk.internal.analytics.batch;

import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.InMemoryObjectQueue;
import com.squareup.tape.Task;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.analytics.EventQueueBase;
import com.quaderia.sdk.internal.messages.RequestEvents.RequestFailure;

public final class BatchQueue extends EventQueueBase {
    public BatchQueue(FileObjectQueue file) {
        super(file);
    }

    public BatchQueue(InMemoryObjectQueue memory) {
        super(memory);
    }

    private void enqueueBatch(Batch element) {
        super.add(element);
        // Posted after super.add(element), so the drain it triggers runs after the insertion.
        EventBusHolder.getBus().post(new RequestFailure(element.payload, size()));
    }

    @Override
    public final void add(Task element) {
        // Any element that is not a Batch throws ClassCastException before it is stored.
        enqueueBatch((Batch) element);
    }

    @Override
    public final void add(Object element) {
        enqueueBatch((Batch) element);
    }
}
