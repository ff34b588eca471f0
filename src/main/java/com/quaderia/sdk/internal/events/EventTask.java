package com.quaderia.sdk.internal.events;

import com.quaderia.sdk.dependencies.c.b.j;
import com.quaderia.sdk.internal.SdkManager;

public final class EventTask implements Runnable {
	
	private j queue;
	private Event event;
	
	public EventTask(j queue, Event event) {
		this.queue = queue;
		this.event = event;
	}
	
	@Override
	public final void run() {
		// The flag is set before the start event is queued and cleared only after the end event is
		// queued, so both events carry the session ID.
		if(event.name.equalsIgnoreCase("__/session/start")) {
			SdkManager.getInstance();
			SdkManager.getEventBus().sessionActive = true;
		}
		SdkManager.getInstance();
		String sessionId = SdkManager.getEventBus().getSession().id;
		this.event.sessionId = sessionId;
		QueuedEvent request = new QueuedEvent(event);
		queue.a(request);
		if(event.name.equalsIgnoreCase("__/session/end")) {
			SdkManager.getInstance();
			SdkManager.getEventBus().sessionActive = false;
		}
	}
}
