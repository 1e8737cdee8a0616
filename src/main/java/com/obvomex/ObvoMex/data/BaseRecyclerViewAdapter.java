package com.obvomex.ObvoMex.data;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over its own copy of the items: add, clear and read them, and pass taps on views
 * inside a row to the OnSubItemClickListener.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Context context;
    private final List<T> allItems = new ArrayList<>();
    private OnSubItemClickListener<T> onSubItemClickListener;

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getAllItems() {
        return allItems;
    }

    /** The item at the position, or null outside the list. */
    public T getItem(int position) {
        return position >= 0 && position < allItems.size() ? allItems.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return allItems.size();
    }

    /** Appends the items (a null list adds nothing). */
    public void addAll(List<T> collection) {
        if (collection == null || collection.isEmpty()) return;
        int start = allItems.size();
        allItems.addAll(collection);
        notifyItemRangeInserted(start, collection.size());
    }

    public void clearData() {
        allItems.clear();
        notifyDataSetChanged();
    }

    public void setOnSubItemClickListener(OnSubItemClickListener<T> listener) {
        onSubItemClickListener = listener;
    }

    /** Passes a tap on a view of the row holding the item to the listener, when one is set. */
    public void redirectToSubItemClick(View view, T item, int position) {
        if (onSubItemClickListener != null) onSubItemClickListener.onClick(view, item, position);
    }
}
