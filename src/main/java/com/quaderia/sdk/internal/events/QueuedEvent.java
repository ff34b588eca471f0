/*
 * Tape task around one Event; running it only calls the listener's onEventAdded, leaving all
 * handling of the event to that listener.
 */
package com.quaderia.sdk.internal.events;

import com.squareup.tape.Task;

/**
 * The element EventTask adds to the event queue; executing it hands the event to the listener.
 */
public final class QueuedEvent implements Task<EventTask.Listener> {

	public Event event;

	public QueuedEvent(Event event) {
		this.event = event;
	}

	@Override
	public final void execute(EventTask.Listener listener) {
		listener.onEventAdded(event);
	}
}
