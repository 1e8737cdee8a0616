/*
 * Reads a PurchasedItem from the JSON string extra "purchased_item" and fills a receipt layout;
 * subclasses supply only the title and the refund-origin code. If no item comes back from the
 * JSON, the activity finishes at once. The refund link starts RefundDetailActivity with the same
 * raw JSON, the origin code and the caller's "pos", then closes this screen. onResume hides the
 * link when the item itself or the shared RefundRequestedList shows a refund was already asked
 * for.
 */
package com.obvomex.ObvoMex.ui.digitalReceipt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.RefundDetailActivity;
import com.obvomex.ObvoMex.ui.digitalReceipt.global.RefundRequestedList;
import com.obvomex.ObvoMex.ui.digitalReceipt.model.PurchasedItem;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.text.DateFormat;
import java.util.Locale;

/**
 * The receipt of one purchase of the history (the extra "purchased_item", as JSON): what, when,
 * order number, quantity, amount, state, and for subscriptions until when and for whom. A paid
 * purchase can be refunded from here (RefundDetailActivity). The kinds differ in their title.
 */
public abstract class PurchaseDetailsActivity extends BaseActivity {

    protected PurchasedItem purchasedItem;

    /** The screen's title. */
    protected abstract int getTitleRes();

    /** What RefundDetailActivity is told the request comes from ("refund_from_where"). */
    protected abstract int getRefundFrom();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_details);
        ActionBarUtils.setTitle(this, getTitleRes());
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        // A null result here ends the screen before any view is filled.
        purchasedItem = ConversionHelper.objectFromJson(getIntent().getStringExtra("purchased_item"), PurchasedItem.class);
        if (purchasedItem == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_detail_title)).setText(purchasedItem.getTitle());
        ((TextView) findViewById(R.id.tv_detail_order)).setText(getString(R.string.label_order_number, purchasedItem.getOrderNumber()));
        // One long US-locale format serves both the purchase date and the expiry, so the month is
        // spelled out in English whatever the device locale.
        DateFormat format = DateFormat.getDateInstance(DateFormat.LONG, Locale.US);
        ((TextView) findViewById(R.id.tv_detail_date)).setText(purchasedItem.getPurchasedAt() == null ? "" : format.format(purchasedItem.getPurchasedAt()));
        ((TextView) findViewById(R.id.tv_detail_quantity)).setText(getString(R.string.label_quantity, purchasedItem.getQuantity()));
        ((TextView) findViewById(R.id.tv_detail_amount)).setText(AppUtils.formatPrice((float) purchasedItem.getAmount()));
        ((TextView) findViewById(R.id.tv_detail_status)).setText(purchasedItem.getStatus());
        TextView extra = findViewById(R.id.tv_detail_extra);
        // An expiry takes precedence over a gift recipient; with neither, the line is removed from
        // the layout.
        if (purchasedItem.getExpires() != null) {
            extra.setText(getString(R.string.label_valid_until, format.format(purchasedItem.getExpires())));
        } else if (!TextUtils.isEmpty(purchasedItem.getGiftTo())) {
            extra.setText(getString(R.string.label_gift_to, purchasedItem.getGiftTo()));
        } else {
            extra.setVisibility(View.GONE);
        }
        TextView refund = findViewById(R.id.tv_request_refund);
        refund.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        refund.setOnClickListener(v -> {
            Intent intent = new Intent(this, RefundDetailActivity.class);
            // The original JSON string is forwarded as is, rather than purchasedItem being
            // serialised again.
            intent.putExtra("purchased_item", getIntent().getStringExtra("purchased_item"));
            intent.putExtra("refund_from_where", getRefundFrom());
            // pos defaults to -1 when the caller gave none.
            intent.putExtra("pos", getIntent().getIntExtra("pos", -1));
            startActivity(intent);
            // Finishing here means that backing out of the refund screen does not return to this
            // receipt.
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (purchasedItem == null) return;
        // Checked in onResume rather than onCreate, so a request recorded in the shared
        // RefundRequestedList, keyed by purchase type and id, hides the link whenever the screen
        // comes back to the front.
        boolean refundAsked = purchasedItem.isRefundRequested()
                || RefundRequestedList.getInstance().contains(purchasedItem.getPurchaseType(), purchasedItem.getId());
        findViewById(R.id.tv_request_refund).setVisibility(refundAsked ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
