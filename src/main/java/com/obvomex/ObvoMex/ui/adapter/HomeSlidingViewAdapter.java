/*
 * Binds a list of CTA beans into CTAButtonView tiles of fixed size for a horizontal RecyclerView
 * and reports taps to an optional listener. A tile takes the bean's own width and height in pixels
 * when they are positive, and a 120 by 48 dp default otherwise. In a feed topic header the default
 * size is always used, and the topic's header colour, when it is present and parses, paints the
 * tile background.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.ui.custom.CTAButtonView;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.List;

/**
 * A sideways strip of CTA tiles: a sliding row of the mosaic home screen, or the CTA buttons in a
 * feed topic's header (then coloured with the topic).
 */
public class HomeSlidingViewAdapter extends RecyclerView.Adapter<HomeSlidingViewAdapter.TileHolder> {

    /** Told which CTA tile was tapped. */
    public interface CtaClickedListener {
        void onctaClicked(CTAButtonBean ctaButtonBean);
    }

    private final Context context;
    private final List<CTAButtonBean> buttons;
    private final boolean inFeedTopicHeader;
    private final FeaturedFeeds feedTopic;
    /**
     * Read when a tile is tapped, not when it is bound, so setting it after binding still takes
     * effect; while it is null, taps do nothing.
     */
    private CtaClickedListener ctaClickListener;

    public HomeSlidingViewAdapter(Context context, List<CTAButtonBean> buttons) {
        this(context, buttons, false, null);
    }

    public HomeSlidingViewAdapter(Context context, List<CTAButtonBean> buttons, boolean inFeedTopicHeader, FeaturedFeeds feedTopic) {
        this.context = context;
        this.buttons = buttons;
        this.inFeedTopicHeader = inFeedTopicHeader;
        this.feedTopic = feedTopic;
    }

    public void setCtaClickListener(CtaClickedListener listener) {
        ctaClickListener = listener;
    }

    @NonNull
    @Override
    public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TileHolder(new CTAButtonView(context));
    }

    @Override
    public void onBindViewHolder(@NonNull TileHolder holder, int position) {
        final CTAButtonBean button = buttons.get(position);
        holder.tile.setData(button.getBackground_image(), button.getTitle(), button);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in pixels and the defaults scale by density: at density 2.0 a tile without its
        // own size is 240 by 96 px. A bean width or height of 0 or less also falls back to the
        // default.
        int width = button.getWidth() > 0 && !inFeedTopicHeader ? button.getWidth() : Math.round(120 * density);
        int height = button.getHeight() > 0 && !inFeedTopicHeader ? button.getHeight() : Math.round(48 * density);
        holder.tile.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        if (inFeedTopicHeader && feedTopic != null && !StringUtils.isBlank(feedTopic.getHeader_theme_color())) {
            try {
                holder.tile.setBackgroundColor(Color.parseColor(feedTopic.getHeader_theme_color()));
            } catch (IllegalArgumentException ignored) {
                // an unreadable colour keeps the tile's own background
            }
        }
        holder.tile.setOnClickListener(v -> {
            if (ctaClickListener != null) ctaClickListener.onctaClicked(holder.tile.getCtaButtonBean());
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty strip instead of failing.
        return buttons == null ? 0 : buttons.size();
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        final CTAButtonView tile;

        TileHolder(CTAButtonView tile) {
            super(tile);
            this.tile = tile;
        }
    }
}
