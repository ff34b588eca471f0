/*
 * Does the actual write of one event into the task queue, and runs on a TaskRunner thread. It
 * stamps the event with the current session's id, wraps it in a QueuedEvent and adds it. Session
 * start and end events also switch the event bus's keepAlive flag on and off around that add.
 */
package com.quaderia.sdk.internal.events;

import com.squareup.tape.TaskQueue;
import com.quaderia.sdk.internal.SdkManager;

public final class EventTask implements Runnable {
	
	/**
	 * Receives each event read back from the queue.
	 */
	public interface Listener {
		void onEventAdded(Event event);
	}
	
	private TaskQueue queue;
	private Event event;
	
	public EventTask(TaskQueue queue, Event event) {
		this.queue = queue;
		this.event = event;
	}
	
	@Override
	public final void run() {
		// Names are compared ignoring case, and a null name throws NullPointerException. keepAlive
		// is set before the add, so the start event is queued while the bus is already kept alive.
		if(event.name.equalsIgnoreCase("__/session/start")) {
			SdkManager.getInstance();
			SdkManager.getEventBus().keepAlive = true;
		}
		SdkManager.getInstance();
		// The session id in force when the task runs is used, which can differ from the one in
		// force when the event was enqueued.
		String sessionId = SdkManager.getEventBus().getSession().sessionId;
		this.event.sessionId = sessionId;
		QueuedEvent request = new QueuedEvent(event);
		queue.add(request);
		// keepAlive is cleared only after the add, so the end event itself is still queued while
		// the bus is kept alive.
		if(event.name.equalsIgnoreCase("__/session/end")) {
			SdkManager.getInstance();
			SdkManager.getEventBus().keepAlive = false;
		}
	}
}
