/*
 * Injects a Scroller with a decelerate interpolator into ViewPager's private mScroller field by
 * reflection, so that animated page changes can run for a fixed time. setScrollDuration sets that
 * time; until it is above zero, the duration ViewPager asks for is kept. If the injection fails,
 * scroller becomes null and setScrollDuration is ignored.
 */
package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A ViewPager whose animated page changes take a set time (setScrollDuration), e.g. the splash's
 * slow auto-scrolling overlay.
 */
public class ViewPagerCustomDuration extends ViewPager {
    private FixedDurationScroller scroller;

    public ViewPagerCustomDuration(Context context) {
        this(context, null);
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new FixedDurationScroller(context, new android.view.animation.DecelerateInterpolator());
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (ReflectiveOperationException e) {
            scroller = null;
        }
    }

    /** How long an animated page change takes, in milliseconds (0: the pager's own speed). */
    public void setScrollDuration(int millis) {
        if (scroller != null) scroller.duration = millis;
    }

    private static class FixedDurationScroller extends Scroller {
        int duration;

        FixedDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // For example, with duration 2000 a request for 600ms runs 2000ms, while with 0 or a
            // negative value the request passes through unchanged.
            super.startScroll(startX, startY, dx, dy, this.duration > 0 ? this.duration : duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // The four-argument form routes through the five-argument override with 250ms, so a
            // fixed duration applies to it too.
            startScroll(startX, startY, dx, dy, 250);
        }
    }
}
