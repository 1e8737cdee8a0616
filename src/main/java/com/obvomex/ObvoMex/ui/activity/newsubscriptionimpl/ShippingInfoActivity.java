package com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * Asks where the merchandise of a subscription goes: opened after start-up (or after buying a
 * package) while a subscription with merchandise has no shipping address. Saving stores the
 * address with the subscription on the server, which then counts as opted in; Not now asks again
 * next time.
 */
public class ShippingInfoActivity extends BaseActivity {

    public static final String EXTRA_PACKAGE_PLANS = "package_plans";
    public static final String EXTRA_SUBSCRIPTION_TYPE = "subscription_type";
    public static final String EXTRA_SUBSCRIPTION_ID = "subscriptionId";

    private EditText etName, etAddress, etCity, etState, etCountry, etZip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_info);
        setTitle(R.string.txt_shipping_title);
        Object subscriptionId = getIntent().getExtras() == null ? null : getIntent().getExtras().get(EXTRA_SUBSCRIPTION_ID);
        if (subscriptionId == null) {
            finish();
            return;
        }
        PackagePlan plan = getIntent().getParcelableExtra(EXTRA_PACKAGE_PLANS);
        TextView header = findViewById(R.id.tv_shipping_header);
        header.setText(plan == null || TextUtils.isEmpty(plan.getTitle()) ? getString(R.string.txt_shipping_header)
                : getString(R.string.txt_shipping_header_plan, plan.getTitle()));
        etName = findViewById(R.id.et_shipping_name);
        etAddress = findViewById(R.id.et_shipping_address);
        etCity = findViewById(R.id.et_shipping_city);
        etState = findViewById(R.id.et_shipping_state);
        etCountry = findViewById(R.id.et_shipping_country);
        etZip = findViewById(R.id.et_shipping_zip);
        TextView save = findViewById(R.id.tv_save_shipping);
        save.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        save.setOnClickListener(v -> save(String.valueOf(subscriptionId)));
        findViewById(R.id.tv_skip_shipping).setOnClickListener(v -> finish());
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    private void save(String subscriptionId) {
        for (EditText field : new EditText[]{etName, etAddress, etCity, etState, etCountry, etZip}) {
            if (text(field).isEmpty()) {
                showWarningDialog(R.string.err_shipping_details);
                return;
            }
        }
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.saveSubscriptionShipping(subscriptionId, text(etName), text(etAddress), text(etCity), text(etState),
                text(etCountry), text(etZip), response -> {
                    if (isFinishing()) return;
                    dismissProgressDialog();
                    if (!response.isSuccess()) {
                        showResponseError(response);
                        return;
                    }
                    Toast.makeText(this, R.string.msg_shipping_saved, Toast.LENGTH_SHORT).show();
                    finish();
                });
    }
}
