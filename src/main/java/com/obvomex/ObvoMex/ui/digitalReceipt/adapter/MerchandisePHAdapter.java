/*
 * Binds the rows of the merchandise orders tab. Every behaviour comes from PurchaseHistoryAdapter,
 * which receives the tab's listener, context and first list unchanged.
 */
package com.obvomex.ObvoMex.ui.digitalReceipt.adapter;

import android.content.Context;

import com.obvomex.ObvoMex.ui.digitalReceipt.listener.AsyncTaskListener;
import com.obvomex.ObvoMex.ui.digitalReceipt.model.PurchasedItem;

import java.util.List;

/**
 * Rows of the user's merchandise orders (see PurchaseHistoryAdapter).
 */
public class MerchandisePHAdapter extends PurchaseHistoryAdapter {
    /**
     * The list is shown as given until the tab replaces it through notifyData.
     */
    public MerchandisePHAdapter(AsyncTaskListener listener, Context context, List<PurchasedItem> items) {
        super(listener, context, items);
    }
}
