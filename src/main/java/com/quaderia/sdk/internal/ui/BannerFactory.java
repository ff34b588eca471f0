/*
 * Builds the banner UI in code, with no XML layouts. buildBanner assembles a FrameLayout container
 * holding a horizontal row: an icon (or, for sponsored banners, a red rounded badge with a text
 * overlay), a label that takes the leftover width, and an arrow button. It returns handles to
 * these views in RowViews so callers can set badge text or animate them. The container background
 * is either a flat colour or a layered shadow from createShadowDrawable. applyPressableBackground
 * separately gives any view rounded normal and pressed backgrounds.
 */
package com.quaderia.sdk.internal.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.quaderia.sdk.internal.utils.ViewUtils;
import com.quaderia.sdk.internal.views.ArrowDrawable;
import com.quaderia.sdk.internal.views.IconDrawable;

/**
 * Factory for the banner views and their drawables.
 *
 */
public final class BannerFactory {
	
	/**
	 * Holds direct references to the views buildBanner creates. badge is null unless the banner is
	 * sponsored.
	 */
	public final static class RowViews {
		
		public FrameLayout root;
		public LinearLayout row;
		public ImageView icon;
		public TextView badge;
		public TextView label;
		public View button;
		
		public RowViews(FrameLayout root, LinearLayout row, TextView text, View button, ImageView icon, TextView badge) {
			this.root = root;
			this.row = row;
			this.label = text;
			this.button = button;
			this.icon = icon;
			this.badge = badge;
		}
		
	}
	
	/**
	 * size is in dp and is truncated to whole pixels. For example, 50 dp at density 2.0 gives a
	 * 100 by 100 pixel bounds square.
	 */
	public static Drawable createIconDrawable(Context context, int size) {
		final float density = context.getResources().getDisplayMetrics().density;
		final int bounds = (int) (size * density);
		final IconDrawable iconDrawable = new IconDrawable(context);
		iconDrawable.setBounds(0, 0, bounds, bounds);
		
		return iconDrawable;
	}

	/**
	 * Layers 0 to 2 are grey at alpha 70*i/4 with integer division, giving 17, 35 and 52, from
	 * faintest to darkest. LayerDrawable insets each later layer by the padding of the earlier
	 * ones, on the bottom or top edge. So the background colour layer sits innermost, and the grey
	 * layers show as a band that darkens toward the banner.
	 */
	private static LayerDrawable createShadowDrawable(int backgroundColor, boolean bottom, float density) {
		Drawable[] shadows = new Drawable[4];
		ShapeDrawable shadow = null;
	
		for (int i = 1; i < 4; i++) {
			shadow = new ShapeDrawable();
			shadow.getPaint().setColor(0xFF333333);
			shadow.setAlpha(70 * i / 4);
			
			if (bottom)
				shadow.setPadding(0, 0, 0, (int) (ViewUtils.scale(4 - i, density) * 0.3f));
			else
				shadow.setPadding(0, (int) (ViewUtils.scale(4 - i, density) * 0.3f), 0, 0);
	
			shadows[i - 1] = shadow;
		}
	
		shadows[3] = new ColorDrawable(backgroundColor);
	
		return new LayerDrawable(shadows);
	}
	
	public static RowViews buildBannerStyle(Context context, String label, int textColor, int backgroundColor, int height, boolean drawArrow) {
		return buildBanner(context, label, textColor, backgroundColor, height, drawArrow, false, false, false);
	}
	
	public static RowViews buildBanner(Context context, String label, int textColor, int backgroundColor, int height, boolean drawArrow, boolean sponsored, boolean shadow, boolean bottom) {
		final float density = context.getResources().getDisplayMetrics().density;
		final FrameLayout rowContainer = new FrameLayout(context);
		
		// The fixed id together with save enabled lets Android save and restore this container's
		// view state. Two banners with the same id in one hierarchy would share that key.
		rowContainer.setId(500);
		rowContainer.setSaveEnabled(true);
		
		// It is truncated to an int. For example, 50 dp at density 1.5 gives 75 pixels.
		final int scaledHeight = (int) (height * density);
		
		// a bottom shadow needs one extra pixel row below the banner
		final RelativeLayout.LayoutParams rowContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
							shadow && bottom ? (scaledHeight + ViewUtils.scale(1, density)) : scaledHeight);
		
		// These are RelativeLayout params, so the top alignment and height only apply when the
		// caller adds the container to a RelativeLayout.
		rowContainerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		rowContainer.setLayoutParams(rowContainerParams);
		
		if (shadow) {
			ViewUtils.setBackground(rowContainer, createShadowDrawable(backgroundColor, bottom, density));
		} else {
			rowContainer.setBackgroundColor(backgroundColor);
		}
		
		final LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// The row is always 35 dp tall and centred vertically, whatever height is passed. Only the
		// container takes the requested height.
		row.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (35 * density), Gravity.CENTER));
		rowContainer.addView(row);
		
		final ImageView icon = new ImageView(context);
		TextView badge = null;
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		// One 35 dp square size is used for the icon slot, the sponsored badge width and the arrow
		// button.
		final int buttonDimension = (int) (35 * density);
		icon.setLayoutParams(new LinearLayout.LayoutParams(buttonDimension, buttonDimension));
		
		if (sponsored) {
			final RelativeLayout badgeHolder = new RelativeLayout(context);
			final RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(buttonDimension, ViewGroup.LayoutParams.MATCH_PARENT);
			badge = new TextView(context);
			badge.setLayoutParams(tvParams);
			badge.setTextColor(0xffffffff);
			badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			badge.setTypeface(null, Typeface.BOLD);
			badge.setGravity(Gravity.CENTER);
			
			int rounded = ViewUtils.scale(12, density);
			// Eight equal radii round all four corners by 12 scaled units.
			RoundRectShape roundRectShape = new RoundRectShape(new float[] { rounded, rounded, rounded, rounded, rounded, rounded, rounded, rounded }, null, null);
			ShapeDrawable sd = new ShapeDrawable(roundRectShape);
			sd.getPaint().setColor(0xffe2393d);
			// Without an intrinsic size, a ShapeDrawable reports -1. This gives CENTER_INSIDE a
			// 100 by 100 size to scale down into the padded icon.
			sd.setIntrinsicHeight(100);
			sd.setIntrinsicWidth(100);
			icon.setImageDrawable(sd);
			
			int padding = ViewUtils.scale(7, density);
			icon.setPadding(padding, padding, padding, padding);
			
			// Both views sit at the RelativeLayout origin, so the badge TextView is drawn on top
			// of the red shape. Its text is never set here; callers set it through RowViews.badge.
			badgeHolder.addView(icon); 
			badgeHolder.addView(badge);
			badgeHolder.setPadding(ViewUtils.scale(3, density), 0, 0, 0);
			row.addView(badgeHolder);
		} else {
			final IconDrawable iconDrawable = new IconDrawable(context);
			iconDrawable.setBounds(0, 0, scaledHeight, scaledHeight);
			// The image is a separate drawable sized to the banner height in dp, for example 50 dp
			// at density 2.0 gives 100 pixels.
			icon.setImageDrawable(createIconDrawable(context, height));
			row.addView(icon);
		}
		
		final TextView text = new TextView(context);
		// Zero width with weight 1 makes the label take all row width left between the icon slot
		// and the button.
		final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		textParams.weight = 1;
		text.setLayoutParams(textParams);
		text.setTextColor(textColor);
		text.setText(label);
		text.setIncludeFontPadding(false);
		
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		text.setTypeface(null, Typeface.BOLD);
		text.setGravity(Gravity.CENTER_VERTICAL);
		row.addView(text);
		
		final View button = new View(context);
		button.setLayoutParams(new LinearLayout.LayoutParams(buttonDimension, buttonDimension));
		
		// Sponsored banners ignore textColor for the arrow and derive its colour from white
		// through darkenColor.
		final ArrowDrawable arrowDrawable = new ArrowDrawable(context, drawArrow, sponsored ? ViewUtils.darkenColor(0xffffffff, 0.5f) : textColor);
		
		ViewUtils.setBackground(button, arrowDrawable);
		
		row.addView(button);
		
		// Sponsored banners start with icon and badge at zero scale, so they are invisible. The
		// label is shifted 28 scaled units left into the space they leave. Callers must scale them
		// back up to show them.
		if (sponsored) {
			ViewHelper.setScaleX(icon, 0);
			ViewHelper.setScaleY(icon, 0);
			ViewHelper.setScaleX(badge, 0);
			ViewHelper.setScaleY(badge, 0);
			ViewHelper.setTranslationX(text, -ViewUtils.scale(28, density));
		}
		
		return new RowViews(rowContainer, row, text, button, icon, badge);
	}

	public static void applyPressableBackground(View view, int color, float density) {
		int rounded = ViewUtils.scale(5, density);
		
		StateListDrawable bg = new StateListDrawable();
		
		// The pressed state needs its own ShapeDrawable, because the two states use different
		// paint colours and paint belongs to each drawable.
		RoundRectShape roundRectShape = new RoundRectShape(new float[] { rounded, rounded, rounded, rounded, rounded, rounded, rounded, rounded }, null, null);
		ShapeDrawable sd = new ShapeDrawable(roundRectShape);
		// Horizontal padding of 12 dp is applied to the view through its background, so it is
		// identical in both states.
		sd.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
		sd.getPaint().setColor(color);
		
		roundRectShape = new RoundRectShape(new float[] { rounded, rounded, rounded, rounded, rounded, rounded, rounded, rounded }, null, null);
		ShapeDrawable pressedSd = new ShapeDrawable(roundRectShape);
		pressedSd.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
		pressedSd.getPaint().setColor(ViewUtils.darkenColor(color, 1.025f));
		
		// StateListDrawable uses the first state that matches. The pressed entry must be added
		// before the WILD_CARD entry, which matches every state, or it would never show.
		bg.addState(new int[] { android.R.attr.state_pressed }, pressedSd);
		bg.addState(StateSet.WILD_CARD, sd);
		ViewUtils.setBackground(view, bg);
	}
	
}
