/*
 * Groups the message classes posted on the event bus about promotions: requested, loaded, shown,
 * viewed, clicked, dismissed, cancelled and expired. Most of them carry only a promotion id, and
 * subscribers choose what to do by the message's class. PromotionReference and PromotionTracker
 * keep their view in a WeakReference, so a message that is still held does not stop the view from
 * being garbage collected. PromotionView bundles a loaded Promotion with details read from the
 * PromotionLoadTask that produced it.
 */
package com.quaderia.sdk.internal.messages;

import com.quaderia.sdk.internal.network.tasks.PromotionLoadTask;
import com.quaderia.sdk.internal.promo.model.Promotion;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class PromotionEvents {
	
	public static final class PromotionCancelled {
		public final String promotionId;

		public PromotionCancelled(String promotionId) {
			this.promotionId = promotionId;
		}
	}
	
	public static final class PromotionClicked {

		public final String promotionId;

		public PromotionClicked(String promotionId) {
			this.promotionId = promotionId;
		}
	}

	public static final class PromotionDismissed {

		public final String promotionId;

		public PromotionDismissed(String promotionId) {
			this.promotionId = promotionId;
		}
	}

	public static final class PromotionExpired {

		public final String promotionId;

		public PromotionExpired(String promotionId) {
			this.promotionId = promotionId;
		}
	}

	public static final class PromotionLoaded {

		public final String promotionId;

		public PromotionLoaded(String promotionId) {
			this.promotionId = promotionId;
		}
	}

	public static final class PromotionPayload {

		/**
		 * This is the same JSONObject instance the caller passed in, not a copy, so later edits to
		 * it show here.
		 */
		public final JSONObject payload;

		public PromotionPayload(JSONObject payload) {
			super();
			this.payload = payload;
		}
	}

	public static final class PromotionReference {

		/**
		 * A weak reference, so the view can be collected even while this message is still alive.
		 */
		private WeakReference view;

		public final String promotionId;

		/** The placement, as the listeners know it. */
		public final String reference;

		public PromotionReference(WeakReference view, String promotionId, String reference) {
			this.view = view;
			this.promotionId = promotionId;
			this.reference = reference;
		}
	}

	public static final class PromotionRequested {

		public final String promotionId;

		public PromotionRequested(String promotionId) {
			this.promotionId = promotionId;
		}
	}

	public static final class PromotionSelection {

		/**
		 * There is no constructor argument, so this starts null until code assigns it.
		 */
		public String selectedId;
	}

	public static final class PromotionShown {

		public final String promotionId;

		public PromotionShown(String promotionId) {
			this.promotionId = promotionId;
		}
	}

	public static final class PromotionTracker {

		/**
		 * Weakly held for the same reason as in PromotionReference.
		 */
		private final WeakReference view;
		public final String label;
		public final String promotionId;
		public final int position;

		/** The placement, as the listeners know it. */
		public final String reference;

		public PromotionTracker(WeakReference view, String promotionId, String reference, int position, String label) {
			this.view = view;
			this.promotionId = promotionId;
			this.reference = reference;
			this.position = position;
			this.label = label;
		}
	}

	public static final class PromotionView {

		/**
		 * Unlike actionName and promotionType, this and promotion are not final, so they can be
		 * replaced after construction.
		 */
		public WeakReference viewReference;

		public Promotion promotion;

		public final String actionName;

		public final int promotionType;

		public PromotionView(PromotionLoadTask task, WeakReference promotionReference, Promotion promotion) {
			// mode and the cache key are read once, at construction, so later changes to the task
			// are not reflected here.
			this.promotionType = task.mode;
			this.actionName = task.getCacheKey();
			this.viewReference = promotionReference;
			this.promotion = promotion;
		}
	}

	public static final class PromotionViewed {
		public final String promotionId;

		public PromotionViewed(String promotionId) {
			super();
			this.promotionId = promotionId;
		}
	}
}
