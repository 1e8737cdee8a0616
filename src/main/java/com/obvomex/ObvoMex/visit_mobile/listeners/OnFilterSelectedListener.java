package com.obvomex.ObvoMex.visit_mobile.listeners;

/**
 * Told which filter value the user picked; null when they picked all.
 */
public interface OnFilterSelectedListener {
    void onFilterSelected(String selectedFilter);
}
