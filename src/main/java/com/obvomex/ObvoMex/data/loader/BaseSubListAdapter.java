package com.obvomex.ObvoMex.data.loader;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are merged by id: a row that arrives again updates the row already
 * shown (through the swap listener, else by replacing it) instead of being added twice. A
 * fixed-count adapter is told how many rows its owner wants at most.
 */
public class BaseSubListAdapter<T> extends BaseListAdapter<T> implements RefreshableListAdapter<T> {

    private final boolean fixedCount;
    private final int maxCount;
    private OnItemSwapListener<T> onItemSwapListener;
    private AbsListView listView;

    public BaseSubListAdapter(Context context) {
        this(context, false, 0);
    }

    public BaseSubListAdapter(Context context, boolean fixedCount, int maxCount) {
        super(context);
        this.fixedCount = fixedCount;
        this.maxCount = maxCount;
    }

    public boolean isFixedCount() {
        return fixedCount;
    }

    public int getFixedCount() {
        return maxCount;
    }

    public void setOnItemSwapListener(OnItemSwapListener<T> listener) {
        this.onItemSwapListener = listener;
    }

    /**
     * The list showing these rows; rows inserted above the visible ones keep the view in place.
     */
    public void setListViewObject(AbsListView listView) {
        this.listView = listView;
    }

    /**
     * The id rows are merged by: the object id of stored messages, the user id of users, else the
     * row itself (equals). A blank id never matches, so rows without one are always added.
     */
    protected Object keyOf(T item) {
        if (item instanceof DirectMessage) return ((DirectMessage) item).getObjectId();
        if (item instanceof DiscussionMessage) return ((DiscussionMessage) item).getObjectId();
        if (item instanceof GuestUser) return ((GuestUser) item).getId();
        return item;
    }

    private int indexOfKey(Object key) {
        if (key == null || (key instanceof String && StringUtils.isBlank((String) key))) return -1;
        for (int i = 0; i < getCount(); i++) {
            if (key.equals(keyOf(getItem(i)))) return i;
        }
        return -1;
    }

    /**
     * Updates the row with the same id, or adds the item at the end.
     */
    public void addOrUpdateItem(T item) {
        mergeItem(getCount(), item);
        notifyDataSetChanged();
    }

    /**
     * Adds the items at the end (merging those already shown).
     */
    @Override
    public void addItems(List<T> items) {
        addOrUpdateItems(items);
    }

    @Override
    public void addOrUpdateItems(List<T> items) {
        if (items == null) return;
        for (T item : items) {
            mergeItem(getCount(), item);
        }
        notifyDataSetChanged();
    }

    /**
     * Updates the rows already shown and inserts the others, in their order, from index on. When
     * rows go in above the list's first visible row, the list keeps showing the same rows.
     */
    public void insertOrUpdateItems(int index, List<T> items) {
        if (items == null) return;
        int position = Math.max(0, Math.min(index, getCount()));
        int inserted = 0;
        for (T item : items) {
            if (mergeItem(position, item)) {
                position++;
                inserted++;
            }
        }
        keepVisibleRows(index, inserted);
        notifyDataSetChanged();
    }

    /**
     * Merges one item; true when it was inserted at position.
     */
    private boolean mergeItem(int position, T item) {
        int existing = indexOfKey(keyOf(item));
        if (existing >= 0) {
            T old = getItem(existing);
            if (old == item) return false;
            if (onItemSwapListener != null) {
                onItemSwapListener.swap(old, item);
            } else {
                setNotifyOnChange(false);
                remove(old);
                insert(item, existing);
            }
            return false;
        }
        setNotifyOnChange(false);
        insert(item, Math.min(position, getCount()));
        return true;
    }

    private void keepVisibleRows(int index, int inserted) {
        if (!(listView instanceof ListView) || inserted == 0) return;
        ListView list = (ListView) listView;
        int first = list.getFirstVisiblePosition() - list.getHeaderViewsCount();
        if (getCount() - inserted > 0 && index <= first) {
            View top = list.getChildAt(0);
            list.setSelectionFromTop(list.getFirstVisiblePosition() + inserted, top == null ? 0 : top.getTop());
        }
    }

    /**
     * Removes the rows with the ids of the given items.
     */
    public void removeAll(List<T> items) {
        if (items == null || items.isEmpty()) return;
        setNotifyOnChange(false);
        for (T item : new ArrayList<>(items)) {
            int index = indexOfKey(keyOf(item));
            if (index >= 0) remove(getItem(index));
            else remove(item);
        }
        notifyDataSetChanged();
    }
}
