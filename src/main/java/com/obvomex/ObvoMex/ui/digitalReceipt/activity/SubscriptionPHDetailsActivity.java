/*
 * Shows a subscription receipt with its own title and reports refund requests as coming from
 * origin 2.
 */
package com.obvomex.ObvoMex.ui.digitalReceipt.activity;

import com.obvomex.ObvoMex.R;

/**
 * The receipt of a subscription (see PurchaseDetailsActivity).
 */
public class SubscriptionPHDetailsActivity extends PurchaseDetailsActivity {
    @Override
    protected int getTitleRes() {
        return R.string.title_subscription_details;
    }

    @Override
    protected int getRefundFrom() {
        return 2;
    }
}
