package com.obvomex.ObvoMex.data.loader;

import java.util.List;

/**
 * An adapter a chat's loader refreshes: rows added at the end, or merged by id.
 */
public interface RefreshableListAdapter<T> {
    void addItems(List<T> items);

    void addOrUpdateItems(List<T> items);
}
