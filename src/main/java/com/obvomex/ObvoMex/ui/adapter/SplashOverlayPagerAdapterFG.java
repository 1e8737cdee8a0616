/*
 * Supplies the splash overlay's five front pages to a ViewPager. Each page is inflated from a
 * layout and filled with the screen image and title for its position. The inflated view is added
 * to the container and returned as the page key, so destroyItem removes that view and
 * isViewFromObject compares by identity.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.obvomex.ObvoMex.R;

/**
 * The splash overlay's front pages (guest sign-in): what the app offers, a screen of it and its
 * title per page, scrolling over SplashOverlayPagerAdapterBG's backgrounds.
 */
public class SplashOverlayPagerAdapterFG extends PagerAdapter {
    /**
     * Package-private. getCount reads this array's length, and SCREENS is indexed by the same
     * position, so both arrays must keep the same length (five each now).
     */
    static final int[] TITLES = {R.string.splash_overlay_title_1, R.string.splash_overlay_title_2, R.string.splash_overlay_title_3,
            R.string.splash_overlay_title_4, R.string.splash_overlay_title_5};
    private static final int[] SCREENS = {R.drawable.splash_overlay_screen_1, R.drawable.splash_overlay_screen_2, R.drawable.splash_overlay_screen_3,
            R.drawable.splash_overlay_screen_4, R.drawable.splash_overlay_screen_5};

    private final Context context;

    public SplashOverlayPagerAdapterFG(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without attaching, so the explicit addView below adds the page exactly once.
        View page = LayoutInflater.from(context).inflate(R.layout.item_splash_overlay_fg, container, false);
        ((ImageView) page.findViewById(R.id.iv_overlay_screen)).setImageResource(SCREENS[position]);
        ((TextView) page.findViewById(R.id.tv_overlay_title)).setText(TITLES[position]);
        container.addView(page);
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
