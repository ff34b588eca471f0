package com.quaderia.sdk.internal.messages.promotion;

/**
 * A promotion screen opened.
 */
public final class PromotionOpenedEvent {
}
