package com.obvomex.ObvoMex.ui.digitalReceipt.activity;

import com.obvomex.ObvoMex.R;

/**
 * The receipt of a merchandise order (see PurchaseDetailsActivity).
 */
public class MerchandisePHDetails extends PurchaseDetailsActivity {
    @Override
    protected int getTitleRes() {
        return R.string.title_order_details;
    }

    @Override
    protected int getRefundFrom() {
        return 4;
    }
}
