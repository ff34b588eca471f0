package com.quaderia.sdk.internal.analytics;

import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.InMemoryObjectQueue;
import com.squareup.tape.TaskQueue;

/**
 * Common base so BatchDrainTask and BatchQueueHolder can hold any queue. Both constructors only
 * forward to TaskQueue.
 */
public abstract class EventQueueBase extends TaskQueue {
    public EventQueueBase(FileObjectQueue file) {
        super(file);
    }

    public EventQueueBase(InMemoryObjectQueue memory) {
        super(memory);
    }
}
