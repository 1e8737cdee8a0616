package com.obvomex.ObvoMex.data.loader;

/**
 * Called when a row's new copy arrives: the listener moves the new data into the old object, so
 * the row keeps its identity (and its view state) in the list.
 */
public interface OnItemSwapListener<T> {
    void swap(T oldItem, T newItem);
}
