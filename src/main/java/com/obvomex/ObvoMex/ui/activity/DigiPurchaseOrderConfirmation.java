/*
 * Shows what was bought and its price, from the TicketPurchaseRequest parcel under
 * "purchase_ticket_req". The title prefers the "news_feed_title" extra and falls back to the
 * purchase's name. The Done button, tinted with the CMS primary colour, goes through
 * onBackPressed, so Done and Back end the screen the same way.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.api.model.response.DigitalPurchase;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * The confirmation of a paid digital purchase: what was bought and its price. Done (or Back) ends
 * the checkout with result 5.
 */
public class DigiPurchaseOrderConfirmation extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digi_purchase_order_confirmation);
        TicketPurchaseRequest request = getIntent().getParcelableExtra("purchase_ticket_req");
        DigitalPurchase purchase = request == null ? null : request.getDigitalPurchase();
        String title = getIntent().getStringExtra("news_feed_title");
        // An empty title falls back to the purchase name only when a purchase exists; otherwise it
        // stays empty.
        if (TextUtils.isEmpty(title) && purchase != null) title = purchase.getPurchase_name();
        ((TextView) findViewById(R.id.tv_digi_purchase_title)).setText(title);
        ((TextView) findViewById(R.id.tv_digi_purchase_price)).setText(purchase == null ? "" : AppUtils.formatPrice((float) purchase.getCost()));
        TextView done = findViewById(R.id.btn_done);
        done.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        done.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so the result is set and the screen finishes only
        // here.
        setResult(5);
        finish();
    }
}
