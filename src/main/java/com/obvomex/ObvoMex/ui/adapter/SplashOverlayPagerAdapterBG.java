/*
 * Supplies five full-screen background images to a ViewPager, one per page position. Each page is
 * a new center-cropped ImageView that is added to the container and returned as its own key, then
 * removed in destroyItem. isViewFromObject compares by identity because the key is the view
 * itself.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.obvomex.ObvoMex.R;

/**
 * The splash overlay's background pages, one per front page (SplashOverlayPagerAdapterFG).
 */
public class SplashOverlayPagerAdapterBG extends PagerAdapter {
    private static final int[] BACKGROUNDS = {R.drawable.splash_overlay_bg_1, R.drawable.splash_overlay_bg_2, R.drawable.splash_overlay_bg_3,
            R.drawable.splash_overlay_bg_4, R.drawable.splash_overlay_bg_5};

    private final Context context;

    public SplashOverlayPagerAdapterBG(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count is the array's length, five, which matches the front adapter's five titles.
        // Positions index this array directly.
        return BACKGROUNDS.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.setImageResource(BACKGROUNDS[position]);
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
