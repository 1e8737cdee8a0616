/*
 * Draws one dot for each page of a ViewPager and moves the filled dot when a page is selected.
 * Nothing shows until setViewPager is called. That call registers this view for page changes,
 * drops the previous pager's registration, copies the current page and sets the visibility.
 * onMeasure and onDraw both size from the adapter's count, which is 0 when there is no pager or
 * adapter.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * A row of dots under a view pager, one per page, the current page's dot filled in the primary
 * colour. It hides itself while the pager has fewer than two pages.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels, converted from 4dp.
     */
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = AppUtils.getPxFromDip(context, 4);
        fill.setColor(isInEditMode() ? Color.DKGRAY : AppUtils.getObvomexPrimaryColorCms(context));
        empty.setColor(Color.LTGRAY);
    }

    public void setViewPager(ViewPager viewPager) {
        // Without this, the old pager would keep calling this view.
        if (this.viewPager != null) this.viewPager.removeOnPageChangeListener(this);
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        setVisibility(pageCount() > 1 ? VISIBLE : GONE);
        invalidate();
    }

    private int pageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes a cell of 4 radii, the dot plus a gap. Five pages at an 8px radius need
        // 160px, plus padding.
        int width = (int) (pageCount() * radius * 4 + getPaddingLeft() + getPaddingRight());
        int height = (int) (radius * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        // A single page draws no dot, matching the view being hidden then.
        if (count < 2) return;
        float step = radius * 4;
        // Centres the row and puts the first dot half a cell in. Width 200, step 32, five dots:
        // (200 − 160) / 2 + 16 = 36, so the centres are 36, 68, 100, 132 and 164.
        float left = (getWidth() - step * count) / 2f + radius * 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, y, radius, i == currentPage ? fill : empty);
        }
    }

    /**
     * Only page selection moves the dot; scroll progress is ignored.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
