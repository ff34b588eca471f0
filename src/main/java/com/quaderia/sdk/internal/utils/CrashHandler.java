/*
 * Holds one forwarding uncaught-exception handler; previousHandler is read at the moment an
 * exception arrives, so it must be set to the replaced handler no later than installation.
 */
package com.quaderia.sdk.internal.utils;

/**
 * Installed as the default handler; every exception goes on to the handler it replaced.
 */
public final class CrashHandler {
    public Thread.UncaughtExceptionHandler previousHandler;
    public final Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(final Thread thread, final Throwable ex) {
            // Without a previous handler the JVM would print the trace, so this does too.
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, ex);
            } else {
                ex.printStackTrace();
            }
        }
    };
}
