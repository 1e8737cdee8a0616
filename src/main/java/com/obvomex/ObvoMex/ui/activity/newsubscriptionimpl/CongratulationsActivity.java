/*
 * Confirms a finished subscription purchase and decides where the user goes next. onCreate marks
 * the session user as VIP and broadcasts the purchase. It reads the plan and purchase details from
 * the intent, shows the plan title and its post-purchase HTML description in a WebView, and
 * refreshes the user from the server on a background thread. Continue opens ShippingInfoActivity
 * when the plan needs merchandise fulfillment for the chosen subscription type, and otherwise just
 * closes.
 */
package com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.GeoWebChromeClient;

public class CongratulationsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * This is null when the intent had no plan. Every later use checks for null first.
     */
    private PackagePlan packagePlan;
    private int purchaseType;
    private int subscriptionType;
    private long subscriptionId;
    private boolean isTrial;

    /**
     * These stylesheet links are placed in front of the plan's HTML so it renders with the app's
     * styles. The relative paths resolve against the asset base URL given to loadDataWithBaseURL.
     */
    private final String mCssString1 = "<link rel=\"stylesheet\" href=\"css/white_bg_black_text.css\" type=\"text/css\" />\n";
    private final String gapcss = "<link rel=\"stylesheet\" href=\"css/gap.css\" type=\"text/css\" />\n";
    private final String datecss = "<link rel=\"stylesheet\" href=\"https://code.jquery.com/ui/1.12.1/themes/base/jquery-ui.css\" />\n";
    private final String TAG_API_LISTENER = "CongratulationsActivity" + hashCode();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congratulations);
        // The VIP flag is set on the cached user straight away, so the app shows VIP state before
        // the server refresh finishes. The session must already hold a main user here.
        AppSession.getInstance().getMainUser().setIs_obvomex_vip(true);
        // Receivers listening for this action can update their own VIP-dependent state.
        getApplicationContext().sendBroadcast(new Intent("user_vip_purchase_success"));
        getIntentData();
        initViews();
        updateMainUser();

    }

    /**
     * RestContext.getUser is called directly on a new thread, outside the UI thread. Only a
     * successful response replaces the session user. On failure the locally flagged copy stays in
     * place.
     */
    private void updateMainUser() {
        showProgressDialog(R.string.dialog_msg_wait);
        Thread th = new Thread(new Runnable() {
            public void run() {
                dismissProgressDialog();
                Response response = RestContext.getUser(AppSession.getInstance().getMainUser().getId());
                if (response.isSuccess()) {
                    MainUser mainUser = (MainUser) response;
                    AppSession.getInstance().setMainUser(mainUser);
                }
            }
        });
        th.start();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // Without a plan extra, finish() is requested but the rest of onCreate still runs, with
        // packagePlan left null.
        if (intent.hasExtra("package_plans")) {
            packagePlan = intent.getParcelableExtra("package_plans");
        } else {
            finish();
        }
        purchaseType = intent.getIntExtra("purchase_type", 0);
        subscriptionType = intent.getIntExtra("subscription_type", -1);// -1 because 0 is the monthly plan
        isTrial = intent.getBooleanExtra("is_trial", false);
        subscriptionId = intent.getLongExtra("subscriptionId", 0);
    }


    private void initViews() {
        TextView tvContinue = findViewById(R.id.tvContinue);
        TextView tv_congratulationText = findViewById(R.id.tv_congratulation_text);
        String subscriptionTypeStr = "";
        // The values 0 to 3 follow the order of SubscriptionTypeOrderedValue. The -1 default
        // matches no case.
        switch (subscriptionType) {
            case 0:
                subscriptionTypeStr = Constants.SubscriptionTypeOrderedValue.MONTHLY.getKey();
                break;
            case 1:
                subscriptionTypeStr = Constants.SubscriptionTypeOrderedValue.ANNUALLY.getKey();
                break;
            case 2:
                subscriptionTypeStr = Constants.SubscriptionTypeOrderedValue.SEASON_PASS.getKey();
                break;
            case 3:
                subscriptionTypeStr = Constants.SubscriptionTypeOrderedValue.FIXED_PRICE.getKey();
                break;

        }
        if (packagePlan != null && !TextUtils.isEmpty(packagePlan.getTitle())) {
            tv_congratulationText.setText(getString(R.string.successfully_purchased, packagePlan.getTitle().trim()));
        }


        LinearLayout ll_top_layout = findViewById(R.id.ll_top_layout);
        tvContinue.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        ll_top_layout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));

        tvContinue.setOnClickListener(this);
        setUpWebViewForPkgDetails();

    }


    private void setUpWebViewForPkgDetails() {
        WebView webView = findViewById(R.id.webview_description);
        AppUtils.setProgressColor(getBaseContext(), this, com.obvomex.GoodIsTheNewCool.R.id.progressbar);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.clearCache(false);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new GeoWebChromeClient());
        String html = "";
        if (packagePlan != null && packagePlan.getDescription_after_purchase() != null) {
            html = mCssString1 + gapcss + datecss + packagePlan.getDescription_after_purchase();
        }
        // Using the asset folder as base URL makes the relative CSS links load from the app's
        // assets. Without a description the page is blank.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvContinue:
                // The subscription type picks which of the plan's fulfillment flags decides the
                // next step. For example, type 1 uses the annual flag. Any other type, or a
                // missing plan, leaves the activity open.
                switch (subscriptionType) {
                    case 0:
                        if (packagePlan != null) {
                            onContinueClicked(packagePlan.isMonthly_merchandise_fulfillment());
                        }
                        break;
                    case 1:
                        if (packagePlan != null) {
                            onContinueClicked(packagePlan.isAnnually_merchandise_fulfillment());
                        }
                        break;
                    case 2:
                        if (packagePlan != null) {
                            onContinueClicked(packagePlan.isSeason_pass_merchandise_fulfillment());
                        }
                        break;
                    case 3:
                        if (packagePlan != null) {
                            onContinueClicked(packagePlan.isFixed_period_merchandise_fulfillment());
                        }
                        break;

                }
        }
    }

    /**
     * Both branches close this activity. With fulfillment, the plan, purchase type, subscription
     * type and subscription id are forwarded to ShippingInfoActivity first.
     */
    private void onContinueClicked(boolean merchandise_fullfillment) {
        if (merchandise_fullfillment) {
            Intent vipIntent = new Intent(this, ShippingInfoActivity.class);
            vipIntent.putExtra("package_plans", packagePlan);
            vipIntent.putExtra("purchase_type", purchaseType);
            vipIntent.putExtra("subscription_type", subscriptionType);
            vipIntent.putExtra("subscriptionId", subscriptionId);
            startActivity(vipIntent);
            finish();
        } else {
            finish();
        }
    }
}
