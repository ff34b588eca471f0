package com.quaderia.sdk.internal.messages.promotion;

/**
 * A promotion screen closed.
 */
public final class PromotionClosedEvent {
}
