package com.quaderia.sdk.internal.interstitial.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaderia.sdk.dependencies.a.b.c_2;
import com.quaderia.sdk.dependencies.v4.view.ViewPager;

import java.util.List;

/**
 * Shows one full-size image per item URL and passes each loaded image on to the collage.
 */
final class GalleryAdapter extends com.quaderia.sdk.dependencies.v4.view.k {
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
    public final int a() {
        // Page count equals the number of item URLs.
        return this.items.size();
    }

    @Override 
    public final Object a(ViewGroup viewGroup, int i) {
        ImageView imageView = new ImageView(this.context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewPager.c cVar = new ViewPager.c();
        // -1 is MATCH_PARENT, so each image fills the page.
        cVar.width = -1;
        cVar.height = -1;
        imageView.setLayoutParams(cVar);
        com.quaderia.sdk.dependencies.v4.view.m.a(imageView, 2, null);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ColorDrawable onLoading = new ColorDrawable(Color.argb(255, 79, 79, 79));
        String str = (String) this.items.get(i);
        c_2.a cVar2 = new c_2.a();
        cVar2.h = true;
        cVar2.i = true;
        cVar2.q = new com.quaderia.sdk.dependencies.a.b.c.b();
        cVar2.d = onLoading;
        com.quaderia.sdk.dependencies.a.b.a.b dVar = new com.quaderia.sdk.dependencies.a.b.a.b(str, imageView);
        dVar.e = false;
        dVar.c = cVar2.a();
        // The listener carries page index i so the loaded image lands in the matching collage
        // tile.
        dVar.d = new PageImageListener(this, i);
        com.quaderia.sdk.dependencies.a.b.j.a().a(dVar);
        viewGroup.addView(imageView);
        return imageView;
    }

    @Override 
    public final void a(ViewGroup viewGroup, Object obj) {
        // The page object is the ImageView itself, so removing it is enough.
        viewGroup.removeView((View) obj);
    }

    @Override 
    public final boolean a(View view, Object obj) {
        // Matching is by identity for the same reason.
        return view == obj;
    }
}
