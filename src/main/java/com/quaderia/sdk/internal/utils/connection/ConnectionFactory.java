/*
 * Opens URL connections through one shared instance; the cast throws ClassCastException when the
 * URL's scheme does not yield an HttpURLConnection.
 */
package com.quaderia.sdk.internal.utils.connection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ConnectionFactory {
    private static final ConnectionFactory instance = new ConnectionFactory();

    public static ConnectionFactory getInstance() {
        return ConnectionFactory.instance;
    }

    public HttpURLConnection create(final URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
