package com.quaderia.sdk.internal.interstitial.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * Shows one full-size image per item URL and passes each loaded image on to the collage.
 */
final class GalleryAdapter extends android.support.v4.view.PagerAdapter {
    final CollageBitmap collage;
    final int height;
    final int width;
    private final List items;
    private final Context context;

    public GalleryAdapter(Context context, int width, int height, CollageBitmap collage, List items) {
        this.context = context;
        this.items = items;
        this.collage = collage;
        this.width = width;
        this.height = height;
    }

    @Override 
    public final int getCount() {
        // Page count equals the number of item URLs.
        return this.items.size();
    }

    @Override 
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        ImageView imageView = new ImageView(this.context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewPager.LayoutParams cVar = new ViewPager.LayoutParams();
        // -1 is MATCH_PARENT, so each image fills the page.
        cVar.width = -1;
        cVar.height = -1;
        imageView.setLayoutParams(cVar);
        imageView.setLayerType(2, null);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ColorDrawable onLoading = new ColorDrawable(Color.argb(255, 79, 79, 79));
        String str = (String) this.items.get(i);
        DisplayImageOptions.Builder cVar2 = new DisplayImageOptions.Builder();
        cVar2.cacheInMemory(true);
        cVar2.cacheOnDisk(true);
        cVar2.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer());
        cVar2.showImageOnLoading(onLoading);
        // The listener carries page index i so the loaded image lands in the matching collage
        // tile.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(str, imageView, cVar2.build(), new PageImageListener(this, i));
        viewGroup.addView(imageView);
        return imageView;
    }

    @Override 
    public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        // The page object is the ImageView itself, so removing it is enough.
        viewGroup.removeView((View) obj);
    }

    @Override 
    public final boolean isViewFromObject(View view, Object obj) {
        // Matching is by identity for the same reason.
        return view == obj;
    }
}
