/*
 * Builds one recommended-app card entirely in code. A fixed-width RelativeLayout holds a banner
 * image under a dark gradient overlay, a badge and icon on the image's bottom-right, a title and
 * description below it, and an install button beside them. The constructor lays out every child
 * once. setup then fills the texts, badge, click listener and image for one app, while
 * setupLoading shows a spinner where the button was. Because setup resets both visibilities, a
 * card shown as loading can later switch to a loaded app. Sibling placement depends on the ids 700
 * to 703 set in the constructor.
 */
package com.quaderia.sdk.internal.views.recommended_apps;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.ui.BannerFactory;
import com.quaderia.sdk.internal.utils.ViewUtils;
import com.quaderia.sdk.internal.views.PulseAnimation;

import java.lang.reflect.Constructor;
import java.util.Locale;

public final class RecommendedAppView extends FrameLayout {

    public RelativeLayout container;

    public ImageView appImage;

    public ProgressBar progressBar;

    public ImageView imageOverlay;

    public TextView badgeText;

    public View trendingIcon;

    public TextView titleText;

    public TextView descriptionText;

    public Button installButton;

    public RecommendedAppView(Context context) {
        super(context);
        // Every size below goes to ViewUtils.scale as a number together with this screen density.
        float density = context.getResources().getDisplayMetrics().density;

        // -2 is WRAP_CONTENT, so the card takes the size of its single container child.
        setLayoutParams(new FrameLayout.LayoutParams(-2, -2));

        container = new RelativeLayout(context);
        // Fixed width of 300 scaled units with wrapped height; padding is 10 on the sides, 7 on
        // top and none at the bottom.
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewUtils.scale(300, density), -2));
        container.setPadding(ViewUtils.scale(10, density), ViewUtils.scale(7, density),
                ViewUtils.scale(10, density), 0);
        addView(container);

        appImage = new ImageView(context);
        // The banner is 260 by 150 scaled units with a 10-unit gap below it; FIT_XY stretches any
        // image to exactly that box, ignoring its aspect ratio.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                ViewUtils.scale(260, density), ViewUtils.scale(150, density));
        imageParams.setMargins(0, 0, 0, ViewUtils.scale(10, density));
        appImage.setScaleType(ImageView.ScaleType.FIT_XY);
        appImage.setLayoutParams(imageParams);
        // Ids 700 to 703 let the RelativeLayout rules below refer to siblings, and each id must be
        // set before a rule names it.
        appImage.setId(700);
        container.addView(appImage);

        progressBar = new ProgressBar(context);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(-2, -2);
        progressParams.setMargins(ViewUtils.scale(110, density), ViewUtils.scale(50, density), 0, 0);
        // Rule 6 is ALIGN_TOP; with the 110 left and 50 top margins, the spinner sits near the
        // middle of the 260 by 150 image.
        progressParams.addRule(6, appImage.getId());
        progressBar.setLayoutParams(progressParams);
        container.addView(progressBar);

        imageOverlay = new ImageView(context);
        // Reuses the same params object as appImage, so with no rules the overlay takes the
        // image's size and position; it is added after the image, so it draws on top of it.
        imageOverlay.setLayoutParams(imageParams);
        // Runs from transparent at the top to 0x88 black at the bottom, darkening the lower part
        // of the image where the badge sits.
        GradientDrawable overlay = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0, 0x33000000, 0x88000000});
        overlay.setGradientCenter(0.2f, 0.2f);
        imageOverlay.setImageDrawable(overlay);
        container.addView(imageOverlay);

        badgeText = new TextView(context);
        RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(
                -2, ViewUtils.scale(20, density));
        badgeParams.setMargins(0, 0, ViewUtils.scale(10, density), 0);
        // Rules 8 and 7 are ALIGN_BOTTOM and ALIGN_RIGHT; they pin the 20-unit-high badge to the
        // image's bottom-right corner, 10 units in from the right edge.
        badgeParams.addRule(8, appImage.getId());
        badgeParams.addRule(7, appImage.getId());
        badgeText.setLayoutParams(badgeParams);
        badgeText.setTextColor(0xffdddddd);
        badgeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badgeText.setTypeface(Typeface.DEFAULT_BOLD);
        badgeText.setGravity(Gravity.CENTER);
        badgeText.setId(701);
        container.addView(badgeText);

        trendingIcon = new View(context);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                ViewUtils.scale(20, density), ViewUtils.scale(20, density));
        // The negative right margin pulls the icon 3 units into the badge's space, closing the gap
        // between them.
        iconParams.setMargins(0, 0, ViewUtils.scale(-3, density), 0);
        iconParams.addRule(8, appImage.getId());
        // Rule 0 is LEFT_OF and depends on the badge's id 701 being set above.
        iconParams.addRule(0, badgeText.getId());
        trendingIcon.setLayoutParams(iconParams);
        container.addView(trendingIcon);

        titleText = new TextView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 3 is BELOW; the description is placed below the title in the same way.
        titleParams.addRule(3, appImage.getId());
        titleText.setLayoutParams(titleParams);
        titleText.setSingleLine();
        // Single line, at most 150 units wide and ellipsized at the end, so the text ends before
        // the install button, which spans 160 to 260 across the image's width.
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setMaxWidth(ViewUtils.scale(150, density));
        titleText.setTextColor(0xff000000);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setId(702);
        container.addView(titleText);

        descriptionText = new TextView(context);
        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(-2, -2);
        descParams.addRule(3, titleText.getId());
        descriptionText.setLayoutParams(descParams);
        descriptionText.setSingleLine();
        descriptionText.setEllipsize(TextUtils.TruncateAt.END);
        descriptionText.setMaxWidth(ViewUtils.scale(150, density));
        // An alpha of 0x7f makes the description roughly half-transparent black.
        descriptionText.setTextColor(0x7f000000);
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        descriptionText.setId(703);
        container.addView(descriptionText);

        installButton = new Button(context);
        RelativeLayout.LayoutParams button = new RelativeLayout.LayoutParams(
                ViewUtils.scale(100, density), -2);
        button.setMargins(0, ViewUtils.scale(2, density), 0, ViewUtils.scale(2, density));
        // ALIGN_TOP to the title, ALIGN_BOTTOM to the description and ALIGN_RIGHT to the image:
        // the 100-unit button sits at the right edge and stretches over both text lines.
        button.addRule(6, titleText.getId());
        button.addRule(8, descriptionText.getId());
        button.addRule(7, appImage.getId());
        installButton.setLayoutParams(button);
        BannerFactory.applyPressableBackground(installButton, 0xFF61DE26, density);
        // Placeholder label; setup replaces it with the app's own button text.
        installButton.setText("Install now".toUpperCase(Locale.US));
        installButton.setTextColor(0xFFFFFFFF);
        installButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        installButton.setTypeface(Typeface.DEFAULT_BOLD);
        container.addView(installButton);
    }

    public final void setup(Context context, RecommendedAppsPromotion promotion,
            RecommendedAppsPromotion.RecommendedApp recommendedApp, long sessionTime) {
        // Undoes what setupLoading does, so a card first shown as loading switches back to the
        // button.
        installButton.setVisibility(VISIBLE);
        progressBar.setVisibility(INVISIBLE);

        titleText.setText(recommendedApp.name);
        descriptionText.setText(recommendedApp.description);
        installButton.setText(recommendedApp.buttonText);

        // Sponsored apps get a translucent white SPONSORED badge and no icon background; other
        // apps get a trending badge and a pulsing icon.
        if (recommendedApp.sponsored) {
            SpannableString sponsored = new SpannableString("SPONSORED");
            sponsored.setSpan(new ForegroundColorSpan(0x66ffffff), 0, sponsored.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            badgeText.setText(sponsored);
            ViewUtils.setBackground(trendingIcon, null);
        } else {
            String number = recommendedApp.trendingNumber;

            // For a trendingNumber of "3" the badge reads "3 TRENDING", with only the "3" in
            // opaque white and the rest in the badge's 0xffdddddd.
            SpannableString trending = new SpannableString(number + " TRENDING");
            trending.setSpan(new ForegroundColorSpan(0xffffffff), 0, number.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            badgeText.setText(trending);
            ViewUtils.setBackground(trendingIcon, new PulseAnimation());
        }

        // A new listener on each call replaces the earlier one, so the button acts on the app
        // passed last.
        installButton.setOnClickListener(new RecommendedAppClickListener(this, promotion,
                sessionTime, recommendedApp, context));

        // Universal Image Loader shows the image at imageUrl in appImage.
        ImageLoader.getInstance().displayImage(recommendedApp.imageUrl, appImage);
    }

    /**
     * Shows a spinner in place of the install button; texts, badge and listener from any earlier
     * setup are left as they were.
     */
    public final void setupLoading(Context context) {
        installButton.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
        // On API 11 and above, the plain bar is swapped for a Holo-styled one at the same child
        // index, which keeps it below the overlay added after it.
        if (Build.VERSION.SDK_INT >= 11) {
            int index = container.indexOfChild(progressBar);
            container.removeView(progressBar);

            // rebuilds the progress bar in the Holo style, looking the four-argument constructor up by reflection
            try {
                Class classToLoad = Class.forName("android.widget.ProgressBar");
                Constructor constructor = classToLoad.getConstructor(Context.class,
                        AttributeSet.class, Integer.TYPE, Integer.TYPE);
                progressBar = (ProgressBar) constructor.newInstance(context, null, 0, android.R.style.Widget_Holo_ProgressBar);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                // These are the same 110 and 50 margins and the same ALIGN_TOP rule the
                // constructor uses, here multiplied by density directly, so the new bar sits where
                // the old one did.
                params.setMargins((int) (110 * context.getResources().getDisplayMetrics().density),
                        (int) (50 * context.getResources().getDisplayMetrics().density),
                        0, 0);
                params.addRule(6, appImage.getId());
                progressBar.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            container.addView(progressBar, index);
        }
    }
}
