/*
 * Collects a shipping address for a subscription and posts it. onCreate reads the subscription id
 * and wires the submit button; submit checks the fields, shows a wait dialog and sends them
 * through RestContext; the callback either shows the server's error or confirms with a toast and
 * closes.
 */
package com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * Where to ship the merchandise a subscription (the extra "subscriptionId") comes with: name and
 * postal address, sent to the server, which then ships it.
 */
public class ShippingInfoActivity extends BaseActivity {

    private long subscriptionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_info);
        ActionBarUtils.setTitle(this, R.string.title_shipping_info);
        // Without the extra the id is 0, and that 0 is what gets sent.
        subscriptionId = getIntent().getLongExtra("subscriptionId", 0);
        TextView submit = findViewById(R.id.tv_submit_shipping);
        submit.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        submit.setOnClickListener(v -> submit());
    }

    private String text(int id) {
        // Trimmed, so a field of only spaces counts as empty in submit.
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void submit() {
        String name = text(R.id.et_shipping_name);
        String address = text(R.id.et_shipping_address);
        String city = text(R.id.et_shipping_city);
        String state = text(R.id.et_shipping_state);
        String zip = text(R.id.et_shipping_zip);
        String country = text(R.id.et_shipping_country);
        // State is the one field left optional; it is sent even when empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address) || TextUtils.isEmpty(city)
                || TextUtils.isEmpty(zip) || TextUtils.isEmpty(country)) {
            showWarningDialog(R.string.err_enter_shipping_address);
            return;
        }
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.saveSubscriptionShippingAsync(subscriptionId, name, address, city, state, zip, country, response -> {
            // The dialog is dismissed before either outcome, so an error leaves the form open for
            // another try.
            dismissProgressDialog();
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            Toast.makeText(this, R.string.msg_shipping_saved, Toast.LENGTH_LONG).show();
            finish();
        });
    }
}
