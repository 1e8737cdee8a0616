package com.obvomex.ObvoMex.listeners;

import com.obvomex.ObvoMex.dao.PurchaseDetails;

/**
 * Receives the user's store subscription found by PurchaseUtils, or null when there is none.
 */
public interface GetPurchasesCallback {
    void gotPurchasesInformationCallback(PurchaseDetails purchaseDetails);
}
