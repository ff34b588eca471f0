/*
 * Listens to the 200 ms slide-out that animateOut starts for animation types 1 and 2. When the
 * slide ends, it posts PromotionClicked, then hides and disables the root, as animateOut does
 * directly for type 0.
 */
package com.quaderia.sdk.internal.ui.dock;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.messages.PromotionEvents.PromotionClicked;

final class HideDockListener extends AnimatorListenerAdapter {
   final PromotionDock dock;
   final View view;

   HideDockListener(PromotionDock dock, View dockRoot) {
      this.dock = dock;
      this.view = dockRoot;
   }

   @Override
   public final void onAnimationEnd(Animator animation) {
      // The dock has slid out
      super.onAnimationEnd(animation);
      EventBusHolder.getBus().
         post(new PromotionClicked(dock.promotion.getKey()));
      // Hide and make disabled
      this.view.clearAnimation();
      this.view.setVisibility(View.INVISIBLE);
      this.view.setEnabled(false);
      // Shifts the popup up by the root's height.
      dock.updatePopupPosition(this.view);
   }
}
