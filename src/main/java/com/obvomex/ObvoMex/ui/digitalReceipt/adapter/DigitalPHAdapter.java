/*
 * Binds the rows of the digital purchases tab. Every behaviour comes from PurchaseHistoryAdapter,
 * which receives the tab's listener, context and first list unchanged.
 */
package com.obvomex.ObvoMex.ui.digitalReceipt.adapter;

import android.content.Context;

import com.obvomex.ObvoMex.ui.digitalReceipt.listener.AsyncTaskListener;
import com.obvomex.ObvoMex.ui.digitalReceipt.model.PurchasedItem;

import java.util.List;

/**
 * Rows of the user's digital purchases (see PurchaseHistoryAdapter).
 */
public class DigitalPHAdapter extends PurchaseHistoryAdapter {
    /**
     * The list is shown as given until the tab replaces it through notifyData.
     */
    public DigitalPHAdapter(AsyncTaskListener listener, Context context, List<PurchasedItem> items) {
        super(listener, context, items);
    }
}
