/*
 * Wraps a failed HttpResponse in an IOException, so a failed request travels the same path as
 * other I/O errors.
 */
package com.quaderia.sdk.internal.utils;

import java.io.IOException;

public final class HttpResponseException extends IOException {
    private HttpResponse response;

    public HttpResponseException(final HttpResponse response) {
        this.response = response;
    }
}
