package com.quaderia.sdk.internal.network;

import com.squareup.otto.Subscribe;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.messages.NetworkEvents;
import com.quaderia.sdk.internal.utils.tasks.TaskRunner;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * A single daemon thread picks requests whose dependencies have succeeded and hands them to
 * TaskRunner. Outcomes come back as bus messages that update the succeeded and failed sets.
 */
public final class NetworkQueue implements Runnable {

	/**
	 * The current instance of the network queue (singleton).
	 * 
	 */
	static NetworkQueue instance;

	/**
	 * Returns the current instance of the network queue (singleton).
	 * 
	 * @return The current instance of the network queue.
	 */
	public static NetworkQueue getInstance() {
		return instance;
	}

	static {
		// Created when the class loads, which also registers this queue on the bus and starts the
		// worker thread.
		instance = new NetworkQueue();
	}

	/**
	 * Keeps track of requests received by this queue and waiting for execution
	 */
	protected PriorityQueue pending;

	/**
	 * Stores the IDs of succeeded requests.
	 * 
	 */
	protected LinkedHashSet succeededIds;

	/**
	 * Stores the IDs of failed requests.
	 * 
	 */
	protected LinkedHashSet failedIds;

	/**
	 * Map of IDs to requests that are currently being serviced.
	 * 
	 */
	protected HashMap inFlight;

	/**
	 * Flag indicating whether this worker is running or has been requested to halt.
	 * 
	 */
	protected boolean running = false;

	/**
	 * Handle for the background worker thread processing the queued requests.
	 * 
	 */
	protected Thread worker;

	/**
	 * Id of the next operation.
	 * 
	 */
	protected long nextId = 0;

	/**
	 * Constructs a new network queue and starts its worker thread.
	 * 
	 */
	protected NetworkQueue() {
		pending = new PriorityQueue(10, new PriorityComparator());
		succeededIds = new LinkedHashSet();
		failedIds = new LinkedHashSet();
		inFlight = new HashMap();

		EventBusHolder.getBus().register(this);

		running = true;
		worker = new Thread(this);
		// A daemon thread, so it does not keep the process alive.
		worker.setDaemon(true);
		worker.setName("Xplode Network");
		worker.start();
	}

	private NetworkRequest takeNext() throws InterruptedException {
		NetworkRequest request = null;
		synchronized (pending) {
			while (request == null) {
				// PriorityQueue iterates in no particular order, so the first ready request found
				// is not always the lowest priority value.
				Iterator it = pending.iterator();

				// Takes the first request whose dependencies have all succeeded
				while (it.hasNext()) {
					NetworkRequest next = (NetworkRequest) it.next();
					boolean dependenciesExecuted = true;
					// A request with no dependencies is ready at once.
					for (Long id : (Set<Long>) next.getDependencies()) {
						dependenciesExecuted = !(succeededIds.contains(id)) ? false : dependenciesExecuted;
					}
					if (dependenciesExecuted) {
						request = next;
						break;
					}
				}

				if (request == null) {
					// Woken by enqueue, stop, or a success or failure message, all of which call
					// notifyAll on pending.
					pending.wait();
				} else {
					pending.remove(request);
				}
			}
		}

		return request;
	}

	public final void enqueue(NetworkRequest request) {
		if (worker == null) {
			throw new IllegalStateException("This network request queue has been shut down!");
		}

		synchronized (pending) {
			if (request.getId() == -2L) {
				// IDs are assigned under the pending lock, so they are unique and count up from 0.
				request.setId(nextId++);
			}
			pending.add(request);
			new StringBuilder("Queued new request ").append(request.toString());
			pending.notifyAll();
		}
	}

	public final void stop() {
		synchronized (pending) {
			// Adding -1 to the succeeded set makes any request that depends on ID -1 ready, and
			// wakes the worker.
			succeededIds.add(-1L);
			pending.notifyAll();
		}
	}

	public final void cancelRequest(NetworkRequest request) {
		NetworkRequest cancelled;
		synchronized (pending) {
			Iterator it = pending.iterator();
			while (it.hasNext()) {
				NetworkRequest next = (NetworkRequest) it.next();
				if (next.getId() == request.getId()) {
					it.remove();
					return;
				}
			}

			// Not pending, so the request is removed from the in-flight map and flagged. Any run
			// already in progress continues.
			cancelled = (NetworkRequest) inFlight.remove(request.getId());
		}

		if (cancelled != null) {
			cancelled.cancel();
		}
	}

	@Subscribe
	public final void requestFailed(NetworkEvents.RequestFailed failed) {
		synchronized (pending) {
			failedIds.add(failed.request.getId());
			new StringBuilder("Request ").append(failed.request).append(" failed, adding to failed request queue...");
			inFlight.remove(failed.request.getId());

			Iterator it = pending.iterator();
			while (it.hasNext()) {
				NetworkRequest next = (NetworkRequest) it.next();
				// The failure of each dependent is posted as its own RequestFailed, so it spreads
				// down the dependency chain. The dependent leaves pending, as it can never run.
				if (next.getDependencies().contains(failed.request.getId())) {
					it.remove();
					// -3: a dependency of this request has failed
					next.fail(-3);
				}
			}

			pending.notifyAll();
		}
	}

	@Subscribe
	public final void requestSucceeded(NetworkEvents.RequestSucceeded succeeded) {
		synchronized (pending) {
			new StringBuilder("Request ").append(succeeded.request).append(" succeeded, adding to successful request list.");
			inFlight.remove(succeeded.request.getId());
			succeededIds.add(succeeded.request.getId());
			pending.notifyAll();
		}
	}

	@Override
	public final void run() {
		while (running) {
			try {
				final NetworkRequest request = takeNext();

				if (request != null) {
					// Tracked so cancelRequest can find the request. It is removed when its
					// success or failure message arrives.
					synchronized (pending) {
						inFlight.put(request.getId(), request);
					}

					final long executionTimestamp = System.currentTimeMillis();

					Runnable worker = new RequestRunner(this, request, executionTimestamp);
					// Execution happens on TaskRunner, so this thread goes straight back to
					// looking for the next ready request.
					TaskRunner.getInstance().submit(worker);
				}
			} catch (InterruptedException ignored) {
			}
		}
	}

	private static final class PriorityComparator implements Serializable, Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			NetworkRequest r1 = (NetworkRequest) o1;
			NetworkRequest r2 = (NetworkRequest) o2;

			// A lower value sorts first. For example, priorities 1 and 5 give -4, so 1 comes
			// first. Subtraction relies on priorities being small enough not to overflow an int.
			return r1.getPriority() - r2.getPriority();
		}
	}
}
