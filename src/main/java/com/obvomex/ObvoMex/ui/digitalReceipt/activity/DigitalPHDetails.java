package com.obvomex.ObvoMex.ui.digitalReceipt.activity;

import com.obvomex.ObvoMex.R;

/**
 * The receipt of a digital purchase (see PurchaseDetailsActivity).
 */
public class DigitalPHDetails extends PurchaseDetailsActivity {
    @Override
    protected int getTitleRes() {
        return R.string.title_digital_purchase_details;
    }

    @Override
    protected int getRefundFrom() {
        return 3;
    }
}
