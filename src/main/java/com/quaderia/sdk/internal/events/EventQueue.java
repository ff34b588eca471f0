/*
 * Accepts events for storage once the backing queue exists. The queue stays null until a
 * QueueReady message arrives on the Otto bus. Until then, enqueue drops events and returns false.
 * After that, each event is written on a TaskRunner thread through an EventTask, not on the
 * caller's thread.
 */
package com.quaderia.sdk.internal.events;

import com.squareup.otto.Subscribe;
import com.squareup.tape.FileObjectQueue.Converter;
import com.quaderia.sdk.internal.analytics.BatchQueueHolder;
import com.quaderia.sdk.internal.messages.RequestEvents;
import com.quaderia.sdk.internal.utils.tasks.TaskRunner;

import java.io.File;

public final class EventQueue extends BatchQueueHolder {
	
	public EventQueue(File directory, Converter config) {
		super(directory, config);
	}

	public final boolean enqueue(Event event) {
		if (queue == null) {
			return false;
		}
		// The write happens later on the runner, so a true return means the event was handed off,
		// not that it has been stored.
		EventTask object = new EventTask(queue, event);
		TaskRunner.getInstance().execute(object);
		return true;
	}
	
	@Subscribe
	public final void onEventTaskQueueInitialized(RequestEvents.QueueReady msg) {
		queue = msg.queue;	
	}
}
