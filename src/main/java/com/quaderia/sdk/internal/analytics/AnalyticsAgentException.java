/*
 * Unchecked exception that getInstance throws when initialize has not run yet.
 */
package com.quaderia.sdk.internal.analytics;

final class AnalyticsAgentException extends RuntimeException {
    public AnalyticsAgentException(String e) {
        super(e);
    }
}
