/*
 * Moves every event out of the event queue and sends them as one batch grouped by session. run
 * peeks each queued entry and calls onEventAdded, which copies the event into pendingEvents and
 * removes the head; this repeats until the queue is empty. If reading fails, the queue is emptied
 * and the run ends. The copied events are then split into runs of equal sessionId, buildSession
 * turns each run into a Session, and all sessions go into one BatchPayload added to the batch
 * queue.
 */
package com.quaderia.sdk.internal.analytics;

import com.quaderia.sdk.internal.analytics.batch.Batch;
import com.quaderia.sdk.internal.analytics.batch.BatchPayload;
import com.quaderia.sdk.internal.analytics.batch.BatchUploader;
import com.quaderia.sdk.internal.events.Event;
import com.quaderia.sdk.internal.events.EventQueue;
import com.quaderia.sdk.internal.events.EventTask;
import com.quaderia.sdk.internal.events.QueuedEvent;
import com.quaderia.sdk.internal.analytics.events.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/*
    [SessionBatcher]

    Drains the event queue, groups the events into sessions
    and enqueues them as one batch.
 */

public final class SessionBatcher implements EventTask.Listener, Runnable {
    private ArrayList pendingEvents = new ArrayList();

    private String id;
    private String appHandle;
    private String platform;
    private String buildNumber;

    private EventQueue eventQueue;
    private BatchUploader batchQueue;

    public SessionBatcher(EventQueue eventQueue, BatchUploader batchQueue, String id, String appHandle, String buildNumber, String platform) {
        this.eventQueue = eventQueue;
        this.batchQueue = batchQueue;
        this.id = id;
        this.appHandle = appHandle;
        this.buildNumber = buildNumber;
        this.platform = platform;
    }

    /**
     * Expects a non-empty list, since it reads element 0. Keeps the first start event, the last
     * end event and every other event in order, and adds a start or end at the first or last
     * event's timestamp when one is missing. Example: [A at 5, end at 9, B at 12] gives [start 5,
     * A, B, end 9], with startTime 5 and endTime 9.
     */
    private static Session buildSession(List events) {
        Event end = null;
        List eventList = new ArrayList();
        Session session = new Session();
        session.sessionId = ((Event) events.get(0)).sessionId;
        boolean add = false;

        Iterator iterator = events.iterator();

        while (iterator.hasNext()) {
            Event event = (Event) iterator.next();

            if (event.name.equalsIgnoreCase("__/session/start") && !add) {
                session.startTime = event.timestamp;
                eventList.add(event);
                add = true;
            } else if (event.name.equalsIgnoreCase("__/session/end")) {
                end = event;
            } else if (!event.name.equalsIgnoreCase("__/session/start") && !event.name.equalsIgnoreCase("__/session/end")) {
                    eventList.add(event);
                }
        }

        if (!add) {
            Event firstStart = (Event) events.get(0);
            eventList.add(0, new Event(firstStart.timestamp, "__/session/start", new HashMap<Object, Object>()));
            session.startTime = firstStart.timestamp;
        }

        if (end != null) {
            session.endTime = end.timestamp;
            eventList.add(end);
        } else {
            Event last = (Event) events.get(events.size() - 1);
            eventList.add(new Event(last.timestamp, "__/session/end", new HashMap<Object, Object>()));
            session.endTime = last.timestamp;
        }

        session.events = eventList;
        // run reuses the same list for the next session, so it must be emptied here.
        events.clear();

        return session;
    }

    @Override
    public final void onEventAdded(Event event) {
        // A null event is skipped, but its entry is still removed, so the drain loop in run keeps
        // advancing.
        if (event != null) {
            pendingEvents.add(event);
        }

        EventQueue queueHolder = eventQueue;
        if (queueHolder.queue != null) {
            // Without this removal, run would peek the same head forever.
            queueHolder.queue.remove();
        }
    }

    @Override
    public final void run() {
        String lastSessionId = null;
        boolean collecting = true;

        while (collecting) {
            try {
                EventQueue queueHolder = eventQueue;
                QueuedEvent queued;

                if (queueHolder.queue == null) {
                    queued = null;
                } else {
                    queued = (QueuedEvent) queueHolder.queue.peek();
                }

                if (queued == null) {
                    collecting = false;
                } else {
                    onEventAdded(queued.event);
                }
            } catch (Exception e) {
                BatchQueueHolder holder = eventQueue;

                // Drop everything left in the queue when reading fails.
                if (holder.queue != null) {
                    while (holder.queue.peek() != null) {
                        holder.queue.remove();
                    }
                }
                // No batch is built, so the events already copied into pendingEvents are not sent.
                return;
            }
        }

        List events = pendingEvents;
        List sessionEvents = new ArrayList();
        List sessionList = new ArrayList();
        Iterator iterator = events.iterator();

        String sessionId;

        while (iterator.hasNext()) {
            Event event = (Event) iterator.next();
            sessionId = event.sessionId;
            // A new session starts whenever the id changes, compared case-insensitively. Ids a, a,
            // b give two sessions, and a, b, a give three, since only neighbouring events are
            // compared.
            if (lastSessionId != null && !sessionId.equalsIgnoreCase(lastSessionId)) {
                sessionList.add(buildSession(sessionEvents));
            }

            sessionEvents.add(event);
            lastSessionId = sessionId;
        }

        // Flushes the last run, which the loop never closes on its own.
        if (sessionEvents.size() > 0) {
            sessionList.add(buildSession(sessionEvents));
        }

        if (sessionList.size() > 0) {
            BatchPayload payload = new BatchPayload();
            payload.id = id;
            payload.appHandle = appHandle;
            payload.platform = platform;
            payload.buildNumber = buildNumber;
            payload.sessions = sessionList;
            payload.toJson().toString();
            Batch batch = new Batch(payload);
            BatchUploader uploader = batchQueue;
            if (uploader.queue != null) {
                // BatchQueue.add posts the event that makes BatchUploader schedule a drain.
                uploader.queue.add(batch);
            }
        }
    }
}
