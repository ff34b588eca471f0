/*
 * The message is built from the code, so 503 reads "Request failed with code 503", and failureCode
 * keeps the number for callers.
 */
package com.quaderia.sdk.internal.network;

/**
 * Ends a request run with a failure code. Unchecked, so perform overrides throw it without a
 * throws clause.
 */
public class RequestException extends RuntimeException {

	public final int failureCode;

	public RequestException(int failureCode) {
		super("Request failed with code " + failureCode);
		this.failureCode = failureCode;
	}
}
