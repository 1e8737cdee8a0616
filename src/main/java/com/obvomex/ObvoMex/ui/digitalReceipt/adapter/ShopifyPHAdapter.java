/*
 * Binds the rows of the store orders tab. Every behaviour comes from PurchaseHistoryAdapter, which
 * receives the tab's listener, context and first list unchanged.
 */
package com.obvomex.ObvoMex.ui.digitalReceipt.adapter;

import android.content.Context;

import com.obvomex.ObvoMex.ui.digitalReceipt.listener.AsyncTaskListener;
import com.obvomex.ObvoMex.ui.digitalReceipt.model.PurchasedItem;

import java.util.List;

/**
 * Rows of the user's store (Shopify) orders (see PurchaseHistoryAdapter).
 */
public class ShopifyPHAdapter extends PurchaseHistoryAdapter {
    /**
     * The list is shown as given until the tab replaces it through notifyData.
     */
    public ShopifyPHAdapter(AsyncTaskListener listener, Context context, List<PurchasedItem> items) {
        super(listener, context, items);
    }
}
