/*
 * Fetches the package plans, builds one row per package with a button per offered plan, and starts
 * the card checkout from the tapped button. loadPackages shows the spinner and calls RestContext,
 * and showPackages rebuilds the rows, marking the user's package and current plan. openCheckout
 * assembles the extras from the gift and coupon fields as they are at tap time. A receiver
 * registered in onCreate and unregistered in onDestroy finishes the screen on
 * ACTION_CLOSE_ACTIVITY.
 */
package com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PlanSkus;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.List;

/**
 * The packages the community sells, each with the plans it can be paid with (monthly, annually,
 * season pass, fixed period; a trial where it has one). A plan opens the card checkout
 * (SubscriptionCardActivity) for the user, or as a gift to the email given, with the coupon code
 * typed. The user's own package is marked. The screen closes when the checkout flow ends
 * ("action_close_activity").
 */
public class SubscriptionPackagesActivity extends BaseActivity {

    static final String ACTION_CLOSE_ACTIVITY = "action_close_activity";
    /**
     * Indexed by the plan type that is passed to getSelectedPlan and sent as "subscription_type":
     * 0 monthly, 1 annually, 2 season pass, 3 fixed period.
     */
    private static final int[] PLAN_NAMES = {R.string.plan_monthly, R.string.plan_annually, R.string.plan_season_pass, R.string.plan_fixed_period};

    private LinearLayout packagesLayout;
    private ProgressBar progressBar;
    private EditText couponCode;
    private CheckBox giftCheckBox;
    private EditText receiverEmail;

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_packages);
        // Either a missing client or missing controls leaves controls null, which falls back to
        // the generic title.
        SubscriptionControlBean controls = AppSession.getInstance().getObvoMexClient() == null ? null
                : AppSession.getInstance().getObvoMexClient().getSubscription_controls();
        if (controls != null && !TextUtils.isEmpty(controls.getSubscription_program_name())) {
            ActionBarUtils.setTitle(this, controls.getSubscription_program_name());
        } else {
            ActionBarUtils.setTitle(this, R.string.title_packages);
        }
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        packagesLayout = findViewById(R.id.ll_packages);
        progressBar = findViewById(R.id.mProgressBar);
        couponCode = findViewById(R.id.et_coupon_code);
        giftCheckBox = findViewById(R.id.cb_gift);
        receiverEmail = findViewById(R.id.et_receiver_email);
        AppUtils.changeIndeterminateProgressColor(this, progressBar);
        giftCheckBox.setOnCheckedChangeListener((button, checked) -> receiverEmail.setVisibility(checked ? View.VISIBLE : View.GONE));
        // Not exported, so only broadcasts from within the app close this screen.
        ContextCompat.registerReceiver(this, closeReceiver, new IntentFilter(ACTION_CLOSE_ACTIVITY), ContextCompat.RECEIVER_NOT_EXPORTED);
        loadPackages();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; leaving it out would leak the receiver with the
        // finished activity.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    private void loadPackages() {
        progressBar.setVisibility(View.VISIBLE);
        RestContext.getPackagePlansAsync(response -> {
            // The reply can arrive after the screen closed; it is then dropped rather than
            // touching its views.
            if (isFinishing()) return;
            progressBar.setVisibility(View.GONE);
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            @SuppressWarnings("unchecked")
            List<PackagePlan> plans = (List<PackagePlan>) response;
            showPackages(plans);
        });
    }

    private void showPackages(List<PackagePlan> plans) {
        packagesLayout.removeAllViews();
        MainUser user = AppSession.getInstance().getMainUser();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final PackagePlan plan : plans) {
            View row = inflater.inflate(R.layout.item_package_plan, packagesLayout, false);
            ((TextView) row.findViewById(R.id.tvPackageTitle)).setText(plan.getTitle());
            TextView description = row.findViewById(R.id.tvPackageDescription);
            description.setText(plan.getDescription() == null ? "" : Html.fromHtml(plan.getDescription(), Html.FROM_HTML_MODE_COMPACT));
            // The plan id is turned into a string to match the user's package id as text. Without
            // a signed-in user, no package is marked.
            boolean ownPackage = user != null && String.valueOf(plan.get_id()).equals(user.getPackage_id());
            row.findViewById(R.id.tvYourPackage).setVisibility(ownPackage ? View.VISIBLE : View.GONE);
            LinearLayout buttons = row.findViewById(R.id.ll_plan_buttons);
            for (int type = 0; type < PLAN_NAMES.length; type++) {
                // getSelectedPlan gives null for a plan type the package does not offer, and no
                // button is made for it.
                final PlanSkus sku = plan.getPlans() == null ? null : plan.getPlans().getSelectedPlan(type);
                if (sku == null) continue;
                Button button = (Button) inflater.inflate(R.layout.dialog_button, buttons, false);
                // For example, a monthly plan at 9.99 gets plan_price filled with the monthly name
                // and formatPrice(9.99f), then the trial text with its days when the plan has a
                // trial.
                String label = getString(R.string.plan_price, getString(PLAN_NAMES[type]), AppUtils.formatPrice((float) sku.getPrice()));
                if (sku.hasTrial()) label += " " + getString(R.string.plan_trial, sku.getTrial_period_days());
                button.setText(label);
                final int subscriptionType = type;
                // Only the user's own package can disable a button, and only the one whose index
                // planType gives for the user's package type. user is non-null here, because
                // ownPackage is true only with a user.
                boolean current = ownPackage && type == planType(user.getPackage_type());
                button.setEnabled(!current);
                button.setOnClickListener(v -> openCheckout(plan, subscriptionType, sku));
                buttons.addView(button);
            }
            packagesLayout.addView(row);
        }
    }

    private static int planType(String packageType) {
        // "fixed_price" maps to 3, the fixed-period entry of PLAN_NAMES; any other or null type
        // gives -1, which matches no button.
        String[] keys = {"monthly", "annually", "season_pass", "fixed_price"};
        for (int i = 0; i < keys.length; i++) if (keys[i].equalsIgnoreCase(packageType)) return i;
        return -1;
    }

    private void openCheckout(PackagePlan plan, int subscriptionType, PlanSkus sku) {
        // A guest is warned and nothing starts; the gift email is checked only after this.
        if (!checkGuestUserWithWarning()) return;
        Intent intent = new Intent(this, SubscriptionCardActivity.class);
        intent.putExtra("package_plans", plan);
        intent.putExtra("subscription_type", subscriptionType);
        // A gift never goes out as a trial, even when the plan has one.
        intent.putExtra("is_trial", sku.hasTrial() && !giftCheckBox.isChecked());
        if (giftCheckBox.isChecked()) {
            String receiver = receiverEmail.getText().toString().trim();
            // A gift needs a receiver address that matches Android's email pattern; a bad one
            // shows a warning and nothing starts.
            if (!android.util.Patterns.EMAIL_ADDRESS.matcher(receiver).matches()) {
                showWarningDialog(R.string.err_enter_receiver_email);
                return;
            }
            // purchase_type 0 marks a gift, sent with both the giver's and the receiver's emails;
            // 1 marks a purchase for the user.
            intent.putExtra("purchase_type", 0);
            intent.putExtra("your_email", AppSession.getInstance().getMainUser().getEmail());
            intent.putExtra("reciever_email", receiver);
        } else {
            intent.putExtra("purchase_type", 1);
        }
        String coupon = couponCode.getText().toString().trim();
        // An empty coupon field sends no coupon extra at all.
        if (!coupon.isEmpty()) intent.putExtra("coupon_code", coupon);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
