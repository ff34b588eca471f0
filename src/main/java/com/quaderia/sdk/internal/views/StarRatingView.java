package com.quaderia.sdk.internal.views;

import android.content.Context;
import android.widget.RatingBar;

/**
 * Five small stars filled to the rating, shown under an app's title. It only displays; touches
 * do not change it.
 */
public class StarRatingView extends RatingBar {

    public StarRatingView(Context context) {
        super(context, null, android.R.attr.ratingBarStyleSmall);
    }
}
