package com.quaderia.sdk.internal.ui.dock;

import android.app.Activity;
import android.content.Context;

import com.quaderia.sdk.internal.SdkManager;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.utils.tasks.TaskRunner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Keeps promotion docks by key and forwards show, hide and update calls
 * to them, keeping the show animation until the dock's views exist.
 */
public final class PromotionDockManager {

   public final PromotionDock getDock(final Activity activity) {
      return (PromotionDock) docks.get(getDockKey(activity));
   }

   public final PromotionDock getDockByKey(String key) {
      return (PromotionDock) docks.get(key);
   }
   
   public final void updatePromotion(
      Context context, 
      String dockKey, 
      Promotion promotion, 
      boolean animateBadge) {

      // A dock with no promotion yet cannot be updated; the call returns silently.
      final PromotionDock dock = getDockByKey(dockKey);
      if (dock == null || dock.promotion == null) {
         return;
      }

      // Mismatched promotion types leave the dock and its promotion unchanged.
      if (!dock.promotion.getType().equals(promotion.getType())) {
         new StringBuilder("A promotion of type ").
            append(dock.promotion.getType()).
            append(" cannot be updated into a promotion of type ").
            append(promotion.getType());
      } else {
         // Read status is copied from the old promotion before it is replaced, so the unread count
         // survives the swap.
         if (promotion instanceof RecommendedAppsPromotion) {
            ((RecommendedAppsPromotion) promotion).syncReadStatus
               ((RecommendedAppsPromotion) dock.promotion);
            dock.promotion = promotion;
            dock.updateBadge(animateBadge);
         } else {
            // Update the dock on the UI thread
            dock.promotion = promotion;
            final TaskRunner instance = TaskRunner.getInstance();
            final DockUpdater task
               = new DockUpdater(dock, context, dockKey);
            instance.post(task);
         }
         // Runs after the DockUpdater is queued, so the dock's fields are rebound on this thread
         // at that point.
         dock.bindPromotion(dock.promotion);
      }
   }

   /**
    * Hides the dock with the provided animation type
    */
   public final void hideDock(String dockKey, int animationType) {
      final PromotionDock dock = getDockByKey(dockKey);
      // A dock not marked shown is left alone, so repeated hides do nothing.
      if (dock == null || !dock.shown) {
         return;
      }
      dock.shown = false;
      // shown is cleared even without views, so a later showDock starts fresh.
      if (dock.views == null || dock.views.root == null) {
         return;
      }
      dock.animateOut(dock.views.root, animationType);
   }

   public final void showDock(String dockKey, int animationType, boolean disableUnlock) {
      // Get the dock for the key
      final PromotionDock dock = getDockByKey(dockKey);
      if (dock == null) {
         return;
      }

      // An impression is recorded only when views exist, the dock is not yet shown, and
      // disableUnlock is true.
      if (dock.getContentView() != null 
            && !dock.shown && disableUnlock) {
         // Update the last show time
         final long timestamp = System.currentTimeMillis();
         SdkManager.getInstance();
         SdkManager.getPromoManager().dispatchPromotion(
            dock.getContentView().getContext(),
            dock.promotion, 
            timestamp, 
            true, 
            new HashSet());
         lastShownTimes.put(dockKey, timestamp);
      }
      if (!dock.shown) {
         dock.shown = true;
         // If root is already available - we're ready to show, otherwise show
         // a bit later - when the root is ready
         if (dock.views == null || dock.views.root == null) {
            // With no views yet, the animation type is kept in pendingAnimation. shown is already
            // true, so a repeat call neither re-queues it nor records another impression.
            dock.pendingAnimation = animationType;
         } else {
            dock.animateIn(dock.views.root, animationType);
         }
      }
   }

   /**
    * The package and class name are joined with no separator, e.g. "com.example" + "MainActivity"
    * gives "com.exampleMainActivity".
    */
   public static String getDockKey(Activity activity) {
      final String packageName = activity.getPackageName();
      // Used only if getLocalClassName throws NullPointerException.
      String activityName = "NPR";
      try {
         activityName = activity.getLocalClassName();
      } catch (NullPointerException npe) {
         // Ignore
      }
      return packageName + activityName;
   }

   /**
    * Dismisses the dock and removes it from the dock map
    */
   public final void removeDock(String dockKey) {
      // Must run before the remove, because dismissDock looks the dock up in the map.
      dismissDock(dockKey);

      docks.remove(dockKey);
   }

   /**
    * Dismisses (hides the dock without animation) dock by the provided
    * dock key
    */
   public final void dismissDock(String dockKey) {
      final PromotionDock dock = (PromotionDock) docks.get(dockKey);
      // shown is not touched here, so a later hideDock still treats the dock as shown.
      if ((dock == null) || (dock.getContentView() == null)) {
         return;
      }

      // Reset states, the dock should be laid out again next time it is shown
      dock.laidOut = false;
      dock.dismissed = false;

      // Close the popup
      if (dock.popupWindow != null) {
         dock.popupWindow.dismiss();
      }
   }

   /**
    * Maps dock keys (generated using {@link #getDockKey(android.app.Activity)})
    * to promotion docks
    */
   public Map docks;

   /**
    * Last time each dock was shown, by dock key
    */
   public Map lastShownTimes;

   public Map impressionCounts;

   public PromotionDockManager() {
      this.docks = new HashMap();
      this.impressionCounts = new HashMap();
      this.lastShownTimes = new HashMap();
   }
}
