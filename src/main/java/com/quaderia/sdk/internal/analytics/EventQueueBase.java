package com.quaderia.sdk.internal.analytics;

import com.quaderia.sdk.dependencies.c.b.b;
import com.quaderia.sdk.dependencies.c.b.c;
import com.quaderia.sdk.dependencies.c.b.j;

/**
 * Common base so BatchDrainTask and BatchQueueHolder can hold any queue. Both constructors only
 * forward to j.
 */
public abstract class EventQueueBase extends j {
    public EventQueueBase(b file) {
        super(file);
    }

    public EventQueueBase(c memory) {
        super(memory);
    }
}
