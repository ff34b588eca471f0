/*
 * Holds only a message; callers may catch it by this type or as any RuntimeException.
 */
package com.quaderia.sdk.internal.exceptions;

/**
 * A load_promotion reply that is not the promotion it claims to be. Unchecked, so the model
 * constructors need no throws clause.
 */
public final class PromotionParseException extends RuntimeException {
	public PromotionParseException(String message) {
		super(message);
	}
}
