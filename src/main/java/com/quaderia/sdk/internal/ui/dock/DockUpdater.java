/*
 * Reapplies a promotion dock's current text, colours and icon to its row views, then records the
 * current time under the dock key. PromotionDockManager.updatePromotion posts it through
 * TaskRunner, so the dock fields are read when run executes, not when the task is built.
 */
package com.quaderia.sdk.internal.ui.dock;

import android.content.Context;

import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.ui.BannerFactory;
import com.quaderia.sdk.internal.utils.ViewUtils;
import com.quaderia.sdk.internal.views.ArrowDrawable;

final class DockUpdater implements Runnable {
   final PromotionDock dock;
   final Context context;
   final String promotionKey;

   DockUpdater(PromotionDock dock, Context context, String promotionKey) {
      this.dock = dock;
      this.context = context;
      this.promotionKey = promotionKey;
   }

   @Override
   public final void run() {
      // Tablets get a rounded background whose corners at the dock's screen edge stay square;
      // phones get a flat colour.
      if (ViewUtils.isTablet(context)) {
         dock.applyCornerRadius(dock.views.root, dock.backgroundColor);
      } else {
         dock.views.root.setBackgroundColor(dock.backgroundColor);
      }
      dock.views.label.setTextColor(dock.textColor);
      dock.views.label.setText(dock.text);
      final ArrowDrawable bg = 
         (ArrowDrawable) dock.views.button.getBackground();
      // The arrow points down for a bottom dock, and invalidateSelf redraws it with the new
      // direction and colour.
      bg.pointingDown = !dock.top;
      bg.arrowColor = dock.textColor;
      bg.invalidateSelf();

      if (dock.imageUrl != null) {
         PromotionDock.loadImage(context, dock.views.icon, dock.imageUrl);
      } else {
         dock.views.icon.setImageDrawable(BannerFactory.createIconDrawable(context, 50));
      }

      // Record the time for this dock's key
      final long timestamp = System.currentTimeMillis();
      SdkManager.getInstance();
      // SdkManager's activity states are the dock manager, so this is its lastShownTimes.
      SdkManager.getActivityStates().lastShownTimes.put(promotionKey, timestamp);
   }
}
