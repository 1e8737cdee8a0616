/*
 * Shows a list of cards as swipeable pages in a ViewPager, with one dot per page when there are at
 * least two, and an optional timer that advances the pages. addSlider replaces the slide list,
 * rebuilds the dots, goes back to the first page and can start the timer. The adapter reads the
 * shared slides list each time it builds a page. The page listener turns the selected dot white
 * and, while a page is dragged, asks the enclosing CScrollView not to intercept touches. The timer
 * runs on the main looper and is cancelled by stopAutoSliding or when the view leaves the window.
 */
package com.obvomex.ObvoMex.carousal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.CScrollView;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's carousel: one slide per featured card (its picture and title), swiped by
 * hand or turning by itself, with a row of dots for the slides. A tap on a slide hands its card
 * to the listener.
 */
public class CarousalView extends FrameLayout {

    /** How long a slide stays before the carousel turns by itself. */
    static final long SLIDE_DELAY_MS = 4000;

    private final ViewPager pager;
    private final LinearLayout dots;
    private final SlideAdapter adapter = new SlideAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<NewsFeedItem> slides = new ArrayList<>();
    private OnSubItemClickListener<Object> onImageClickListener;
    private CScrollView scrollView;
    private boolean gradient;
    private boolean autoSliding;

    /**
     * Reposts itself while autoSliding is set and there are at least two slides; with fewer it
     * returns without reposting, which ends the loop. The index wraps: with 3 slides, page 2 moves
     * to (2 + 1) % 3 = 0, the first slide.
     */
    private final Runnable nextSlide = new Runnable() {
        @Override
        public void run() {
            if (!autoSliding || slides.size() < 2) return;
            pager.setCurrentItem((pager.getCurrentItem() + 1) % slides.size(), true);
            handler.postDelayed(this, SLIDE_DELAY_MS);
        }
    };

    public CarousalView(Context context) {
        this(context, null);
    }

    public CarousalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.carousal_view, this, true);
        pager = findViewById(R.id.carousal_pager);
        dots = findViewById(R.id.carousal_dots);
        pager.setAdapter(adapter);
        // onPageSelected keeps the dots in step with swipes and automatic turns alike.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // While a slide is dragged the page must not scroll up or down under the finger.
                if (scrollView != null) scrollView.requestDisallowInterceptTouchEvent(state == ViewPager.SCROLL_STATE_DRAGGING);
            }
        });
    }

    /** Shows these cards as the slides, with or without a dark gradient under the titles. */
    public void addSlider(ArrayList<NewsFeedItem> cards, boolean autoRotation, boolean gradient) {
        this.gradient = gradient;
        // A null list leaves the carousel empty: no pages and no dots.
        slides.clear();
        if (cards != null) slides.addAll(cards);
        // Must come before setCurrentItem so the pager knows the new page count. Because
        // getItemPosition returns POSITION_NONE, every existing page is dropped and rebuilt from
        // the new list.
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        dots.removeAllViews();
        // Dot size is 8dp in pixels; at density 2.0 that gives 16px dots with 8px margins on each
        // side.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        // The size check in the condition skips dots entirely for zero or one slide.
        for (int i = 0; slides.size() > 1 && i < slides.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            dot.setBackground(circle);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            dots.addView(dot, params);
        }
        // Called directly because setCurrentItem(0) fires no page selection when the pager is
        // already on page 0; with no dots it does nothing.
        markDot(0);
        // A false autoRotation does not cancel a timer started by an earlier call.
        if (autoRotation) startAutoSliding();
    }

    /** The slides' cards, in order. */
    public List<NewsFeedItem> getSlides() {
        return slides;
    }

    public void setOnImageClickListener(OnSubItemClickListener listener) {
        onImageClickListener = listener;
    }

    /** The scroll view the carousel sits in, kept still while a slide is dragged. */
    public void setScrollViewRef(CScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void startAutoSliding() {
        // Removing any pending turn first keeps repeated calls from stacking runnables, which
        // would make the pages turn faster.
        handler.removeCallbacks(nextSlide);
        autoSliding = true;
        handler.postDelayed(nextSlide, SLIDE_DELAY_MS);
    }

    public void stopAutoSliding() {
        autoSliding = false;
        handler.removeCallbacks(nextSlide);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending turn but leaves autoSliding set; turning starts again only when
        // startAutoSliding posts it anew.
        handler.removeCallbacks(nextSlide);
    }

    private void markDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // The cast holds because addSlider gives every dot a GradientDrawable background.
            GradientDrawable circle = (GradientDrawable) dots.getChildAt(i).getBackground();
            // 0x80FFFFFF is white at about half opacity, for the dots that are not selected.
            circle.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
        }
    }

    private class SlideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            final NewsFeedItem card = slides.get(position);
            View slide = LayoutInflater.from(container.getContext()).inflate(R.layout.carousal_slide, container, false);
            ImageView image = slide.findViewById(R.id.carousal_slide_image);
            TextView title = slide.findViewById(R.id.carousal_slide_title);
            // Uses the card's large photo and, when that is blank, the content's card image; when
            // both are blank the image view is left unset.
            String picture = card.getAftyDiscussionImageUrlForLargePhoto();
            if (StringUtils.isBlank(picture) && card.getContent() != null) picture = card.getContent().getCard_image();
            if (!StringUtils.isBlank(picture)) ImageHelper.displayDefaultImage(picture, image);
            title.setText(card.getDisplayTitle(container.getContext()));
            title.setGravity(Gravity.BOTTOM | Gravity.START);
            title.setBackgroundResource(gradient ? R.drawable.carousal_gradient : 0);
            slide.setOnClickListener(v -> {
                // Hands over the card and its index in the slides list.
                if (onImageClickListener != null) onImageClickListener.onClick(v, card, position);
            });
            container.addView(slide);
            return slide;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
