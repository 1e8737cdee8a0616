package com.obvomex.ObvoMex.ui.digitalReceipt.listener;

import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.ui.digitalReceipt.model.PurchasedItem;

/**
 * A purchase history tab: told before and after each page load (GetMerchandisePurchaseHistory),
 * and asked by its rows to open a purchase or its refund request.
 */
public interface AsyncTaskListener {
    void onPreExecute();

    /** The page's answer (a PurchaseItemResponse), on the main thread. */
    void onPostExecute(Response response);

    void initializeSwipeToRefreshListener();

    void launchDetail(int position, PurchasedItem purchasedItem);

    void launchRefundList(int position, PurchasedItem purchasedItem);
}
