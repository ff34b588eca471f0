package com.quaderia.sdk.internal.analytics.batch;

import com.quaderia.sdk.dependencies.c.b.b;
import com.quaderia.sdk.dependencies.c.b.c;
import com.quaderia.sdk.dependencies.c.b.h;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.analytics.EventQueueBase;
import com.quaderia.sdk.internal.messages.RequestEvents.RequestFailure;

/**
 * Each enqueue posts a RequestFailure carrying the payload, which BatchUploader answers with a
 * drain.
 */
public final class BatchQueue extends EventQueueBase {
    public BatchQueue(b file) {
        super(file);
    }

    public BatchQueue(c memory) {
        super(memory);
    }

    private void enqueueBatch(Batch element) {
        super.a(element);
        // Posted after super.a(element), so the drain it triggers runs after the insertion.
        EventBusHolder.getBus().b(new RequestFailure(element.payload, a()));
    }

    /**
     * Both overloads cast to Batch. Any other element type throws ClassCastException.
     */
    @Override
    public final void a(h element) {
        enqueueBatch((Batch) element);
    }

    @Override
    public final void a(Object element) {
        enqueueBatch((Batch) element);
    }
}
