/*
 * Turns a list of screenshot URLs into full-size pages for the interstitial pager. Each page is a
 * new ImageView that the shared image loader fills asynchronously, showing a dark grey color until
 * the image arrives. A PageImageListener for each page forwards the loaded bitmap and the page
 * index to the collage. Pages are added to and removed from the pager container directly, and each
 * view also serves as its own page key.
 */
package com.quaderia.sdk.internal.interstitial.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

final class GalleryAdapter extends PagerAdapter {
    final CollageBitmap collage;
    final int height;
    final int width;
    /**
     * Elements are cast to String, so the list must hold URL strings; its size is the page count.
     */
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
        return this.items.size();
    }

    @Override 
    public final Object instantiateItem(ViewGroup viewGroup, int i) {
        ImageView imageView = new ImageView(this.context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        params.width = ViewPager.LayoutParams.MATCH_PARENT;
        params.height = ViewPager.LayoutParams.MATCH_PARENT;
        imageView.setLayoutParams(params);
        imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ColorDrawable onLoading = new ColorDrawable(Color.argb(255, 79, 79, 79));
        String url = (String) this.items.get(i);
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        // With caching in memory and on disk, a page recreated after destroyItem can be shown
        // again without fetching the image a second time.
        options.cacheInMemory(true);
        options.cacheOnDisk(true);
        options.displayer(new SimpleBitmapDisplayer());
        options.showImageOnLoading(onLoading);
        // The listener carries the page index, so collage slot i matches page i even though the
        // loads finish in any order.
        ImageLoader.getInstance().displayImage(url, imageView, options.build(), new PageImageListener(this, i));
        viewGroup.addView(imageView);
        return imageView;
    }

    @Override 
    public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView((View) obj);
    }

    @Override 
    public final boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
