/*
 * Lets a file-backed Tape queue and an in-memory one be passed around as the same EventQueueBase
 * type.
 */
package com.quaderia.sdk.internal.events;

import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.InMemoryObjectQueue;
import com.quaderia.sdk.internal.analytics.EventQueueBase;

public final class EventQueueAdapter extends EventQueueBase {

	public EventQueueAdapter(FileObjectQueue queueFile) {
		super(queueFile);
	}
	
	public EventQueueAdapter(InMemoryObjectQueue inMemoryData) {
		super(inMemoryData);
	}
}
