package com.quaderia.sdk.internal.events;

import com.quaderia.sdk.dependencies.c.b.b;
import com.quaderia.sdk.dependencies.c.b.c;
import com.quaderia.sdk.internal.analytics.EventQueueBase;

/**
 * Wraps either a file-backed queue or an in-memory one behind EventQueueBase.
 */
public final class EventQueueAdapter extends EventQueueBase {

	public EventQueueAdapter(b queueFile) {
		super(queueFile);
	}
	
	public EventQueueAdapter(c inMemoryData) {
		super(inMemoryData);
	}
}
