/*
 * Opens the queue that holds events in a background run and then announces it. It tries a Tape
 * file named "event_queue" in the given directory, using the given converter. If opening the file
 * throws IOException, it uses an in-memory queue, whose contents last only as long as the process.
 * Either way, it posts QueueReady on the bus, and EventQueue's subscriber stores that queue and
 * starts accepting events.
 */
package com.quaderia.sdk.internal.events;

import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.FileObjectQueue.Converter;
import com.squareup.tape.InMemoryObjectQueue;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.messages.RequestEvents;

import java.io.File;
import java.io.IOException;

public final class EventQueueInitializer implements Runnable {

	private File directory;
	private Converter config;

	public EventQueueInitializer(File directory, Converter config) {
		this.directory = directory;
		this.config = config;
	}

	private EventQueueAdapter openQueue() {
		FileObjectQueue queueFile;
		boolean initialized;

		File queueFileName = new File(directory, "event_queue");
		try {
			// This throws IOException when the file cannot be created or read. That exception is
			// the only trigger for the fallback below.
			queueFile = new FileObjectQueue(queueFileName, config);
			initialized = true;
		} catch (IOException e) {
			initialized = false;
			queueFile = null;
		}
		
		// Falls back to an in-memory queue when the file cannot be opened
		EventQueueAdapter queue;
		if (!initialized) {
			InMemoryObjectQueue inMemoryData = new InMemoryObjectQueue();
			queue = new EventQueueAdapter(inMemoryData);		
		} else {
			queue = new EventQueueAdapter(queueFile);
		}

		return queue;
	}

	@Override
	public final void run() {
		EventQueueAdapter queue = openQueue();
		// The message is posted only after the queue is fully built, so subscribers never get a
		// half-opened queue.
		EventBusHolder.getBus().post(new RequestEvents.QueueReady(queue));
	}
}
