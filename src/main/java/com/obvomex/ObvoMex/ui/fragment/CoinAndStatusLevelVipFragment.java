/*
 * Shows the ways a user can unlock one piece of gated content as a list of buttons: an in-app
 * product, coins, a web purchase with an optional package plan, and user status levels, all built
 * from an access-control bean passed in the fragment arguments. onCreateView reads the bean, and
 * onViewCreated sets up the list and the optional HTML subscription text. It then calls
 * initiateInlineCSS, which either registers with the host activity's billing manager (unlock type
 * 6), whose onReady callback leads to onSkuDetails, or calls onSkuDetails at once with an empty
 * list. onSkuDetails assembles the CustomSku rows for the adapter, and taps come back through
 * onClick to the coin dialog flow, a billing purchase request or package upgrade/downgrade
 * handling. A completed purchase, a coin spend, VIP status found on resume, or the player timeout
 * finishes the host activity.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.AlternateSubscritionObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.CheckBoxListener;
import com.obvomex.ObvoMex.ui.activity.AddCreditCardActivity;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.adapter.InAppCoinAndLevelButtonAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.PackageUpgradeDownHandler;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Serves as billing listener, as checkbox listener for the package-plan toggle and as row click
 * listener for the adapter; all three roles read and change the shared accessControlBean and
 * packagePlan.
 */
public class CoinAndStatusLevelVipFragment extends BaseFragment implements BillingStateListener, CheckBoxListener, OnSubItemClickListener<CustomSku> {

    private RecyclerView lvSkus;
    private InAppCoinAndLevelButtonAdapter adapter;
    private Response item;
    public  static final String ITEM_CAN_UNLOCK_WITH         = "can_unlock_with";
    /**
     * Row type tags that onClick compares against CustomSku.getType(); onSkuDetails creates rows
     * with the IAP and coin tags itself.
     */
    public  static final String ITEM_TYPE_IAP_PURCHASE       = "iap_purchase";
    public  static final String ITEM_TYPE_COIN_PURCHASE      = "coin_purchase";
    public  static final String ITEM_TYPE_USER_LEVEL_STATUS  = "user_level_status";
    public  static final String ITEM_TYPE_WEB_PURCHASE_TYPE  = "web_purchase";

    private WebView                    lableSubscriptionInfo;
    private SubscriptionControlBean    subscriptionControl;
    /**
     * The fragment's identity hash keys this listener in the billing manager and tags purchase
     * requests; onDestroy removes the listener with the same value.
     */
    private int billingManagerRequestToken = hashCode();
    /**
     * HTML head and style prefix built once by initiateInlineCSS; getHTMLdataWithCSS needs it, so
     * initiateInlineCSS must run before setSubscriptionInfoText, as it does in onViewCreated.
     */
    private String                     inLineCSS;
    private boolean                    fromAvpPlayer;
    private boolean                    fromAapPlayer;
    /**
     * Comes from the "access_control_bean" argument; when it is absent, none of the unlock-type
     * branches in onSkuDetails run and no row is built from it.
     */
    private AccessControlBean          accessControlBean;
    private List<CustomSku> mSkus;
    /**
     * Non-null only after instantiatePackagePlan keeps the bean's plan; disablePackage sets it
     * back to null, and onClick and checkStripeUpgradeOrDowngrade branch on it.
     */
    private PackagePlan packagePlan = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_coin_and_level_user_status, container, false);
        // Arguments may be missing, so the bean stays null in that case.
        if (getArguments() != null) {
            if (getArguments().containsKey("access_control_bean"))
                accessControlBean = getArguments().getParcelable("access_control_bean");
        }
        // The player flags are copied here so onViewCreated can decide whether to start the
        // auto-dismiss timer.
        if (accessControlBean != null) {
            fromAvpPlayer = accessControlBean.isFromAvpPlayer();
            fromAapPlayer = accessControlBean.isFromAapPlayer();
        }
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        lableSubscriptionInfo                   = v.findViewById(R.id.wvSubscriptionDetail);
        lvSkus                                  = v.findViewById(R.id.lvSkus);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
        lvSkus.setLayoutManager(mLayoutManager);

        // Subscription settings from the session's client object; setSubscriptionInfoText
        // dereferences this value.
        subscriptionControl = AppSession.getInstance().getObvoMexClient().getSubscription_controls();

        // The adapter starts on this empty list; onSkuDetails later assigns a new list to mSkus
        // and passes it through addItems rather than through this shared reference.
        mSkus   = new ArrayList<>();
        adapter = new InAppCoinAndLevelButtonAdapter(getLifecycleActivity(), this, this, mSkus);
        lvSkus.setAdapter(adapter);

        // Opened from either player, the screen closes itself after 15 seconds whether or not the
        // user acts.
        if (fromAvpPlayer || fromAapPlayer) {
            setTimerToDismiss();
        }

        // Must come after the adapter is created, because it can call onSkuDetails synchronously,
        // and that method adds items to the adapter.
        initiateInlineCSS();
        // The subscription web view is shown only when the digital purchase carries both a web
        // product id and a package plan id; otherwise it is hidden.
        if (accessControlBean != null &&
                accessControlBean.getDigitalPurchase() != null
                && !TextUtils.isEmpty(accessControlBean.getDigitalPurchase().getWeb_product_id())
                && !TextUtils.isEmpty(accessControlBean.getDigitalPurchase().getPackage_plan_id()))

        {
            lableSubscriptionInfo.setVisibility(View.VISIBLE);
            // Renders the HTML text at 90 percent of the normal size.
            lableSubscriptionInfo.getSettings().setTextZoom(90);
            setWebViewSetting(lableSubscriptionInfo);

            setSubscriptionInfoText();
        } else {
            lableSubscriptionInfo.setVisibility(View.GONE);
        }


    }

    private void initiateInlineCSS() {
        // Style template with two placeholder tokens that the next lines replace: the viewport
        // width and the link color.
        inLineCSS = "<html><head>" +
                "<style>a{color:x1x1xx; text-decoration:none} " +
                "p span, div,div span p, h1, h2, h3, h4, h5, b, a, span{font-family: Roboto-Light !important;} " +
                "body{margin:auto auto;text-align:center;font-family: Roboto-Light !important;}" +
                "</style>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body>";
        // Raw pixel width from the system display metrics; for a 1080-pixel screen the viewport
        // becomes "width=1080px, initial-scale=1.0".
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        this.inLineCSS = this.inLineCSS.replace("device-width", screenWidth + "px");
        // Link color comes from the CMS primary color string so that links match the app theme.
        this.inLineCSS = this.inLineCSS.replace("x1x1xx", AppUtils.getObvomexPrimaryColorCmsString(getContext()));

        // For unlock type 6 the rows wait for the billing manager's onReady callback; any other
        // case builds them right away from an empty store list.
        if (shouldInitialiseBillingLibrary()) {
            ((BaseActivity)getBaseActivity()).getBilling().addListener(billingManagerRequestToken, this);
        }else{
            onSkuDetails(new ArrayList<SkuDetails>());
        }
    }

    /**
     * Wraps an HTML fragment in the stored head prefix and closes the body and html tags.
     */
    private String getHTMLdataWithCSS(String data) {

        String htmlText         = data;
        String text             = inLineCSS + htmlText + "</body></html>";
        return text;

    }

    /**
     * Readiness does not query the store here: an empty list is passed, so the IAP row comes from
     * the bean's product SKU rather than from store results.
     */
    @Override
    public void onReady() {
        onSkuDetails( new ArrayList<SkuDetails>());
    }

    @Override
    public void onPurchaseError(int responseCode) {
            getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_purchase_product_error));
    }

    @Override
    public void onClick(View v,CustomSku sku,  int mPosition) {

        switch (sku.getType()){
            case ITEM_TYPE_COIN_PURCHASE:
                if (accessControlBean != null) {
                    // The coin path shows a confirmation or insufficient-balance dialog before any
                    // coins are spent.
                    unlockCoinCard(accessControlBean.getItemId(), accessControlBean.getCoinCost());
                }
                break;
            case ITEM_TYPE_IAP_PURCHASE:
                // The stored CustomSku is serialized with Gson and parsed back by the SkuDetails
                // constructor; a JSONException from that parse is only printed, so nothing visible
                // happens on the tap.
                if (accessControlBean != null && accessControlBean.getAndroidProductId() != null) {
                    final CustomSku sk = accessControlBean.getProductSku();
                    if (sk == null) {
                        // A product id with no cached SKU shows the product fetch error instead of
                        // starting a purchase.
                        showErrorIAPFetch();
                    } else {
                        try {
                            ((BaseActivity) getBaseActivity()).getBilling().requestPurchase(billingManagerRequestToken, new SkuDetails(new Gson().toJson(sk)), BillingClient.SkuType.INAPP);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else if(accessControlBean.getItemId()!=null && accessControlBean.getProductSku()!=null){
                    try {
                        ((BaseActivity) getBaseActivity()).getBilling().requestPurchase(billingManagerRequestToken, new SkuDetails(new Gson().toJson(accessControlBean.getProductSku())), BillingClient.SkuType.INAPP);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case ITEM_TYPE_WEB_PURCHASE_TYPE:
                MainUser mainUser1 = AppDelegate.getInstance().getMainUser();

                // A plan that survived instantiatePackagePlan, plus a plan id and a current user
                // package, means the user is switching plans; otherwise the credit card flow opens
                // directly.
                if(packagePlan != null  && !TextUtils.isEmpty(accessControlBean.getDigitalPurchase().getPackage_plan_id())
                        && !TextUtils.isEmpty(mainUser1.getPackage_id())) {
                    // Passes the target plan's type code, which checkStripeUpgradeOrDowngrade maps
                    // onto an upgrade or downgrade dialog.
                    checkStripeUpgradeOrDowngrade(accessControlBean.getDigitalPurchase().getPlan_type());
                }else{
                    PackageUpgradeDownHandler.openCreditCardActivity(getLifecycleActivity(),accessControlBean);
                }
                break;

        }

    }

    /**
     * Keeps the bean's package plan only if its id is one of the app's known package ids and the
     * user does not already hold that same plan with the same plan type. Example: user package
     * "12", monthly; bean plan "12" with plan type 0 is dropped, while plan type 1 is kept for an
     * upgrade.
     */
    private void instantiatePackagePlan () {
        MainUser mainUser1 = AppDelegate.getInstance().getMainUser();

        if(accessControlBean!=null && accessControlBean.getDigitalPurchase()!=null
                && accessControlBean.getDigitalPurchase().getPackagePlan()!=null) {
            // The plan id must be numeric text, because Long.parseLong throws
            // NumberFormatException otherwise.
            if(AppDelegate.getInstance().getPackageIds().containsKey(Long.parseLong(accessControlBean.getDigitalPurchase().getPackage_plan_id()))){
                packagePlan = accessControlBean.getDigitalPurchase().getPackagePlan();
                if(!TextUtils.isEmpty(mainUser1.getPackage_id()) && mainUser1.getPackage_id().equalsIgnoreCase(accessControlBean.getDigitalPurchase().getPackage_plan_id())
                        && !TextUtils.isEmpty(mainUser1.getPackage_type()) && accessControlBean.getDigitalPurchase().getPlan_type() == getPlanType(mainUser1.getPackage_type()))
                {
                    disablePackage();
                }
            }else{
                disablePackage();
            }
        }
    }

    /**
     * Clears the plan both locally and on the bean's digital purchase, so later purchase requests
     * carry no plan; the callers have already checked that the digital purchase is non-null.
     */
    private void disablePackage() {
        packagePlan = null;
        accessControlBean.getDigitalPurchase().setPackage_plan(null);
        accessControlBean.getDigitalPurchase().setPackage_plan_id(null);
    }

    /**
     * Checking puts packagePlan and its id, as a string, back on the bean, which needs packagePlan
     * to be non-null; unchecking removes both.
     */
    private void togglePackagePlanCheck(boolean checked){
        if(accessControlBean.getDigitalPurchase()!=null)
        {
            if (checked){
                accessControlBean.getDigitalPurchase().setPackage_plan(packagePlan);
                accessControlBean.getDigitalPurchase().setPackage_plan_id(String.valueOf(packagePlan.get_id()));
            }else{
                accessControlBean.getDigitalPurchase().setPackage_plan(null);
                accessControlBean.getDigitalPurchase().setPackage_plan_id(null);
            }
        }
    }

    private void openCreditCardActivity() {
        TicketPurchaseRequest ticket = new TicketPurchaseRequest();
        if (accessControlBean != null && accessControlBean.getDigitalPurchase() != null) {
            Bundle bundle;
            bundle = new Bundle();
            ticket.setDigitalPurchase(accessControlBean.getDigitalPurchase());
            Intent intent = new Intent(getLifecycleActivity(), AddCreditCardActivity.class);
            bundle.putParcelable("purchase_ticket_req", ticket);
            bundle.putBoolean("is_from_digital_purchase", true);
            if (!TextUtils.isEmpty(accessControlBean.getContent_id())) {
                bundle.putString("feed_id", accessControlBean.getContent_id());
            }
            if (!TextUtils.isEmpty(accessControlBean.getTitle())) {
                bundle.putString("news_feed_title", accessControlBean.getTitle());
            }
            if (!TextUtils.isEmpty(accessControlBean.getItemId())) {
                bundle.putString("content_id", accessControlBean.getItemId());
            }
            intent.putExtras(bundle);
            startActivityForResult(intent, 5);

        }

    }

    /**
     * Billing is only used for unlock type 6; onDestroy uses the same test, so adding and removing
     * the listener stay paired.
     */
    private boolean shouldInitialiseBillingLibrary(){
        return accessControlBean!=null && accessControlBean.getUnlockType() == 6;
    }

    private void showErrorIAPFetch() {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_fetch_product_error));
    }

    /**
     * The coin name falls back to the lowercased "coins" label. The check is strict: cost 50 with
     * balance 30 shows the insufficient dialog, while cost 50 with balance 50 shows the spend
     * confirmation, whose OK calls requestUnlockCard.
     */
    private void unlockCoinCard(final String item_id, final double cost) {
        String coinName = getString(R.string.label_coins).toLowerCase();
        if(AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name()))
            coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();

        if (cost > AppSession.getInstance().getMainUser().getCoinBalance()) {
            // Captured as final so that the dialog's click listener can decide whether OK opens
            // the coin store.
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();

            String message = AppSession.getInstance().getObvoMexClient().canPurchaseCoins() ? getString(R.string.warning_msg_not_enough_coins, coinName)
                    : getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coinName, coinName);

            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity(),R.style.AlertDialogStylePopUp)
                    .setMessage(message)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (canPurchaseCoins) {
                                Intent profileIntent = new Intent(getLifecycleActivity(), ProfileActivity.class);
                                profileIntent.setAction("show_purchase_coin");
                                startActivity(profileIntent);
                            }
                        }
                    });

            // The cancel button is added only when coins can be bought; otherwise OK just closes
            // the dialog.
            if (canPurchaseCoins)
                builder.setNegativeButton(R.string.cancel, null);

            AlertDialog dialog = builder.create();
            dialog.show();
            // The buttons are looked up after show(); the null checks cover a negative button that
            // was never added.
            Button okButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (okButton != null) {
                okButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                okButton.setAllCaps(false);
            }
            Button negButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negButton != null) {
                negButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                negButton.setAllCaps(false);
            }
        } else {
            AlertDialog dialog = new AlertDialog.Builder(getLifecycleActivity(),R.style.AlertDialogStylePopUp)
                    .setMessage(getString(R.string.warning_msg_spent_coins, StringUtils.formatRelativeNumber(cost), coinName))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(item_id, cost);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            dialog.show();
            Button okButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (okButton != null) {
                okButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                okButton.setAllCaps(false);
            }
            Button negButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negButton != null) {
                negButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                negButton.setAllCaps(false);
            }
        }
    }

    /**
     * Shows a progress dialog, then asks CoinManager to take the coins asynchronously.
     */
    private void requestUnlockCard(final String item_id, final double cost) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(cost, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // The callback may arrive after the fragment is gone, so nothing is touched unless
                // it is still alive.
                if (!isAlive())
                    return;
                dismissProgressDialog();
                if (response.isSuccess()) {
                    MainUser user = AppSession.getInstance().getMainUser();
                    // Marks the item unlocked on the session user at once, then sends the
                    // UnlockContent request with the user id and item id as path ids without
                    // waiting for its result.
                    user.addUnlockedContent(item_id);

                    APIRequest.Builder builder = RequestBuilder.getBuilder();
                    builder.setPathIds(user.getId(), item_id);
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
                    try {
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                    // After a successful spend the whole host activity closes.
                    getBaseActivity().finish();

                } else {
                    showResponseError(response);
                }
            }
        });
    }

    private void setTimerToDismiss() {
        // The no-argument Handler posts to the current thread's looper, here the main thread; the
        // activity may be gone after 15000 ms, hence the null check.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getBaseActivity()!=null)
                    getBaseActivity().finish();
            }
        }, 15000L);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the refresh starts, so the refresh runs once for each return
        // from the alternate browser.
        if (AppUtils.isAlternateBrowserClosed) {
            AppUtils.isAlternateBrowserClosed = false;

            getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

            // The REST calls block, so they run on a new thread; dismissProgressDialog is called
            // on every path, including the exception handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The compile-time constant picks which endpoint refreshes the status: the
                        // alternate subscription info or the full user record.
                        if (Constants.IS_MAROON5_ENABLE) {
                            Response subscriptionResponse = RestContext.getAlternateSubscriptionInfo();
                            dismissProgressDialog();
                            if (subscriptionResponse.isSuccess()) {
                                AlternateSubscritionObject alternateSubscritionObject = (AlternateSubscritionObject) subscriptionResponse;
                                if (alternateSubscritionObject != null) {
                                    if (AppDelegate.getUserManager().getUser() != null) {
                                        // The analytics event is sent only when the user changes
                                        // from non-VIP to VIP.
                                        if (!AppDelegate.getUserManager().getUser().isObvoMexVip() && alternateSubscritionObject.is_obvomex_vip()) {
                                            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY, GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_SUBSCRIPTION, "");

                                        }
                                    }
                                    // The VIP flag on the session user is updated, and a broadcast
                                    // tells other screens the status was refreshed.
                                    AppSession.getInstance().getMainUser().setIs_obvomex_vip(alternateSubscritionObject.is_obvomex_vip());

                                    Intent intent = new Intent("alternate_subscription_response");
                                    getBaseActivity().getApplicationContext().sendBroadcast(intent);
                                }

                                if (alternateSubscritionObject.is_obvomex_vip())
                                    getBaseActivity().finish();
                            }
                        } else {
                            Response response = RestContext.getUser(AppSession.getInstance().getMainUser().getId());
                            dismissProgressDialog();
                            if (response.isSuccess()) {
                                MainUser user = (MainUser) response;
                                // Replaces the session user with the freshly fetched record before
                                // broadcasting, so listeners see the new data.
                                AppSession.getInstance().setMainUser(user);
                                Intent intent = new Intent("alternate_subscription_response");
                                getBaseActivity().getApplicationContext().sendBroadcast(intent);
                                if (user.isObvoMexVip())
                                    getBaseActivity().finish();
                            }
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                        dismissProgressDialog();
                    }
                }
            }).start();
        }
    }


    /**
     * Zoom is turned off and JavaScript is enabled for the injected HTML.
     */
    private void setWebViewSetting(WebView myWebView) {
        myWebView.getSettings().setLoadWithOverviewMode(false);
        myWebView.getSettings().setUseWideViewPort(false);

        myWebView.getSettings().setSupportZoom(false);
        myWebView.getSettings().setBuiltInZoomControls(false);
        myWebView.getSettings().setDisplayZoomControls(false);
        myWebView.getSettings().setJavaScriptEnabled(true);

        // Every navigation is intercepted: mailto links open an email chooser, other non-blank
        // URLs go to AppUtils.openUrl, and returning true keeps the web view on its injected HTML.
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!StringUtils.isBlank(url) && url.startsWith("mailto:")) {
                    Activity activity = getLifecycleActivity();
                    if (activity != null) {
                        MailTo mt = MailTo.parse(url);
                        // Only the recipient from the mailto link is carried into the
                        // ACTION_SENDTO intent.
                        Intent i = newEmailIntent(mt.getTo());
                        activity.startActivity(Intent.createChooser(i, "Send email..."));
                    }
                } else if (!StringUtils.isBlank(url)) {
                    AppUtils.openUrl(getLifecycleActivity(), url, true, true, null);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // SSL errors go to a dialog that is given the handler, so the user's choice
                // decides whether to proceed or cancel.
                DialogUtils.showWebViewSslHandlerDialog(getContext(), handler, error);
            }
        });
    }

    private void setSubscriptionInfoText() {
        // With blank info text the web view stays visible but empty.
        if (!StringUtils.isBlank(subscriptionControl.getSubscription_info_android())) {
                loadDataInWebView(lableSubscriptionInfo, subscriptionControl.getSubscription_info_android());
        }
    }

    private void loadDataInWebView(WebView webView, String data) {
        // The asset base URL lets relative references in the HTML load from the app's assets
        // folder.
        webView.loadDataWithBaseURL("file:///android_asset/", getHTMLdataWithCSS(data), "text/html", "UTF-8", "");

    }

    private Intent newEmailIntent(String address) {
        // Uri.fromParts encodes the address as the scheme-specific part of a mailto URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", address, null));
        return intent;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (shouldInitialiseBillingLibrary()){
            ((BaseActivity)getBaseActivity()).getBilling().removeListener(billingManagerRequestToken);
        }
    }

    @Override
    public void onCheckChanged(boolean newValue) {
        togglePackagePlanCheck(newValue);
    }

    /**
     * Called with the target plan's type code. If the user already has this package (the same
     * package with another type, since instantiatePackagePlan dropped the same type), the plan
     * types decide between upgrade and downgrade; for a different package, the ranks decide.
     */
    private void checkStripeUpgradeOrDowngrade(int currentPlanType) {
        MainUser user = AppDelegate.getInstance().getMainUser();

        // The user's package id must be non-null here; onClick only calls this after checking that
        // it is non-empty.
        if(packagePlan != null
                && user.getPackage_id().equalsIgnoreCase(accessControlBean.getDigitalPurchase().getPackage_plan_id())

        )
        {
            // 0 monthly, 1 annually, 2 season pass, 3 fixed price (see getPlanType)
            switch (currentPlanType){
                case 0:
                    PackageUpgradeDownHandler.showDownGradePackageDialogue(getLifecycleActivity(),accessControlBean);
                    break;

                case 1:
                    PackageUpgradeDownHandler.showUpgradePackageDialogue(getLifecycleActivity(),accessControlBean);
                    break;
                case 2:
                    // Season pass over an annual subscription is a downgrade; over any other type
                    // it is an upgrade.
                    if(getPlanType(user.getPackage_type())==1)
                        PackageUpgradeDownHandler.showDownGradePackageDialogue(getLifecycleActivity(),accessControlBean);
                    else
                        PackageUpgradeDownHandler.showUpgradePackageDialogue(getLifecycleActivity(),accessControlBean);
                    break;
                // Fixed price is an upgrade from monthly and a downgrade from annual or season
                // pass; any other current type shows no dialog.
                case 3:
                    if(getPlanType(user.getPackage_type())==0)
                        PackageUpgradeDownHandler.showUpgradePackageDialogue(getLifecycleActivity(),accessControlBean);
                    else if(getPlanType(user.getPackage_type())==1 ||
                        getPlanType(user.getPackage_type())==2)
                        PackageUpgradeDownHandler.showDownGradePackageDialogue(getLifecycleActivity(),accessControlBean);
                    break;
            }
        }else if(packagePlan != null
                 && user.getPackage_id()!=accessControlBean.getDigitalPurchase().getPackage_plan_id()){
            // A smaller rank number counts as the higher tier: target rank 1 with user rank 3
            // shows the upgrade dialog.
            if(packagePlan.getPackage_rank() < user.getPackage_rank()){
                PackageUpgradeDownHandler.showUpgradePackageDialogue(getLifecycleActivity(),accessControlBean);
            }else {
                PackageUpgradeDownHandler.showDownGradePackageDialogue(getLifecycleActivity(),accessControlBean);
            }
        }

    }

    /**
     * Maps a subscription type key, matched case-insensitively, to the codes used above; unknown
     * keys give -1, which matches no case. The type must be non-null.
     */
    private static int getPlanType(String type) {
        int planType;
        if (type.equalsIgnoreCase(Constants.SubscriptionTypeOrderedValue.MONTHLY.getKey()))
            planType = 0;
        else if (type.equalsIgnoreCase(Constants.SubscriptionTypeOrderedValue.ANNUALLY.getKey()))
            planType = 1;
        else if (type.equalsIgnoreCase(Constants.SubscriptionTypeOrderedValue.SEASON_PASS.getKey()))
            planType = 2;
        else if (type.equalsIgnoreCase(Constants.SubscriptionTypeOrderedValue.FIXED_PRICE.getKey()))
            planType = 3;
        else
            planType = -1;

        return planType;
    }

    @Override
    public void onPurchase(Purchase purchase) {
        // Only the purchase's first SKU is considered; a null purchase or a blank SKU is ignored.
        if (purchase == null || StringUtils.isBlank(purchase.getSkus().get(0)))
          return;

        String skuName = purchase.getSkus().get(0);
        // A match with this content's product broadcasts success with the product id, records
        // analytics and a charged event with price, currency and order id, and then closes the
        // screen.
        if ((accessControlBean != null && skuName.equals(accessControlBean.getAndroidProductId()))) {
            Intent intent = new Intent("user_product_purchase_success");
            intent.putExtra("purchase_product_id", skuName);
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY,
                    GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_CARD, accessControlBean.getTitle());

            AppDelegate.getInstance().getAnalyticsProvider().recordChargedEvent(AppUtils.getChargedDetail(accessControlBean.getProductSku().getPriceAmount(), accessControlBean.getProductSku().getPrice_currency_code(), "Android Play Store", purchase.getOrderId()), AppUtils.getItemDetail("Feed Card Purchase", accessControlBean.getTitle(), 1, null));
            getBaseActivity().getApplicationContext().sendBroadcast(intent);
            getBaseActivity().finish();
        }
        // Runs whether or not the SKU matched this content.
        ContentAccessUtil.addToUnlockContent(skuName, accessControlBean);

    }

    @Override
    public void onSkuDetails(List<? extends SkuDetails> SkuDetailsList) {
        mSkus = AppUtils.getCustomSkuFromSkuDetails((List<SkuDetails>) SkuDetailsList);
        if(accessControlBean != null && accessControlBean.getUnlockType() == 6){
            CustomSku inAppPurchaseSku;
            if(accessControlBean.getProductSku() !=null){
                CustomSku productSKU = accessControlBean.getProductSku();
                inAppPurchaseSku = productSKU;
                // The title defaults to the price; for price "$1.99" with no CTA text it becomes
                // the or_purchase string formatted with "$1.99".
                String title = productSKU.getPrice();

                    if (!TextUtils.isEmpty(accessControlBean.getDigitalPurchase().getCta_text()))
                        title = accessControlBean.getDigitalPurchase().getCta_text().trim();
                    else
                        title = getString(R.string.or_purchase, title);
                    // These overwrite the bean's title and type; onPurchase later reports this
                    // title in analytics.
                    accessControlBean.setTitle(title);
                    accessControlBean.setType(ITEM_TYPE_IAP_PURCHASE);

                inAppPurchaseSku  = accessControlBean.getProductSku();
            }else{
                String title = "";
                if (!TextUtils.isEmpty(accessControlBean.getDigitalPurchase().getCta_text()))
                    title = accessControlBean.getDigitalPurchase().getCta_text().trim();
                else
                    title = getString(R.string.or_purchase, "");

                // Without a product SKU, a placeholder IAP row is built with only a title; tapping
                // it reaches the IAP case, where the missing SKU leads to the fetch error or no
                // request.
                inAppPurchaseSku = new CustomSku( title, ITEM_TYPE_IAP_PURCHASE);
            }
            mSkus.add(inAppPurchaseSku);

            if (accessControlBean.getCoinCost() >0) {
                mSkus.add(new CustomSku(ITEM_TYPE_COIN_PURCHASE, accessControlBean.getCoinCost()));
            }
            // The plan is settled, and dropped if invalid, before the bean is passed on to build
            // the web purchase and status rows.
            instantiatePackagePlan();
            ContentAccessUtil.addUserStatusLevels(getLifecycleActivity(), accessControlBean, mSkus);
        }else if(accessControlBean != null && accessControlBean.getUnlockType() == 11){

            if (accessControlBean.getCoinCost() >0) {
                mSkus.add(new CustomSku(ITEM_TYPE_COIN_PURCHASE, accessControlBean.getCoinCost()));
            }
            instantiatePackagePlan();
            ContentAccessUtil.addWebPurchase(getLifecycleActivity(), accessControlBean, mSkus);
            ContentAccessUtil.addUserStatusLevels(getLifecycleActivity(), accessControlBean, mSkus);

        }else if(accessControlBean != null && accessControlBean.getUnlockType() == 1){

                mSkus.add(new CustomSku(ITEM_TYPE_COIN_PURCHASE, accessControlBean.getCoinCost()));
                instantiatePackagePlan();
                ContentAccessUtil.addWebPurchase(getLifecycleActivity(), accessControlBean, mSkus);
                ContentAccessUtil.addUserStatusLevels(getLifecycleActivity(), accessControlBean, mSkus);

        }else if(accessControlBean != null && accessControlBean.getUnlockType() == 3){

            instantiatePackagePlan();
            ContentAccessUtil.addWebPurchase(getLifecycleActivity(), accessControlBean, mSkus);
            ContentAccessUtil.addUserStatusLevels(getLifecycleActivity(), accessControlBean, mSkus);

        }

        // The adapter is only given rows when at least one was built.
        if (mSkus.size() > 0)
            adapter.addItems(mSkus);
    }

    /**
     * Consumption and purchase-history callbacks are not used by this screen.
     */
    @Override
    public void onPurchaseConsumed(Purchase purchase) {

    }

    @Override
    public void onPurchaseConsumeError(int responseCode) {
    }

    @Override
    public void onGetPurchases(HashMap<String, CustomSku> purchasedSkuList) {

    }

}
