/*
 * Two immutable result messages about one NetworkRequest: RequestFailed adds the integer failure
 * code and RequestSucceeded carries the request alone, so receivers tell outcomes apart by class.
 */
package com.quaderia.sdk.internal.messages;

import com.quaderia.sdk.internal.network.NetworkRequest;

/**
 * Outcome of one network request run, posted by the request itself.
 */
public final class NetworkEvents {

	public static final class RequestFailed {

		public final NetworkRequest request;
		public final int failureCode;

		public RequestFailed(NetworkRequest request, int failureCode) {
			this.request = request;
			this.failureCode = failureCode;
		}
	}

	public static final class RequestSucceeded {

		public final NetworkRequest request;

		public RequestSucceeded(NetworkRequest request) {
			this.request = request;
		}
	}
}
