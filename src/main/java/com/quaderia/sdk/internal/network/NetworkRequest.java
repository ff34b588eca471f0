/*
 * Base class for the work that NetworkQueue schedules. The queue replaces the placeholder id -2
 * with its own counter and holds the request until every id in getDependencies has succeeded. A
 * worker then calls execute, which runs the subclass's perform. execute posts RequestSucceeded or
 * RequestFailed on the bus; NetworkQueue subscribes to both to update its succeeded and failed
 * sets and to release or fail dependent requests. It also opens a ConditionVariable, so any thread
 * blocked in awaitResult gets the result, which is null when the request failed.
 */
package com.quaderia.sdk.internal.network;

import android.os.ConditionVariable;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.messages.NetworkEvents;

import java.util.HashSet;
import java.util.Set;

public abstract class NetworkRequest {
	/**
	 * One set is shared by every request that has null dependencies, so adding to it would give
	 * all of those requests the added dependency.
	 */
	protected static final HashSet emptyDependencies = new HashSet();

	protected long id;

	protected Set dependencies;

	public long createdAt;

	/**
	 * It starts closed, so awaitResult blocks until an execute call has finished.
	 */
	protected ConditionVariable completion = new ConditionVariable(false);

	protected Object result;

	protected boolean cancelled;

	private String description;

	public NetworkRequest(long id, Set dependencies) {
		this.id = id;
		this.dependencies = dependencies;
		this.createdAt = System.currentTimeMillis();
		description = "Request { ID: " + id + ", type: " + getClass().getSimpleName() + " }";
	}

	/**
	 * Requests with lower values are taken from the queue first.
	 */
	public abstract int getPriority();

	public final Object execute() {
		// -2 marks a request that has not been given an ID by the queue
		if (id == -2L) {
			throw new RuntimeException("You cannot execute tasks outside of the network queue.");
		}

		// Closing the condition and resetting result again means a repeated execute makes waiters
		// block again, and a failed run returns null rather than a stale result.
		completion.close();
		result = null;

		try {
			// Success is posted only after perform returns. On a RequestException, result stays
			// null and the exception's code travels in RequestFailed.
			result = perform();
			notifySuccess();
		} catch (RequestException e) {
			fail(e.failureCode);
		} finally {
			// This runs on any exception, including unchecked ones that propagate, so threads in
			// awaitResult are always woken.
			completion.open();
		}

		return result;
	}

	/**
	 * Performs this request.
	 * 
	 * @return The result of this request.
	 * @throws com.quaderia.sdk.internal.network.RequestException
	 *             If the request could not be completed.
	 */
	public abstract Object perform() throws RequestException;

	public final void fail(int failureCode) {
		EventBusHolder.getBus().post(new NetworkEvents.RequestFailed(this, failureCode));
	}

	public final void cancel() {
		// This only sets a flag; perform code sees it through isCancelled. NetworkQueue calls this
		// for a request that is already in flight.
		cancelled = true;
	}

	public final long getId() {
		return id;
	}

	public final void setId(long id) {
		this.id = id;
		// The description is rebuilt so toString shows the assigned id. A request created with -2
		// and given id 5 reads "Request { ID: 5, type: ... }".
		description = "Request { ID: " + id + ", type: " + getClass().getSimpleName() + " }";
	}

	public final Object awaitResult() {
		completion.block();
		return result;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	public final void notifySuccess() {
		EventBusHolder.getBus().post(new NetworkEvents.RequestSucceeded(this));
	}

	public final Set getDependencies() {
		// Never returns null, so NetworkQueue can loop over the dependencies without a null check.
		return (dependencies != null) ? dependencies : emptyDependencies;
	}

	@Override
	public String toString() {
		return description;
	}
}
