/*
 * Owns the event queue and the batch queue, and turns recorded events into delayed uploads.
 * initialize builds the single instance once: it registers both queue holders on the event bus and
 * starts their initializers on TaskRunner, so the queues load in the background. record pushes
 * each event into the event queue and buffers in memory any event the queue refuses.
 * scheduleUpload queues a SessionBatcher to run after timeoutMillis, and cancelScheduled cancels
 * every such task still recorded.
 */
package com.quaderia.sdk.internal.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.tape.SerializedConverter;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.analytics.batch.BatchQueueInitializer;
import com.quaderia.sdk.internal.analytics.batch.BatchUploader;
import com.quaderia.sdk.internal.events.Event;
import com.quaderia.sdk.internal.events.EventQueue;
import com.quaderia.sdk.internal.events.EventQueueInitializer;
import com.quaderia.sdk.internal.utils.AppState;
import com.quaderia.sdk.internal.utils.StorageUtils;
import com.quaderia.sdk.internal.utils.tasks.TaskRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

/*
    [AnalyticsAgent]

    Handles the event queue and the batch queue.
 */

public final class AnalyticsAgent {

    /**
     * Singleton created once by initialize. Both creation and the null check synchronize on lock.
     */
    static AnalyticsAgent instance;
    static final Object lock = new Object();
    protected EventQueue eventQueue;
    protected BatchUploader batchQueue;
    private Context context;
    /**
     * Futures of the SessionBatcher runs started by scheduleUpload; only cancelScheduled empties
     * this list.
     */
    private ArrayList scheduledTasks;
    /**
     * Events the event queue refused, oldest first, kept only in memory until a later record
     * flushes them.
     */
    private LinkedList pendingEvents;
    /**
     * Delay before a scheduled SessionBatcher runs: 120000 ms, or two minutes.
     */
    static int timeoutMillis = 120000;

    private AnalyticsAgent(Context context) {
        this.context = context;
        this.eventQueue = new EventQueue(StorageUtils.getStorageDirectory(context), new SerializedConverter());
        EventQueue eventQueue = this.eventQueue;
        EventBusHolder.getBus().register(eventQueue);
        TaskRunner.getInstance().execute(new EventQueueInitializer(eventQueue.file, eventQueue.fileOptions));
        batchQueue = new BatchUploader(StorageUtils.getStorageDirectory(context), new SerializedConverter());
        BatchUploader batchUploader = batchQueue;
        EventBusHolder.getBus().register(batchUploader);
        // batchQueue.queue stays null until this initializer posts QueueLoaded.
        TaskRunner.getInstance().execute(new BatchQueueInitializer(batchUploader.file, batchUploader.fileOptions));
        scheduledTasks = new ArrayList();
        pendingEvents = new LinkedList();
    }

    public AnalyticsAgent() {
    }

    /**
     * Throws AnalyticsAgentException until initialize has run, so every Analytics entry point
     * throws before initialization.
     */
    public static AnalyticsAgent getInstance() {
        synchronized (lock) {
            if (instance == null) {
                throw new AnalyticsAgentException("AnalyticsAgent has not been initialized! Call initialize() before using AnalyticsAgent");
            }
        }

        return instance;
    }

    public static void initialize(Context context) {
        synchronized (lock) {
            if (instance == null) {
                // Later calls are ignored, so the agent keeps the context from the first call.
                instance = new AnalyticsAgent(context);
            }
        }
    }

    public final void record(long timestamp, String name, Map parameters) {
        Event newEvent = new Event(timestamp, name, parameters);
        // A refused event waits in pendingEvents and is not retried until some later event is
        // accepted.
        if (!eventQueue.enqueue(newEvent)) {
            pendingEvents.add(newEvent);
        } else {
            boolean flushing = true;
            // Retries buffered events oldest first and stops at the first refusal, so the
            // remaining events keep their order for the next success.
            while (flushing) {
                Event event = (Event) pendingEvents.peek();
                if (event == null || !eventQueue.enqueue(event)) {
                    flushing = false;
                } else {
                    pendingEvents.remove();
                }
            }
        }
    }

    public final void scheduleUpload() {
        String sessionId = AppState.getInstance().idid;

        // When idid is empty, nothing is scheduled and events stay in the event queue.
        if (!TextUtils.isEmpty(sessionId)) {
            String appHandle = AppState.getInstance().appKey;
            SessionBatcher sessionBatcher = new SessionBatcher(eventQueue, batchQueue, sessionId, appHandle, "28", "android");
            // The future is kept so that cancelScheduled, called by startSession, can stop this
            // run before timeoutMillis passes.
            scheduledTasks.add(TaskRunner.getInstance().schedule(sessionBatcher, timeoutMillis));
        }
    }

    public final void cancelScheduled() {
        Iterator iterator = scheduledTasks.iterator();

        while (iterator.hasNext()) {
            ScheduledFuture scheduledFuture = (ScheduledFuture) iterator.next();
            // Passing true also interrupts a batcher that is already running.
            scheduledFuture.cancel(true);
        }

        scheduledTasks.clear();
    }
}
