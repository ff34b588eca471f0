package com.quaderia.sdk.internal.ui.dock;

import android.app.Activity;
import android.view.ViewTreeObserver;

import com.quaderia.sdk.internal.utils.ViewUtils;

public final class DockLayoutListener implements 
   ViewTreeObserver.OnGlobalLayoutListener {

   final PromotionDock dock;
   final Activity activity;

   public DockLayoutListener(PromotionDock dock, Activity activity) {
      this.dock = dock;
      this.activity = activity;
   }

   /**
    * The listener removes itself first so the dock is placed only once per registration, because
    * global layout fires on every layout pass. statusBarHeight must be set before show() reads it.
    */
   @Override
   public final void onGlobalLayout() {
      // Remove the listener 
      ViewUtils.removeLayoutListener(
         activity.getWindow().getDecorView(), 
         this);

      // A top dock is offset by the status bar height
      dock.statusBarHeight = 
         dock.top ? 
            ViewUtils.getStatusBarHeight(activity) : 
               0;

      // laidOut turns true only after show() returns without throwing.
      dock.show(activity);

      // Dock root is laid out
      dock.laidOut = true;
   }
}
