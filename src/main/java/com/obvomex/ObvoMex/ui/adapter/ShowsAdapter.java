/*
 * Keeps shows in the adapter's own list and binds each to a RecyclerView row. The list is filled
 * by addAll pages that skip any id already listed. A bind fills the title, caption and poster from
 * the item's content, shows the price only while the show is for sale, picks a kind label from
 * showsType and applies theme colours through applyTheme. Pagination is only stored for the
 * caller, and the adapter does not read it. A tap reports the row's current position and the item
 * there to the listener.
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
 * The rows of the shows screen: one movie or series a row (poster, title and caption), with its
 * price while it is locked behind a purchase not yet made. Pages are added as they arrive; the
 * paging links of the last page are kept.
 */
public class ShowsAdapter extends RecyclerView.Adapter<ShowsAdapter.ShowHolder> {

    /** A tap on a row. */
    public interface OnClickListItemListener {
        void onClickItem(View cardView, int position, NewsFeedItem newsFeedItem);
    }

    private final int showsType;
    private final Context context;
    private final OnClickListItemListener listener;
    private final List<NewsFeedItem> items = new ArrayList<>();
    /**
     * Volatile, so a value set on one thread is seen by reads on another.
     */
    private volatile NewsFeedPagination pagination;
    private MovieThemeInfo themeInfo;

    /** showsType: 1 series, 2 movies. */
    public ShowsAdapter(int showsType, Context context, OnClickListItemListener listener) {
        // Only the value 2 is tested: 2 labels the rows as movies, and any other value labels them
        // as series.
        this.showsType = showsType;
        this.context = context;
        this.listener = listener;
    }

    /** Adds a page of shows; a show already listed is not added again. */
    public void addAll(List<NewsFeedItem> cards) {
        // A null page adds nothing and sends no notification.
        if (cards == null) return;
        for (NewsFeedItem card : cards) {
            // indexOf never matches a card with a null id, or a listed item with a null id, so
            // such a card is appended every time.
            if (indexOf(card) < 0) items.add(card);
        }
        notifyDataSetChanged();
    }

    /** The shows listed (the list itself). */
    public List<NewsFeedItem> getAllItems() {
        // Changes made through the returned list reach the screen only when the caller notifies.
        return items;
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
    public ShowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShowHolder(LayoutInflater.from(context).inflate(R.layout.item_show, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ShowHolder holder, int position) {
        final NewsFeedItem item = items.get(position);
        holder.title.setText(item.getContent() == null ? "" : item.getContent().getTitle());
        holder.caption.setText(item.getContent() == null ? "" : item.getContent().getCaption());
        ImageHelper.displayDefaultImage(item.getContent() == null ? null : item.getContent().getCard_image(), holder.poster);
        // The price is shown only with a non-empty product id, no purchase and a SKU. Setting
        // visibility on every bind clears a recycled row's earlier price.
        boolean forSale = !TextUtils.isEmpty(item.getProductId()) && !item.isPurchased() && item.getSku() != null;
        holder.price.setVisibility(forSale ? View.VISIBLE : View.GONE);
        if (forSale) holder.price.setText(item.getSku().getPrice());
        // Example: a showsType of 1 or 0 gives the series title, and 2 gives the movies title.
        holder.kind.setText(showsType == 2 ? R.string.mgm_title_movies : R.string.mgm_title_series);
        applyTheme(holder);
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            // The item is looked up by its position at tap time, so it still matches the row after
            // inserts above it. Taps that get NO_POSITION are dropped.
            if (at != RecyclerView.NO_POSITION && listener != null) listener.onClickItem(v, at, items.get(at));
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private int indexOf(NewsFeedItem card) {
        for (int i = 0; i < items.size(); i++) {
            // A linear scan by id, so addAll costs listed × incoming comparisons. Returns -1 when
            // the card is not listed.
            if (items.get(i).getId() != null && items.get(i).getId().equals(card.getId())) return i;
        }
        return -1;
    }

    private void applyTheme(ShowHolder holder) {
        if (themeInfo == null) return;
        // One try covers all four colours, so a malformed one stops the rest. For example, a bad
        // title colour leaves the caption and price untinted, though the card background set
        // before it stays.
        try {
            if (!TextUtils.isEmpty(themeInfo.getCard_bg_color())) holder.itemView.setBackgroundColor(Color.parseColor(themeInfo.getCard_bg_color()));
            if (!TextUtils.isEmpty(themeInfo.getTitle_color())) holder.title.setTextColor(Color.parseColor(themeInfo.getTitle_color()));
            if (!TextUtils.isEmpty(themeInfo.getText_color())) holder.caption.setTextColor(Color.parseColor(themeInfo.getText_color()));
            if (!TextUtils.isEmpty(themeInfo.getHighlight_color())) holder.price.setTextColor(Color.parseColor(themeInfo.getHighlight_color()));
        } catch (IllegalArgumentException badColour) {
            // a colour the server sent malformed: the row keeps the layout's colours
        }
    }

    static class ShowHolder extends RecyclerView.ViewHolder {
        final ImageView poster;
        final TextView title;
        final TextView caption;
        final TextView kind;
        final TextView price;

        ShowHolder(View view) {
            super(view);
            poster = view.findViewById(R.id.iv_show_poster);
            title = view.findViewById(R.id.tv_show_title);
            caption = view.findViewById(R.id.tv_show_caption);
            kind = view.findViewById(R.id.tv_show_kind);
            price = view.findViewById(R.id.tv_show_price);
        }
    }
}
