/*
 * Backs a RecyclerView of a series' seasons. The list passed to the constructor is the row store
 * itself: addAll appends to it, getAllItems hands it back, and onBindViewHolder reads it by
 * position. Each bind fills the title, caption and picture from the season's content, shows the
 * SKU price only while the season is for sale, and tints the row when a theme is set. Pagination
 * is only held here for the caller, and the adapter never reads it. A tap reports the holder's
 * current adapter position to the listener given at construction.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.MovieThemeInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The seasons of a series, one a row (picture, title, caption and its price while locked). The
 * rows are the list given at construction, which the screen reads by position too.
 */
public class SeasonAdapter extends RecyclerView.Adapter<SeasonAdapter.SeasonHolder> {

    /** A tap on a season's row. */
    public interface OnClickListItemListener {
        void onClickItem(View v, int position);
    }

    private final Context context;
    private final ArrayList<NewsFeedItem> seasons;
    private final OnClickListItemListener listener;
    /**
     * Volatile, so a value written on one thread is seen by reads on another.
     */
    private volatile NewsFeedPagination pagination;
    /**
     * Null until setThemeInfo is called. While it is null, onBindViewHolder sets no colours.
     */
    private MovieThemeInfo themeInfo;

    public SeasonAdapter(Context context, ArrayList<NewsFeedItem> seasons, OnClickListItemListener listener) {
        this.context = context;
        this.seasons = seasons;
        this.listener = listener;
    }

    /** Adds a page of seasons; a season already listed is not added again. */
    public void addAll(List<NewsFeedItem> cards) {
        // A null page is ignored, with no notification.
        if (cards == null) return;
        for (NewsFeedItem card : cards) {
            boolean listed = false;
            for (NewsFeedItem season : seasons) {
                // Matching is by id. A listed season with a null id never matches, and a card with
                // a null id matches nothing, so such a card is always appended. Each card scans
                // the whole list, so the cost grows as listed × incoming.
                if (season.getId() != null && season.getId().equals(card.getId())) {
                    listed = true;
                    break;
                }
            }
            if (!listed) seasons.add(card);
        }
        // The whole data set is notified, even when every card was already listed.
        notifyDataSetChanged();
    }

    public List<NewsFeedItem> getAllItems() {
        // Returns the adapter's own list. Changes made through it alter the rows without any
        // notification.
        return seasons;
    }

    public NewsFeedPagination getPagination() {
        return pagination;
    }

    public void setPagination(NewsFeedPagination pagination) {
        this.pagination = pagination;
    }

    public void setThemeInfo(MovieThemeInfo themeInfo) {
        this.themeInfo = themeInfo;
    }

    @NonNull
    @Override
    public SeasonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SeasonHolder(LayoutInflater.from(context).inflate(R.layout.item_season, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SeasonHolder holder, int position) {
        NewsFeedItem season = seasons.get(position);
        holder.title.setText(season.getContent() == null ? "" : season.getContent().getTitle());
        holder.caption.setText(season.getContent() == null ? "" : season.getContent().getCaption());
        ImageHelper.displayDefaultImage(season.getContent() == null ? null : season.getContent().getCard_image(), holder.picture);
        // A season is for sale only when all three hold: a non-empty product id, not purchased,
        // and a SKU. For example, a purchased season that has a SKU hides its price.
        boolean forSale = !TextUtils.isEmpty(season.getProductId()) && !season.isPurchased() && season.getSku() != null;
        // Visibility is set on every bind, so a recycled holder never keeps an earlier season's
        // price.
        holder.price.setVisibility(forSale ? View.VISIBLE : View.GONE);
        if (forSale) holder.price.setText(season.getSku().getPrice());
        if (themeInfo != null) {
            // The three parses share one try, so a malformed colour also skips the colours after
            // it. A bad card background, for example, leaves the title and caption in the layout's
            // colours.
            try {
                if (!TextUtils.isEmpty(themeInfo.getCard_bg_color())) holder.itemView.setBackgroundColor(Color.parseColor(themeInfo.getCard_bg_color()));
                if (!TextUtils.isEmpty(themeInfo.getTitle_color())) holder.title.setTextColor(Color.parseColor(themeInfo.getTitle_color()));
                if (!TextUtils.isEmpty(themeInfo.getText_color())) holder.caption.setTextColor(Color.parseColor(themeInfo.getText_color()));
            } catch (IllegalArgumentException badColour) {
                // a malformed colour from the server: the layout's colours stay
            }
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not captured at bind, so a row that has shifted
            // since binding reports where it is now. A tap that gets NO_POSITION is dropped.
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION && listener != null) listener.onClickItem(v, at);
        });
    }

    @Override
    public int getItemCount() {
        return seasons.size();
    }

    static class SeasonHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView title;
        final TextView caption;
        final TextView price;

        SeasonHolder(View view) {
            super(view);
            picture = view.findViewById(R.id.iv_season_image);
            title = view.findViewById(R.id.tv_season_title);
            caption = view.findViewById(R.id.tv_season_caption);
            price = view.findViewById(R.id.tv_season_price);
        }
    }
}
