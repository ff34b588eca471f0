/*
 * Immutable holder of one reply; the fields are final, but the headers map is the caller's own
 * object, stored without a copy.
 */
package com.quaderia.sdk.internal.utils;

import java.util.List;
import java.util.Map;

/**
 * Status, headers and body of one reply.
 */
public final class HttpResponse {
    public final int statusCode;
    public final Map<String, List<String>> headers;
    public final String body;

    public HttpResponse(final int statusCode, final Map<String, List<String>> headers, final String body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }
}
