package com.quaderia.sdk.internal.ui.dock;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaderia.sdk.internal.EventBusHolder;
import com.quaderia.sdk.internal.messages.PromotionEvents.PromotionClicked;
import com.quaderia.sdk.internal.messages.PromotionEvents.PromotionDismissed;
import com.quaderia.sdk.internal.messages.PromotionEvents.PromotionShown;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.ui.BannerFactory;
import com.quaderia.sdk.internal.ui.DockBounceInterpolator;
import com.quaderia.sdk.internal.utils.ViewUtils;

/**
 * Shows and hides a promotion dock at the top or the bottom of the
 * current activity and updates its contents.
 */
public class PromotionDock {

   public boolean top;
   public PopupWindow popupWindow;
   public Promotion promotion;
   private String tag;

   public BannerFactory.RowViews views;
   public boolean laidOut;
   public boolean shown;
   public View.OnTouchListener touchListener;

   // Dock flags and attributes
   public boolean useStatusBarOffset;

   private int dockHeight;
   public int statusBarHeight;
   public boolean dismissed;
   public boolean hasBadge;
   public int pendingAnimation;
   private float density;

   // Promotion content
   public String text;
   public int backgroundColor;
   public int textColor;
   public String imageUrl;

   /**
    * statusBarHeight starts at -1 and stays so until DockLayoutListener sets it, so any y offset
    * read before the first layout is -1.
    */
   public PromotionDock(Context context, boolean top, View.OnTouchListener listener, String tag) {
      super();
      this.top = top;
      this.statusBarHeight = -1;
      this.touchListener = listener;
      this.density = context.getResources().getDisplayMetrics().density;
      this.useStatusBarOffset = true;
      this.dismissed = false;
      this.laidOut = false;
      this.shown = false;
      this.hasBadge = false;
      this.tag = tag;
      this.pendingAnimation = 0;
   }

   // CHECKSTYLE_OFF
   public static void loadImage(Context context, ImageView imageView, String imageUrl) {
      final BitmapFactory.Options options = new BitmapFactory.Options();
      options.inScaled = true;
      // With inScaled on, the bitmap is treated as drawn for 320 dpi and scaled to the device's
      // densityDpi. On a 480 dpi device it is scaled by 480 / 320 = 1.5.
      options.inDensity = 320;
      options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;

      final DisplayImageOptions.Builder displayOptions = new DisplayImageOptions.Builder();
      displayOptions.decodingOptions(options);
      displayOptions.cacheInMemory(true);
      displayOptions.cacheOnDisk(true);

      final DisplayImageOptions displayImageOptions = displayOptions.build();

      ImageLoader.getInstance().displayImage(imageUrl, imageView, displayImageOptions);
   }
   // CHECKSTYLE_ON

   void updatePopupPosition(View contentView) {
      // Keeps the popup's width and height and moves it up by the content height. A view with
      // height 0 leaves the popup at y 0.
      if (popupWindow != null) {
         popupWindow.update(0, -contentView.getHeight(),
            popupWindow.getWidth(), popupWindow.getHeight());
      }
   }
   /**
    * Distance along the Y axis that moves the view past the dock's
    * screen edge: upwards for a top dock, downwards otherwise.
    */
   private static float getTranslationDistance(View view, boolean top) {
      // For a view 150px high this gives -150 for a top dock and 150 for a bottom dock, so the
      // view starts fully past its screen edge.
      float dy = view.getHeight();
      if (top) {
         dy = -view.getHeight();
      }
      return dy;
   }

   /**
    * Creates an animator that slides the view in from past the screen edge
    */
   private ObjectAnimator createSlideAnimator(View view, int duration) {
      // Slides from past the screen edge to the resting position 0. The duration passed in is 0 for
      // animation type 0 and 200 for type 1.
      ObjectAnimator animator = 
         ObjectAnimator.ofFloat(view, "translationY", 
            getTranslationDistance(view, top), 0);
      animator.setDuration(duration);
      return animator;
   }

   final View getContentView() {
      return views != null ? views.root : null;
   }

   /**
    * Creates an animator which slides in 20dp more than
    * needed, then slides back.
    * This gives the dock a "jumping" appearance.
    * If slightOffscreen is true, the animation starts with the view
    * shifted by its full height, otherwise it starts in place.
    */
   public final ObjectAnimator createEntranceAnimator(
      View view,
      boolean slightOffscreen) {
      // With density 2.0 and a 150px view, a bottom dock runs 150 → -40 → 0 and a top dock runs
      // -150 → 40 → 0. The overshoot always points away from the dock's own edge.
      float initialY = (slightOffscreen) ? view.getHeight() : 0;
      float firstPassY = -ViewUtils.scale(20, this.density);
      if (top) {
         // Upside down
         initialY = -initialY;
         firstPassY = -firstPassY;
      }
      final ObjectAnimator animator = 
         ObjectAnimator.ofFloat(view, "translationY", 
            initialY, firstPassY, 0);
      animator.setInterpolator(new DockBounceInterpolator());
      animator.setDuration(1100);
      return animator;
   }

   /**
    * Places the dock root into a popup window over the activity's decor view.
    */
   public final void show(Activity activity) {
      final Context applicationContext = activity.getApplicationContext();
      final View contentView = views.root;

      final FrameLayout.LayoutParams layoutParams;

      // Take gravity into account - top = true<=>the dock is at the ceiling
      final int gravity = 
          top ? Gravity.TOP : Gravity.BOTTOM;

      boolean isTabletAndNotRecApps = 
            ViewUtils.isTablet(applicationContext)
            && !(this.promotion instanceof RecommendedAppsPromotion);

      // If we're on a tablet, and the promotion is not the Recommended Apps Promotion 
      // define the dock dimensions explicitely
      if (isTabletAndNotRecApps) {
         // OR-ing in CENTER_HORIZONTAL centres
         // the 575dp tablet dock; the height still comes from the root's own layout params.
         layoutParams = new FrameLayout.LayoutParams(
               ViewUtils.scale(575, this.density),
               contentView.getLayoutParams().height,
               // Always centered horizontally
               gravity | Gravity.CENTER_HORIZONTAL);
      } else {
         // If not on a tablet, just take the dock 
         // dimensions from its own layout params
         layoutParams = new FrameLayout.LayoutParams(
            contentView.getLayoutParams().width, 
            contentView.getLayoutParams().height, 
            gravity);
      }

      // Get the root deco view
      final FrameLayout deco = 
            (FrameLayout) activity.getWindow().
               getDecorView();

      // Apply all the layout parameters we [may] have calculated above
      views.root.setLayoutParams(layoutParams);

      // Close the previous popup
      if (popupWindow != null) {
         // Only one popup per dock stays open, since show() may run again on a later layout.
         popupWindow.dismiss();
         ((ViewGroup) popupWindow.getContentView()).removeView(views.root);
      }

      // Get the height: 50dp
      dockHeight = (int) (density * 50);
      // Create popup window container  
      final FrameLayout popupWindowContentView = 
         new FrameLayout(activity);
      // Add the dock UI root
      popupWindowContentView.addView(views.root);

      // Create the actual popup window with the width 
      // of the entire screen and dock height
      popupWindow = new PopupWindow(
            popupWindowContentView,
            ViewGroup.LayoutParams.MATCH_PARENT, 
            dockHeight * 2);

      // Initial background:  full transparent
      popupWindow.setBackgroundDrawable(
         new ColorDrawable(
            activity.getResources().
               getColor(android.R.color.transparent)));

      // Route touches either to the dock or to the decor view underneath
      popupWindow.setTouchInterceptor(new DockTouchListener(this, deco));
      // Clipping is off so update() can place the window past the screen edge, as the hiding shift
      // below does. At density 2.0, dockHeight is 100px, the popup is 200px tall, and the hidden
      // shift is -100px.
      popupWindow.setClippingEnabled(false);
      // Same TOP/BOTTOM choice as the layout gravity, now used to anchor the popup against the
      // decor view.
      int gravity2;

      // Calculate containing view gravity
      gravity2 = top ? Gravity.TOP : Gravity.BOTTOM;

      // Only a top dock with useStatusBarOffset moves down by the status bar height. Bottom docks
      // always use 0.
      int yOffset = 0;

      // Calculate y offset
      if (top && useStatusBarOffset) {
         yOffset = statusBarHeight;
      }

      // Pass the x offset of 0, and the calculated y offset to account for the status bar
      popupWindow.showAtLocation(deco, gravity2, 0, yOffset);
      // A dock already marked shown stays in place. Otherwise it waits off screen until animateIn
      // moves it to its final y.
      if (shown) {
         popupWindow.update();
      } else {
         // Shift the popup along y axis to ensure it's hidden
         popupWindow.update(0, -dockHeight, 
            popupWindow.getWidth(), popupWindow.getHeight());
      }
   }

   /**
    * Rounds only the corners facing away from the dock's screen edge. The 12 is passed as is and
    * is not multiplied by density.
    */
   public final void applyCornerRadius(View root, int color) {
      // Radius of the corners facing away from the dock's screen edge
      final float fullSizeCornerRadius = 12;
      // Corners at the dock's screen edge stay square
      final float buttonCornerRadius = 0;

      // These are four x/y radius pairs. For a top dock the first two pairs are 0 and the last two
      // are 12; the bottom dock uses the reverse.
      float[] topCorners = { buttonCornerRadius, buttonCornerRadius, 
            buttonCornerRadius, buttonCornerRadius,
            fullSizeCornerRadius, fullSizeCornerRadius, 
            fullSizeCornerRadius, fullSizeCornerRadius  };
      float[] bottomCorners = { fullSizeCornerRadius, fullSizeCornerRadius, 
            fullSizeCornerRadius, fullSizeCornerRadius, 
            buttonCornerRadius, buttonCornerRadius, 
            buttonCornerRadius, buttonCornerRadius };
      float[] corners = (top) ? topCorners : bottomCorners;
      ViewUtils.setBackground(root, 
         ViewUtils.createRoundedDrawable(color, corners));
   }

   /**
    * Copies display fields from the promotion. Any type other than GridPromotion or
    * RecommendedAppsPromotion throws. Recommended apps leave imageUrl as it was.
    */
   public final void bindPromotion(Promotion newPromo) {
      // Get the content from GridPromotion
      if (newPromo instanceof GridPromotion) {
         GridPromotion gridPromo = (GridPromotion) newPromo;
         this.text = gridPromo.getProperties().titleBarText;
         this.textColor = gridPromo.getProperties().titleBarColor;
         this.backgroundColor = gridPromo.getProperties().titleBarBgColor;
         this.imageUrl = gridPromo.getProperties().titleBarIcon;
         // Get the content from RecommendedAppsPromotion
      } else if (newPromo instanceof RecommendedAppsPromotion) {
         final RecommendedAppsPromotion recommendedAppsPromo = (RecommendedAppsPromotion) newPromo;
         // Recommended apps use their title with fixed colors
         this.text = recommendedAppsPromo.title;
         // 2130706432 is 0x7F000000, black at about half alpha. -1 is 0xFFFFFFFF, opaque white.
         this.textColor = 2130706432;
         this.backgroundColor = -1;
      } else {
         throw new RuntimeException("Unknown promotion to show promotion dock for");
      }
   }

   /**
    * Does nothing unless the current promotion is a RecommendedAppsPromotion. It needs views to be
    * set.
    */
   public final void updateBadge(boolean emergeAnimation) {
      // Badge is only used for recommended apps promos
      if (!(this.promotion instanceof RecommendedAppsPromotion)) {
         return;
      }

      final int appsBadgeValue = 
         ((RecommendedAppsPromotion) this.promotion).getUnreadCount();

      // A zero or negative unread count counts as no badge.
      if (appsBadgeValue <= 0) {
         this.hasBadge = false;
         // No badge: hide icon and badge, shift the label
         ViewHelper.setScaleX(this.views.icon, 0);
         ViewHelper.setScaleX(this.views.badge, 0);
         // This moves the label 28dp back toward the leading edge, into the space the hidden icon
         // leaves.
         ViewHelper.setTranslationX(this.views.label, -ViewUtils.scale(28, this.density));
      } else {
         // Show badge
         this.hasBadge = true;
         // A 300 delay is used only when the badge should emerge; otherwise it is 0.
         final int delay = emergeAnimation ? 300 : 0;

         // Set the badge text to the unread items count
         this.views.badge.setText(Integer.toString(appsBadgeValue));

         // Animate the icon and badge in and move the label back
         ViewPropertyAnimator.animate(this.views.icon).setDuration(delay).scaleX(1).scaleY(1);
         ViewPropertyAnimator.animate(this.views.badge).setDuration(delay).scaleX(1).scaleY(1);
         ViewPropertyAnimator.animate(this.views.label).setDuration(delay).translationX(0);
      }
   }

   /**
    * Type 0 slides in at once, type 1 slides in with a 200 delay, and type 2 bounces in from fully
    * off screen. Any other type shows the dock without animation and without the completion event.
    */
   public final void animateIn(final View dockRoot, final int animationType) {
      // Report about the dock showing
      EventBusHolder.getBus().
         post(new PromotionShown(this.promotion.getKey()));

      // Animate the dock into view
      ObjectAnimator animator = null;

      switch (animationType) {
      case 0:
         animator = createSlideAnimator(dockRoot, 0);
         break;
      case 1:
         animator = createSlideAnimator(dockRoot, 200);
         break;
      case 2:
         animator = createEntranceAnimator(dockRoot, true);
         break;
      default:
         animator = null;
      }
      if (animator != null) {
         // Report once the animation is over
         animator.addListener(new ShowDockListener(this));
         animator.start();
      }

      // Enabled and visible
      dockRoot.setVisibility(View.VISIBLE);
      dockRoot.setEnabled(true);

      if (popupWindow != null) {
         int y = 0;
         // Unlike show(), this does not check top. It relies on statusBarHeight being 0 for bottom
         // docks.
         if (useStatusBarOffset) {
            y = statusBarHeight;
         }
         popupWindow.update(0, y, 
            popupWindow.getWidth(), popupWindow.getHeight());
      }
   }

   /**
    * PromotionDismissed is posted for every animation type, before any hiding happens.
    */
   public final void animateOut(View dockRoot, int animationType) {
      EventBusHolder.getBus().post(new PromotionDismissed(promotion.getKey()));

      // None<=>dismiss
      if (animationType == 0) {
         // Type 0 hides at once and posts PromotionClicked right away instead of after an
         // animation.
         EventBusHolder.getBus().post(new PromotionClicked(promotion.getKey()));
         dockRoot.clearAnimation();
         dockRoot.setVisibility(View.INVISIBLE);
         dockRoot.setEnabled(false);
         updatePopupPosition(dockRoot);
      } else {
         // Animate the dock out of view
         ObjectAnimator animator = null;
         // Types 1 and 2 slide out over 200. Any other non-zero type posts only PromotionDismissed
         // and leaves the dock visible.
         switch (animationType) {
         case 1:
         case 2:
            animator = 
               ObjectAnimator.ofFloat(dockRoot, "translationY", 
                  0, getTranslationDistance(dockRoot, top));
            animator.setDuration(200);
            break;
         default:
            animator = null;
         }

         // HideDockListener posts PromotionClicked and disables the root when it runs.
         if (animator != null) {
            // Hide the dock once animation is over
            animator.addListener(new HideDockListener(this, dockRoot));
            animator.start();
         }
      }
   }

}
