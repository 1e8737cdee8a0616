package com.obvomex.ObvoMex.ui.digitalReceipt.activity;

import com.obvomex.ObvoMex.R;

/**
 * The receipt of an event entry (see PurchaseDetailsActivity).
 */
public class TicketPHDetailsActivity extends PurchaseDetailsActivity {
    @Override
    protected int getTitleRes() {
        return R.string.title_ticket_details;
    }

    @Override
    protected int getRefundFrom() {
        return 1;
    }
}
