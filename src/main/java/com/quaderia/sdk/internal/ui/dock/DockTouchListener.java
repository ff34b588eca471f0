package com.quaderia.sdk.internal.ui.dock;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A touch listener that passes touch events that fall outside the dock
 * to the underlying layout. If the touch is within dock bounds,
 * passes it to dock root.
 */
final class DockTouchListener implements View.OnTouchListener {
   final PromotionDock dock;
   final FrameLayout interceptLayout;

   DockTouchListener(PromotionDock dock, FrameLayout contentLayout) {
      this.dock = dock;
      this.interceptLayout = contentLayout;
   }

   /**
    * Touches inside the root's bounds go to the root with their coordinates unchanged. All other
    * touches go to the view underneath.
    */
   @Override
   public final boolean onTouch(View view, MotionEvent ev) {
      int x = (int) ev.getX();
      int y = (int) ev.getY();

      // Bounds are in the popup content's coordinates, the same space as getX()/getY().
      final Rect bounds = new Rect(
         dock.views.root.getLeft(), 
         dock.views.root.getTop(),
         Math.abs(dock.views.root.getRight()), 
         dock.views.root.getBottom());
      // Dock taps pass to the dock root
      if (bounds.contains(x, y)) {
         return dock.views.root.dispatchTouchEvent(ev);
      } else {
         // Outside-the-dock taps get passed to the containing FrameLayout
         MotionEvent forwarded = 
               MotionEvent.obtain(
                  ev.getDownTime(), 
                  ev.getEventTime(), 
                  ev.getAction(),
                  ev.getRawX(), 
                  ev.getRawY(), 
                  ev.getMetaState());
         // The copy carries raw screen coordinates, since the decor view's origin differs from the
         // popup's. Only the pointer position, action, times and meta state are carried over.
         return interceptLayout.dispatchTouchEvent(forwarded);
      }
   }
}
