/*
 * Runnable that calls execute on one request on whatever thread runs it, keeping the queue it came
 * from and an execution timestamp alongside.
 */
package com.quaderia.sdk.internal.network;

/**
 * Runs one request taken from the queue. The request posts its own outcome.
 */
final class RequestRunner implements Runnable {

	final NetworkQueue queue;
	final NetworkRequest request;
	final long executionTimestamp;

	RequestRunner(NetworkQueue queue, NetworkRequest request, long executionTimestamp) {
		this.queue = queue;
		this.request = request;
		this.executionTimestamp = executionTimestamp;
	}

	@Override
	public final void run() {
		request.execute();
	}
}
