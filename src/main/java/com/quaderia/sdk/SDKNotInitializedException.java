/*
 * Unchecked and message-only, so SDK methods can throw it without a throws clause.
 */
package com.quaderia.sdk;

/**
 * Thrown when the SDK is used before a successful initialize, or cannot be initialized.
 */
public class SDKNotInitializedException extends RuntimeException {
    public SDKNotInitializedException(String message) {
        super(message);
    }
}
