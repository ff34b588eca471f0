/*
 * Tape queue task pairing one payload with its upload step: execute does no network work itself
 * but enqueues a PackageSubmitTask for the payload on the shared NetworkQueue.
 */
package com.quaderia.sdk.internal.analytics.batch;

import com.quaderia.sdk.internal.network.NetworkQueue;
import com.quaderia.sdk.internal.network.tasks.PackageSubmitTask;
import com.squareup.tape.Task;

/**
 * The element of the batch queue: one payload waiting for upload. Executing it submits the payload.
 */
public final class Batch implements Task<Object> {
    public BatchPayload payload;

    public Batch(BatchPayload payload) {
        this.payload = payload;
    }

    @Override
    public final void execute(Object callback) {
        NetworkQueue.getInstance().enqueue(new PackageSubmitTask(payload));
    }
}
