/*
 * Handles touches on a promotion dock and treats a press and release within the touch slop as a
 * tap. On a tap it requests a load of the promotion if the activity still has a dock. If the
 * promotion's cache file exists on disk, it reads the promotion and posts an ActivityPromotionTask
 * to show it. The activity and promotion id come from the ActivityPromoTask that created the dock.
 */
package com.quaderia.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.quaderia.sdk.internal.network.tasks.PromotionLoadTask;
import com.quaderia.sdk.internal.promo.ActivityPromotionTask;
import com.quaderia.sdk.internal.promo.PromotionCache;
import com.quaderia.sdk.internal.promo.PromotionLoader;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.ui.dock.PromotionDock;
import com.quaderia.sdk.internal.utils.FileUtils;
import com.quaderia.sdk.internal.utils.ViewUtils;
import com.quaderia.sdk.internal.utils.tasks.TaskRunner;

import java.io.File;
import java.lang.ref.WeakReference;

final class PromoTouchListener implements View.OnTouchListener {
  final ActivityPromoTask task;
  /**
   * Coordinates of the last ACTION_DOWN, kept between events so the matching ACTION_UP can measure
   * how far the pointer moved.
   */
  private float downX;
  private float downY;
  final int touchSlop;
  
  PromoTouchListener(ActivityPromoTask task, int touchSlop) {
    this.task = task;
    this.touchSlop = touchSlop;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    // Any other action, such as a move, changes no state but is still consumed by the return at
    // the end.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        this.downX = event.getX();
        this.downY = event.getY();
        break;
      case MotionEvent.ACTION_UP:
        float upX = event.getX();
        float upY = event.getY();
        boolean isWithinTolerance = ViewUtils.isWithinTolerance(this.downX, upX, this.downY, upY, this.touchSlop);
        if (isWithinTolerance) {
          PromotionLoader loader = SdkManager.promoManager;
          Activity activity = this.task.activity;
          String promoId;
          if (this.task.promoId == null) {
            promoId = "";
          } else {
            promoId = this.task.promoId;
          }
          if (promoId == null) {
            promoId = "";
          }
          SdkManager.getInstance();
          // The load request is made only while the shared dock manager still holds a dock for
          // this activity.
          PromotionDock dock = SdkManager.getActivityStates().getDock(activity);
          if (dock != null) {
            PromotionLoadTask loadTask =
                new PromotionLoadTask(activity, promoId, 4);
            loader.requestPromotion(activity, loadTask);
          }
          WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
          Context context = activity.getApplicationContext();
          PromotionCache.getInstance();
          // The file name scheme is the same one SdkManager.isPromotionCached checks, so a
          // promotion reported as cached there is the one read here.
          String cacheFileName = PromotionCache.cacheFileName(promoId);

          File cacheFile = FileUtils.getFile(context, cacheFileName);
          Promotion promotion;
          // With no cache file the promotion stays null and nothing is posted; the tap then only
          // triggers the load request above.
          if (!cacheFile.exists()) {
            promotion = null;
          } else {
            promotion = PromotionCache.readFromFile(cacheFile);
          }
          if (promotion != null) {
            TaskRunner runner = TaskRunner.getInstance();
            ActivityPromotionTask promoTask =
                new ActivityPromotionTask(loader, activityRef, promotion);
            runner.post(promoTask);
          }
        }
        break;
    }
    // Returning true consumes every event, so the view's own touch handling never runs. It also
    // means the listener keeps receiving the rest of each gesture, including the ACTION_UP.
    return true;
  }
}
