package com.obvomex.ObvoMex.listeners;

import java.util.List;

/**
 * Told the merchandise categories the user filters a product list by.
 */
public interface MerchandiseFilterCallback {

    /** Show only products of these categories (ids); an empty list filters nothing out. */
    void onApplyFilter(List<Integer> categoryIds);

    /** Show all products again. */
    void onClearFilter();
}
