/*
 * Listens to the entrance animator that animateIn starts for types 0 to 2. When it ends, it posts
 * PromotionLoaded with the dock's promotion key; PromotionShown was already posted when the
 * animation began.
 */
package com.quaderia.sdk.internal.ui.dock;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.messages.PromotionEvents.PromotionLoaded;

final class ShowDockListener extends AnimatorListenerAdapter {
   final PromotionDock dock;

   ShowDockListener(PromotionDock dock) {
      this.dock = dock;
   }

   @Override
   public final void onAnimationEnd(Animator animation) {
      // Notify that the dock is shown
      super.onAnimationEnd(animation);
      EventBusHolder.getBus().
         post(new PromotionLoaded(dock.promotion.getKey()));
   }
}
