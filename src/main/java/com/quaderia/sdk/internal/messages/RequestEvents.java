/*
 * Groups the bus messages for the event queue and for batch upload requests. EventQueueInitializer
 * posts QueueReady, and EventQueue picks it up to start accepting events. The failure and finished
 * messages hold their BatchPayload in a private field. Shutdown carries no data; its class alone
 * is the signal.
 */
package com.quaderia.sdk.internal.messages;

import com.quaderia.sdk.internal.analytics.EventQueueBase;
import com.quaderia.sdk.internal.analytics.batch.BatchPayload;

public final class RequestEvents {
	
	public static final class QueueLoaded {

		/**
		 * Holds the same base type as QueueReady, so a file-backed or an in-memory adapter can be
		 * carried here.
		 */
		public EventQueueBase queue;

		public QueueLoaded(EventQueueBase queue) {
			super();
			this.queue = queue;
		}
	}

	/**
	 * Posted once the event queue has been opened and is ready for use.
	 * 
	 */
	public static final class QueueReady {

		public EventQueueBase queue;

		public QueueReady(EventQueueBase queue) {
			super();
			this.queue = queue;
		}
	}
	
	public static final class RequestFailure {

		private BatchPayload request;
		private int failureCode;

		public RequestFailure(BatchPayload request, int failureCode) {
			super();
			this.request = request;
			this.failureCode = failureCode;
		}
	}
	
	public static final class Shutdown {
	}
	
	public static final class RequestFinished {
		private BatchPayload request;

		public RequestFinished(BatchPayload request) {
			this.request = request;
		}
	}
}
