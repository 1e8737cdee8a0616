package com.obvomex.ObvoMex.ui.fragment;

import com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem;

import java.util.List;

/**
 * Told the genres a screen can filter by, once they are loaded.
 */
public interface FilterItemReceived {
    void onDataReceived(List<GenreItem> receivedGenreList);
}
