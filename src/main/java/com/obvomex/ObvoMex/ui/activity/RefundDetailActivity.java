/*
 * Shows a purchase's title and price, then either the refund already requested or a form asking
 * for a reason. A request counts as made when the item says so or when RefundRequestedList, keyed
 * by purchase type and id, holds it. A successful request is added there, so reopening the same
 * item shows it as requested even if its JSON still says otherwise.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.digitalReceipt.global.RefundRequestedList;
import com.obvomex.ObvoMex.ui.digitalReceipt.model.PurchasedItem;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;

/**
 * A refund of a purchase (the extra "purchased_item", as JSON): the request already made (opened
 * from the history with "refund_from_where" 0), or a new one with its reason, which the server
 * records.
 */
public class RefundDetailActivity extends BaseActivity {

    private PurchasedItem purchasedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_detail);
        ActionBarUtils.setTitle(this, R.string.title_refund);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        purchasedItem = ConversionHelper.objectFromJson(getIntent().getStringExtra("purchased_item"), PurchasedItem.class);
        // A missing extra, or one that doesn't parse, closes the screen.
        if (purchasedItem == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_refund_item)).setText(purchasedItem.getTitle() + " · " + AppUtils.formatPrice((float) purchasedItem.getAmount()));
        boolean requested = purchasedItem.isRefundRequested()
                || RefundRequestedList.getInstance().contains(purchasedItem.getPurchaseType(), purchasedItem.getId());
        TextView state = findViewById(R.id.tv_refund_state);
        View form = findViewById(R.id.ll_refund_form);
        if (requested) {
            // With a stored reason the state names it; with none, a plain requested status is
            // shown.
            state.setText(TextUtils.isEmpty(purchasedItem.getRefundReason()) ? getString(R.string.status_refund_requested)
                    : getString(R.string.label_refund_requested_because, purchasedItem.getRefundReason()));
            form.setVisibility(View.GONE);
        } else {
            state.setVisibility(View.GONE);
            TextView send = findViewById(R.id.tv_send_refund);
            send.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
            send.setOnClickListener(v -> requestRefund());
        }
    }

    private void requestRefund() {
        // The text is trimmed, so a reason of only spaces counts as empty and is refused before
        // any request is sent.
        String reason = ((EditText) findViewById(R.id.et_refund_reason)).getText().toString().trim();
        if (reason.isEmpty()) {
            showWarningDialog(R.string.err_refund_reason);
            return;
        }
        showProgressDialog(R.string.dialog_msg_wait);
        // The progress dialog is dismissed first in every outcome. On failure the form stays open
        // for another try.
        RestContext.requestRefundAsync(purchasedItem.getId(), reason, response -> {
            dismissProgressDialog();
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            RefundRequestedList.getInstance().add(purchasedItem.getPurchaseType(), purchasedItem.getId());
            Toast.makeText(this, R.string.msg_refund_requested, Toast.LENGTH_LONG).show();
            // After success the screen closes behind the toast.
            finish();
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back.
        onBackPressed();
        return true;
    }
}
