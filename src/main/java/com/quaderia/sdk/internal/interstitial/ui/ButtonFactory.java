/*
 * Builds the interstitial's call-to-action button: bold, centred text on a pressable background
 * colored from the promotion.
 */
package com.quaderia.sdk.internal.interstitial.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.quaderia.sdk.internal.promo.model.InterstitialPromotion;
import com.quaderia.sdk.internal.ui.BannerFactory;

/**
 * promotion must be set before buildCloseButton. Its properties give the text, colors and background.
 */
public final class ButtonFactory {
    public final Context context;
    public final float density;
    public int mode;
    public InterstitialPromotion promotion;

    public ButtonFactory(Context context) {
        this.mode = 1;
        this.context = context;
        // Cached once so that buildCloseButton can pass it to applyPressableBackground to scale
        // the background.
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public final Button buildCloseButton() {
        Button button = new Button(this.context);
        // Every button this factory builds gets the same fixed id, 800.
        button.setId(800);
        button.setTextColor(this.promotion.getProperties().actionButtonColor);
        button.setTypeface(null, Typeface.BOLD);
        button.setGravity(Gravity.CENTER);
        // The size is in scaled pixels, so the text follows the user's font size setting as well
        // as the screen density.
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
        button.setText(this.promotion.getProperties().actionButtonText);
        BannerFactory.applyPressableBackground(button, this.promotion.getProperties().actionButtonBgColor, this.density);
        return button;
    }
}
