/*
 * Four immutable message classes: two carry the internal Session, not the analytics one, and two
 * carry nothing, so their class alone is the message.
 */
package com.quaderia.sdk.internal.messages;

import com.quaderia.sdk.internal.Session;

/**
 * Outcome of initialization and of the first session load.
 */
public final class SdkEvents {

	public static final class SdkInitializationFailedEvent {
	}

	public static final class SdkInitializedEvent {

		public final Session session;

		public SdkInitializedEvent(Session session) {
			this.session = session;
		}
	}

	public static final class SessionReadyEvent {

		public final Session session;

		public SessionReadyEvent(Session session) {
			this.session = session;
		}
	}

	public static final class SessionUnavailableEvent {
	}
}
