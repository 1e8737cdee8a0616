/*
 * Binds feed items into product rows of a RecyclerView: title, price text, card picture, lock
 * state and a buy button. The list is held as given, not copied, so getNewsFeedItems and the
 * caller share it. A tap on buy goes to the OnMerchandiseClick listener with the row's current
 * position and the item.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.List;

/**
 * The home screen's merchandise strip: each product's picture (locked when the user can't buy
 * it yet), title, price, sale clock and Buy now button.
 */
public class MerchandiseHomeScreenAdapter extends RecyclerView.Adapter<MerchandiseHomeScreenAdapter.EventsViewHolder> {

    private final Activity activity;
    private final OnMerchandiseClick onMerchandiseClick;
    /**
     * May be null; getItemCount then reports no rows.
     */
    private final List<NewsFeedItem> newsFeedItems;

    public MerchandiseHomeScreenAdapter(Activity activity, OnMerchandiseClick onMerchandiseClick, List<NewsFeedItem> newsFeedItems) {
        this.activity = activity;
        this.onMerchandiseClick = onMerchandiseClick;
        this.newsFeedItems = newsFeedItems;
    }

    public List<NewsFeedItem> getNewsFeedItems() {
        return newsFeedItems;
    }

    @NonNull
    @Override
    public EventsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EventsViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_home_merchandise, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final EventsViewHolder holder, int position) {
        final NewsFeedItem item = newsFeedItems.get(position);
        holder.title.setText(item.getDisplayTitle(activity));
        // A missing content block clears the price rather than leaving a recycled row's old text.
        holder.price.setText(item.getContent() == null ? null : item.getContent().getPrice_text());
        String picture = item.getContent() == null ? null : item.getContent().getCard_image();
        // A blank picture address is passed as null, so an empty or whitespace string and a
        // missing one are treated the same.
        ImageHelper.displayDefaultImage(StringUtils.isBlank(picture) ? null : picture, holder.image);
        // The lock overlay decides from the item itself whether the product is shown locked.
        holder.locked_layout.checkLockCondition(item);
        // Buying stays possible when the item carries no content; only an explicit sold-out flag
        // disables it.
        holder.btnBuy.setEnabled(item.getContent() == null || !item.getContent().isIs_sold_out());
        holder.btnBuy.setOnClickListener(v -> {
            // getAdapterPosition is read at tap time, so it follows moves since the bind; for a
            // row already removed it is RecyclerView.NO_POSITION (-1). The listener is optional.
            if (onMerchandiseClick != null) onMerchandiseClick.onBuyNowClicked(holder.getAdapterPosition(), item);
        });
    }

    @Override
    public int getItemCount() {
        return newsFeedItems == null ? 0 : newsFeedItems.size();
    }

    /** One product of the strip. */
    public static class EventsViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;
        public final TextView price;
        public final TextView saleTimer;
        public final Button btnBuy;
        public final LockLayout locked_layout;

        EventsViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.merchandise_image);
            title = view.findViewById(R.id.merchandise_title);
            price = view.findViewById(R.id.merchandise_price);
            saleTimer = view.findViewById(R.id.merchandise_sale_timer);
            btnBuy = view.findViewById(R.id.btnBuy);
            locked_layout = view.findViewById(R.id.locked_layout);
        }
    }
}
