/*
 * Builds the overlay's two view trees in code and stores every view it creates in the PromoViews
 * it is given. The item view shows the selected promotion's thumbnail, icon, title, optional
 * rating and optional call-to-action button. The pager layout holds the thumbnail pager, page
 * indicator, separator and footer. Tablets and layoutVariant 1 stack the item view above the
 * pager, while other phone variants pin a 155 dp pager to the bottom and fill the space above with
 * the item view. Each build positions itself by the other's id, so stacked use needs buildItemView
 * first and the phone arrangement needs buildPagerLayout first, or the stored field read is null.
 */
package com.quaderia.sdk.internal.gridpromo.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.view.ViewPager;
import com.nineoldandroids.view.ViewHelper;
import com.quaderia.sdk.internal.ui.BannerFactory;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.utils.ViewUtils;
import com.quaderia.sdk.internal.views.CirclePageIndicator;
import com.quaderia.sdk.internal.views.StarRatingView;
import com.quaderia.sdk.internal.views.layout.ViewSizes;

import java.util.Locale;

public final class PromoViewFactory {
    /**
     * Pixels per dp; sizes here multiply by it and truncate, e.g. 155 dp at density 1.5 gives 232
     * px.
     */
    public final float density;
    /**
     * Pixels per sp, which follows the user's font scale, unlike density.
     */
    private final float scaledDensity;
    public final Context context;
    public GridPromotion promotion;
    /**
     * 1 chooses the stacked arrangement on phones; tablets stack whatever the value, but footer
     * height depends on this value alone.
     */
    public int layoutVariant = 1;

    public PromoViewFactory ( final Context context ) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        this.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Produces the layout for the thumbnail pager.
     *
     * @param views The other views.
     * @return The view.
     */
    public final View buildPagerLayout ( final PromoViews views ) {
        final LinearLayout layout = new LinearLayout(this.context);
        // 605 is the id that the phone arrangement of buildItemView places itself above.
        layout.setId(605);

        RelativeLayout.LayoutParams params;
        // Stacked: fill the space below the item view, id 602. Otherwise a fixed 155 dp band at
        // the bottom, 310 px at density 2.
        if (ViewUtils.isTablet(this.context) || this.layoutVariant == 1) {
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW, views.itemLayout.getId());
        } else {
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(155 * density));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        layout.setLayoutParams(params);

        layout.setOrientation(LinearLayout.VERTICAL);
        final int backgroundColor = Color.argb(255, 220, 220, 220);
        if (ViewUtils.isTablet(this.context)) {
            // Tablets get 12 for the last four of the eight radii values, the same array
            // BlurBackgroundTask uses for its tablet background.
            ViewUtils.setBackground(layout, ViewUtils.createRoundedDrawable(backgroundColor,
                new float[] { 0, 0, 0, 0, 12, 12, 12, 12 }));
        } else {
            ViewUtils.setBackground(layout, new ColorDrawable(backgroundColor));
        }
        // Stored so the phone arrangement of buildItemView can anchor above this layout by id.
        views.pagerContainer = layout;

        final ViewPager pager = new ViewPager(this.context);
        // Zero height with weight 1 makes the pager take whatever height the indicator, separator
        // and footer leave in this vertical layout.
        final LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        pagerParams.weight = 1;
        pager.setLayoutParams(pagerParams);
        pager.setMinimumHeight((int)(220 * density));
        layout.addView(pager);
        views.pager = pager;

        final CirclePageIndicator indicator = new CirclePageIndicator(this.context);
        indicator.setPadding(0, (int)(2 * density), 0, (int)(2 * density));
        indicator.setStrokeWidth(0);
        indicator.setPageColor(Color.argb(255, 165, 163, 155));
        indicator.setFillColor(Color.BLACK);
        indicator.setCentered(true);
        views.pagerIndicator = indicator;
        // The indicator sits below the pager, except in the second phone layout where it goes into the footer.
        if (ViewUtils.isTablet(this.context) || this.layoutVariant == 1) {
            final LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (ViewUtils.isTablet(this.context)) {
                // Only tablets get this 6 dp bottom margin, computed by ViewUtils.scale instead of
                // the multiply-and-cast used elsewhere.
                indicatorParams.setMargins(0, 0, 0, ViewUtils.scale(6, density));
            }
            indicator.setLayoutParams(indicatorParams);
            layout.addView(indicator);
        }

        final View separatorView = new View(this.context);
        separatorView.setBackgroundColor(Color.argb(255, 209, 202, 198));
        // The cast truncates, so at density 0.75 the separator is 0 px tall.
        separatorView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(1 * density)));
        layout.addView(separatorView);

        final FrameLayout footer = new FrameLayout(this.context);
        // 44 dp when layoutVariant is 1 and 35 dp otherwise, tablet or not; at density 2 that is
        // 88 or 70 px.
        float height = 35.0f * this.density;
        if (this.layoutVariant == 1) {
            height = 44.0f * this.density;
        }
        footer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)height));
        layout.addView(footer);

        // This footer icon gets no image here; it is only stored as iconImage.
        final ImageView iconView = new ImageView(this.context);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        iconParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        iconParams.setMargins((int) (8 * density), 0, 0, 0);
        iconView.setLayoutParams(iconParams);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        footer.addView(iconView);
        views.iconImage = iconView;

        final TextView textView = new TextView(this.context);
        final FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        textParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        textParams.setMargins(0, 0, (int) (8 * density), 0);
        textView.setLayoutParams(textParams);
        textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        textView.setLines(2);
        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        textView.setTextColor(Color.argb(255, 73, 70, 65));
        textView.setIncludeFontPadding(false);
        // Locale.US keeps the uppercasing the same on every device, whatever its default locale.
        textView.setText("Powered\nby Xplode".toUpperCase(Locale.US));
        views.poweredByText = textView;
        footer.addView(textView);

        // Not the exact opposite of the earlier check: on a phone whose layoutVariant is neither 1
        // nor 2, the indicator is added to neither the layout nor the footer. Here it needs
        // FrameLayout params because the footer becomes its parent.
        if (!ViewUtils.isTablet(this.context) && this.layoutVariant == 2) {
            final FrameLayout.LayoutParams pagerFooterParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            pagerFooterParams.gravity = Gravity.CENTER;
            indicator.setLayoutParams(pagerFooterParams);
            footer.addView(indicator);
        }

        return layout;
    }

    /**
     * Produces the view for the currently selected item.
     *
     * @param views The other views.
     * @param title The main title.
     * @param rating The rating value or null.
     * @param showButton Whether to show a CTA button.
     * @param label The label of the CTA button.
     * @param labelColor The color of the CTA button label.
     * @param ctaColor The background color of the CTA button.
     * @param hasDock Whether a dock shows, which gives tablets the larger top margin.
     * @return The view.
     */
    public final View buildItemView ( final PromoViews views, final String title, final Float rating, final boolean showButton, final String label,
        final int labelColor, final int ctaColor, final boolean hasDock ) {

        final RelativeLayout container = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams params;
        // Stacked: a fixed 232 dp on tablets and 200 dp on phones. Otherwise the view fills the
        // space above the pager layout, which must already be in views.pagerContainer.
        if (ViewUtils.isTablet(this.context) || this.layoutVariant == 1) {
            final int margin = ViewUtils.isTablet(this.context) ? 232 : 200;
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.scale(margin, density));
        } else {
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ABOVE, views.pagerContainer.getId());
        }
        // The 50 dp top margin applies only to tablets with a dock. Everything else gets 35 dp.
        params.setMargins(0, (int) ((ViewUtils.isTablet(this.context) && hasDock) ? 50 * density : 35 * density), 0, 0);
        container.setLayoutParams(params);
        // 602 is the id that the stacked arrangement of buildPagerLayout places itself below.
        container.setId(602);
        views.itemLayout = container;

        final ImageView backgroundView = new ImageView(this.context);
        backgroundView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // DARKEN with half-transparent black dims the thumbnail under the white title text.
        backgroundView.setColorFilter(new PorterDuffColorFilter(0x80000000, PorterDuff.Mode.DARKEN));
        container.addView(backgroundView);
        views.thumbnail = backgroundView;

        final ImageView iconView = new ImageView(this.context);
        // Id 600 anchors the labels' RIGHT_OF and ALIGN_TOP rules and, when stacked, the button's
        // BELOW and ALIGN_LEFT rules.
        iconView.setId(600);
        // One size serves as the icon's width and height and as the height of the labels column.
        final int iconSize = ViewSizes.getSize(this.context);
        views.iconView = iconView;

        final LinearLayout labels = new LinearLayout(this.context);
        labels.setOrientation(LinearLayout.VERTICAL);

        final TextView titleView = new TextView(this.context);
        // The 36-unit height uses scaledDensity, so the box grows with the user's font scale along
        // with the 16 sp text; scaledDensity 3 gives 108 px.
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(36 * scaledDensity)));
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxLines(2);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        titleView.setText(title);
        labels.addView(titleView);
        views.titleView = titleView;

        if (rating != null) {
            final StarRatingView progress = new StarRatingView(this.context);
            // Height 0 with weight 1 lets the stars take whatever height the title leaves in the
            // icon-high labels column.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
            layoutParams.weight = 1;
            progress.setLayoutParams(layoutParams);
            progress.setRating(rating);
            labels.addView(progress);
        }

        Button button = null;
        if (showButton) {
            button = new Button(this.context);
            views.actionButton = button;
            // Id 608 lets the phone arrangement keep the labels left of the button.
            button.setId(608);
            // 280 x 48 dp, i.e. 560 x 96 px at density 2.
            final RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams((int)(280 * density), (int)(48 * density));
            button.setTextColor(labelColor);
            button.setTypeface(null, Typeface.BOLD);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            button.setLines(1);
            button.setSingleLine(true);
            button.setEllipsize(TextUtils.TruncateAt.END);
            button.setText(label);
            // ViewHelper applies alpha through the animation library, which also reaches platforms
            // where View.setAlpha is not available.
            ViewHelper.setAlpha(button, 0.97f);
            BannerFactory.applyPressableBackground(button, ctaColor, density);

            // Both stacked rules refer to the icon's id, which resolves only among children of one
            // RelativeLayout, so the button later joins the icon in centerContainer.
            if (ViewUtils.isTablet(this.context) || this.layoutVariant == 1) {
                buttonParams.addRule(RelativeLayout.BELOW, iconView.getId());
                buttonParams.addRule(RelativeLayout.ALIGN_LEFT, iconView.getId());
                buttonParams.setMargins(0, (int) (16 * density), (int) (32 * density), 0);
                button.setLayoutParams(buttonParams);
            } else {
                buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
                buttonParams.setMargins(0, 0, (int)(16 * density), 0);
                button.setLayoutParams(buttonParams);
            }
        }

        if (ViewUtils.isTablet(this.context) || this.layoutVariant == 1) {
            // A 300 dp wide group centered in the container; icon, labels and button all go in it
            // so their id-based rules resolve against each other.
            final RelativeLayout centerContainer = new RelativeLayout(this.context);
            final RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams((int)(300 * density), LayoutParams.WRAP_CONTENT);
            centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            centerContainer.setLayoutParams(centerParams);
            container.addView(centerContainer);

            final RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iconParams.setMargins((int)(32 * density), 0, 0, 0);
            iconView.setLayoutParams(iconParams);

            final RelativeLayout.LayoutParams labelsParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, iconSize);
            labelsParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
            labelsParams.addRule(RelativeLayout.ALIGN_TOP, iconView.getId());
            labelsParams.setMargins((int)(12 * density), 0, 0, 0);
            labels.setLayoutParams(labelsParams);

            centerContainer.addView(iconView);
            centerContainer.addView(labels);
            if (button != null) {
                centerContainer.addView(button);
            }
        } else {
            // Phone arrangement: the icon sits vertically centered at the left with a 16 dp margin
            // instead of 32 dp.
            final RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            iconParams.setMargins((int)(16 * density), 0, 0, 0);
            iconView.setLayoutParams(iconParams);
            container.addView(iconView);

            final RelativeLayout.LayoutParams labelsParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, iconSize);
            labelsParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
            labelsParams.addRule(RelativeLayout.ALIGN_TOP, iconView.getId());
            labelsParams.setMargins((int)(12 * density), 0, 0, 0);
            // Keeps the labels from running under the button; with no button they stretch to the
            // right edge.
            if (button != null) {
                labelsParams.addRule(RelativeLayout.LEFT_OF, button.getId());
            }
            labels.setLayoutParams(labelsParams);

            if (button != null) {
                container.addView(button);
            }
            container.addView(labels);
        }

        return container;
    }
}
