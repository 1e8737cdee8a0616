/*
 * Replaces ViewPager's private scroller by reflection with one that multiplies every scroll
 * duration by a settable factor, keeping ViewPager's own interpolator. If the reflection throws,
 * scroller is left null and setScrollDurationFactor does nothing, so pages change at the default
 * speed.
 */
package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page changes can be slowed down (the home screen's topic pager glides).
 */
public class ViewPagerCustom extends ViewPager {

    private ScrollerCustomDuration scroller;

    public ViewPagerCustom(Context context) {
        this(context, null);
    }

    public ViewPagerCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // mScroller and sInterpolator are private ViewPager fields. Reading the static
            // sInterpolator with get(null) keeps the page-change easing the pager already uses.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            scroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolator.get(null));
            field.set(this, scroller);
        } catch (ReflectiveOperationException | RuntimeException e) {
            scroller = null;
        }
    }

    /** Page changes take this many times their usual time (2.0 is twice as slow). */
    public void setScrollDurationFactor(double factor) {
        if (scroller != null) scroller.factor = factor;
    }

    private static class ScrollerCustomDuration extends Scroller {
        double factor = 1;

        ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // For example, a 600ms page change with factor 2.0 runs 1200ms; the cast drops any
            // fractional milliseconds.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
