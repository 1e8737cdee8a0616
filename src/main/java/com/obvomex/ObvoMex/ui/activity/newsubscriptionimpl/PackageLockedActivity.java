package com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * Shown instead of the VIP offer when writing needs a membership that this app cannot sell (the
 * community's new subscriptions are not enabled for Android): it says so, and closes.
 */
public class PackageLockedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_locked);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_package_locked);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        TextView message = findViewById(R.id.tvPackageLocked);
        message.setText(getString(R.string.text_package_locked, getString(R.string.client_name)));
        Button close = findViewById(R.id.btnClose);
        close.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        close.setOnClickListener(v -> finish());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
