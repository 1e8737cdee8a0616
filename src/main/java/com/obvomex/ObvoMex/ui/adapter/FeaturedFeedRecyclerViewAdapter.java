/*
 * Binds the drawer list's items to rows, choosing a layout per item by its runtime class. Topics
 * and shortcuts share one entry layout, so a recycled entry row may come from either kind. For
 * that reason each bind resets the icon's clipping, visibility and image. The tap handler looks up
 * the row's item by its adapter position when the tap happens, not when the row is bound.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.MenuListObjectInterface;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.MenuTitleObject;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the left drawer: section titles, feed topics (their logo in the client's topic
 * shape and their name) and shortcuts (their icon and title). A tap on a topic or shortcut row goes
 * to the listener with the row's item and position; titles are not tappable.
 */
public class FeaturedFeedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; only TYPE_TITLE selects a different layout in
     * onCreateViewHolder.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_TOPIC = 1;
    private static final int TYPE_SHORTCUT = 2;

    private final Context context;
    private final List<MenuListObjectInterface> items;
    /**
     * Applied to every topic row; a null shape passed to the constructor falls back to SQUARE.
     */
    private final ObvoMexClient.SHAPE_FEED_TOPIC shape;
    private OnSubItemClickListener onSubItemClickListener;

    public FeaturedFeedRecyclerViewAdapter(Context context, ArrayList<MenuListObjectInterface> items, ObvoMexClient.SHAPE_FEED_TOPIC shape) {
        this.context = context;
        // The given list is stored as is, not copied; a null list becomes empty so getItemCount
        // returns 0 rather than throwing.
        this.items = items == null ? new ArrayList<>() : items;
        this.shape = shape == null ? ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE : shape;
    }

    public void setOnSubItemClickListener(OnSubItemClickListener listener) {
        this.onSubItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is neither a FeaturedFeeds nor a CTAButtonBean is treated as a title row.
        MenuListObjectInterface item = items.get(position);
        if (item instanceof FeaturedFeeds) return TYPE_TOPIC;
        if (item instanceof CTAButtonBean) return TYPE_SHORTCUT;
        return TYPE_TITLE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // TYPE_TOPIC and TYPE_SHORTCUT both fall through to the entry layout.
        if (viewType == TYPE_TITLE) {
            return new TitleHolder(inflater.inflate(R.layout.item_drawer_title, parent, false));
        }
        return new EntryHolder(inflater.inflate(R.layout.item_drawer_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final MenuListObjectInterface item = items.get(position);
        // A title holder is only created for TYPE_TITLE, so the item here is read as a
        // MenuTitleObject.
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).title.setText(((MenuTitleObject) item).getTitle());
            return;
        }
        EntryHolder entry = (EntryHolder) holder;
        String image;
        if (item instanceof FeaturedFeeds) {
            FeaturedFeeds topic = (FeaturedFeeds) item;
            entry.name.setText(topic.getName());
            image = topic.getLogo_image();
            applyShape(entry.icon);
        } else {
            CTAButtonBean shortcut = (CTAButtonBean) item;
            entry.name.setText(shortcut.getTitle());
            image = shortcut.getShortcut_image();
            // A recycled holder may last have shown a circle-clipped topic, so clipping is
            // switched off for shortcuts.
            entry.icon.setClipToOutline(false);
        }
        // With no image the old drawable is cleared so a recycled row shows no stale picture;
        // INVISIBLE keeps the icon's space so names stay aligned.
        if (StringUtils.isBlank(image)) {
            entry.icon.setImageDrawable(null);
            entry.icon.setVisibility(View.INVISIBLE);
        } else {
            // Set back to VISIBLE because the recycled holder may have been hidden by an earlier
            // blank image.
            entry.icon.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(image, entry.icon);
        }
        entry.itemView.setOnClickListener(v -> {
            // The position is read at tap time, so rows that have shifted since binding still
            // report their current item; NO_POSITION while a row is being removed skips the call.
            int at = entry.getAdapterPosition();
            if (onSubItemClickListener != null && at != RecyclerView.NO_POSITION) {
                onSubItemClickListener.onClick(v, items.get(at), at);
            }
        });
    }

    /** The topic logo is drawn round for the circle shape, as a square otherwise. */
    private void applyShape(ImageView icon) {
        if (shape == ObvoMexClient.SHAPE_FEED_TOPIC.CIRCLE) {
            // The oval uses the view's size when the outline is taken, so it follows any later
            // resize of the icon.
            icon.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
            icon.setClipToOutline(true);
        } else {
            icon.setClipToOutline(false);
        }
        // Runs for both shapes, so a recycled icon never keeps a background colour.
        icon.setBackgroundColor(Color.TRANSPARENT);
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TitleHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_drawer_title);
        }
    }

    static class EntryHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        EntryHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_drawer_icon);
            name = view.findViewById(R.id.tv_drawer_name);
        }
    }
}
