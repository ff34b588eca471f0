package com.quaderia.sdk.internal.ui.dock;

import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.messages.PromotionLoaded;

final class ShowDockListener extends com.quaderia.sdk.dependencies.b.a.b {
   final PromotionDock dock;

   ShowDockListener(PromotionDock d) {
      this.dock = d;
   }

   @Override
   public final void b(com.quaderia.sdk.dependencies.b.a.a animation) {
      // Notify that the dock is shown
      super.b(animation);
      // dock.promotion is read when this runs, so a promotion swapped during the animation reports
      // the new key.
      EventBusHolder.getBus().
         post(new PromotionLoaded(dock.promotion.getKey()));
   }
}
