/*
 * Holds the SDK's four execution targets behind one instance, created when the class loads.
 * execute queues work onto a single thread, submit sends it to a cached pool, schedule delays it
 * on its own thread, and post hands it to the main looper. Tasks given to execute run one at a
 * time, so they need no locking among themselves, but they can overlap with network and scheduled
 * tasks.
 */
package com.quaderia.sdk.internal.utils.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's threads: one background thread that runs tasks in order, a growable pool for network
 * work, a scheduler, and the UI thread. All threads are daemons.
 */
public final class TaskRunner {
    private static final TaskRunner instance = new TaskRunner();
    private final ExecutorService background = Executors.newSingleThreadExecutor(daemon("Xplode Background"));
    /**
     * A cached pool makes a new thread whenever no idle one exists, so a submitted task starts at
     * once instead of queuing behind a running one. Idle threads are reused.
     */
    private final ExecutorService network = Executors.newCachedThreadPool(daemon("Xplode Request"));
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(daemon("Xplode Scheduler"));
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static TaskRunner getInstance() {
        return TaskRunner.instance;
    }

    /**
     * Background, one task at a time in the order given.
     */
    public void execute(final Runnable task) {
        background.execute(task);
    }

    /**
     * Network work, on a pool that grows, so a request may wait for another one.
     */
    public void submit(final Runnable task) {
        network.execute(task);
    }

    public ScheduledFuture<?> schedule(final Runnable task, final long delayMillis) {
        // The returned future lets the caller cancel the task before the delay passes.
        return scheduler.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * On the UI thread, later, never within this call.
     */
    public void post(final Runnable task) {
        uiHandler.post(task);
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable runnable) {
                final Thread thread = new Thread(runnable, name);
                // Daemon threads do not keep the process's JVM alive on their own.
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
