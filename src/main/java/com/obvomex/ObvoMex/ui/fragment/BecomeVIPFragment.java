/*
 * Shows a VIP purchase screen with a header image and title, HTML descriptions in two WebViews,
 * and a RecyclerView of purchase options. The options come from billing SKU details plus extra
 * rows added from an optional access-control bean passed in the arguments. In onCreate the
 * fragment registers with the host activity's billing manager under a token, and onDestroy removes
 * it under the same token. Billing callbacks rebuild the rows (onSkuDetails) or handle a finished
 * purchase (onPurchase), which sends the token to the server, updates the session user's VIP
 * flags, broadcasts the result and shows a dialog. Row clicks go to billing, a web purchase URL, a
 * credit-card screen or a coin spend, and onResume rechecks VIP status after an external-browser
 * purchase.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import com.obvomex.ObvoMex.api.model.response.UserSubscription;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.AlternateSubscritionObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.AddCreditCardActivity;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.adapter.NewVIPButtonAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.utils.ContentNotAccessDialougeFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.itemdecoration.SpacesItemDecoration;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as both the billing listener and the row click listener that the adapter calls back into.
 */
public class BecomeVIPFragment extends BaseFragment implements BillingStateListener, OnSubItemClickListener<CustomSku> {
    /**
     * Broadcast action names, sent through the application context, so other screens can react to
     * a VIP purchase or a single-product purchase.
     */
    public static final String ACTION_VIP_PURCHASE_SUCCESS = "user_vip_purchase_success";
    public static final String ACTION_PRODUCT_PURCHASE_SUCCESS = "user_product_purchase_success";

    /**
     * Extra key under which the product-success broadcast carries the purchased product id.
     */
    public static final String PURCHASED_PRODUCT_ID = "purchase_product_id";
    /**
     * Row type strings that the onClick switch compares against; the in-app and subs values equal
     * the string values of BillingClient.SkuType.INAPP and SUBS.
     */
    public static final String ITEM_CAN_UNLOCK_WITH = "can_unlock_with";
    public static final String ITEM_TYPE_IN_APP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    public static final String ITEM_TYPE_ALTERNATIVE = "alternative_subs";
    public static final String ITEM_TYPE_USER_LEVEL_STATUS = "user_level_status";

    /**
     * Sent after onResume has refreshed VIP status on return from an external browser.
     */
    public static final String ACTION_ALTERNATE_SUBSCRIPTION_RESPONSE = "alternate_subscription_response";

    /**
     * Row types added in onSkuDetails for coin, web and single-product in-app unlocks, each with
     * its own branch in onClick.
     */
    public static final String ITEM_TYPE_COIN_PURCHASE = "coin_purchase";
    public static final String ITEM_TYPE_WEB_PURCHASE_TYPE = "web_purchase";
    public static final String ITEM_TYPE_IAP_PURCHASE = "iap_purchase";

    /**
     * This fragment instance's hashCode, used as the key when adding and removing the billing
     * listener and when tagging purchase requests; onCreate and onDestroy must use the same value.
     */
    private int billingManagerRequestToken = hashCode();
    /**
     * A product id equal to this test value never takes the monthly branch in onPurchase.
     */
    private static final String TEST_VIP_SKU_MONTH = "test_vip_sku_month";
    private static final String TEST_VIP_SKU_YEARLY = "test_vip_sku_year";

    /**
     * Built in onCreate around mProductSkuList, then cleared and refilled on every onSkuDetails
     * call.
     */
    private NewVIPButtonAdapter adapter;
    /**
     * Read from the arguments. They choose which description the header loads and whether the
     * screen closes by itself after 15 seconds.
     */
    private boolean fromAvpPlayer;
    private boolean fromAapPlayer;
    /**
     * Replaced by the converted SKU list whenever onSkuDetails gets non-null details. Extra rows
     * are appended to it, and onPurchase searches it to find the price of the bought SKU.
     */
    private List<CustomSku> mProductSkuList;
    /**
     * Header description WebView. It is assigned in setListHeader and also filled by the
     * SKU-description fallback.
     */
    private WebView wvDetails;
    /**
     * Read once in onCreate from the client configuration. setListHeader checks it for null, and
     * most other methods read it directly.
     */
    private SubscriptionControlBean subscriptionControl;

    /**
     * Bottom WebView that shows the Android-specific subscription info text.
     */
    private WebView lableSubscriptionInfo;
    /**
     * Set in onPurchase from the product id just before the token is sent. A product that matches
     * no branch leaves the value from the previous purchase, starting at 0.
     */
    private int subsCriptionType = 0;//0 Monthly, 1 Yearly, 3 Fixed

    /**
     * HTML prefix built in onCreate. getHTMLdataWithCSS wraps every description in it before
     * loading.
     */
    private String inLineCSS;

    private RecyclerView lvSkus;
    /**
     * Optional parcelable from the arguments. When present, it decides the extra unlock rows and
     * lets onPurchase treat one product id as a single-item purchase.
     */
    private AccessControlBean accessControlBean;

    /**
     * Creates the list and adapter before any view exists, so billing callbacks that arrive before
     * onCreateView still have an adapter to fill. It also builds the CSS prefix and registers the
     * billing listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProductSkuList = new ArrayList<>();
        // The adapter shares the same list object and reports row taps to this fragment's onClick.
        adapter = new NewVIPButtonAdapter(getLifecycleActivity(), this, null, mProductSkuList);

        subscriptionControl = AppSession.getInstance().getObvoMexClient().getSubscription_controls();

        // Template with two placeholders: x1x1xx for the link color and device-width in the
        // viewport tag. Both are replaced just below.
        inLineCSS = "<html><head><style>a{color:x1x1xx; text-decoration:none} p span, div,div span p, h1, h2, h3, h4, h5, b, a, span{font-family: Roboto-Light !important;} body{margin:auto auto;text-align:center;font-family: Roboto-Light !important;}</style><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body>";
        // Uses the system display metrics, so this is the physical screen width in pixels, not the
        // fragment's width.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        // On a screen 1080 pixels wide, the viewport becomes width=1080px.
        inLineCSS = inLineCSS.replace("device-width", screenWidth + "px");
        // Replaces the link color placeholder with the primary color string from the CMS, so
        // anchors in every description use that color.
        inLineCSS = inLineCSS.replace("x1x1xx", AppUtils.getObvomexPrimaryColorCmsString(getContext()));

        // Assumes the host is a BaseActivity. Registration under billingManagerRequestToken pairs
        // with removeListener in onDestroy.
        BaseActivity baseActivity = (BaseActivity) getBaseActivity();
        baseActivity.getBilling().addListener(billingManagerRequestToken, this);
    }

    /**
     * Inflates the layout, reads the optional arguments, and then sets up the list, header and
     * footer in that order.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_become_vip, container, false);

        if (getArguments() != null) {
            // The bean is read only when its key is present. Without arguments the bean stays null
            // and both flags stay false.
            if (getArguments().containsKey("access_control_bean")) {
                accessControlBean = getArguments().getParcelable("access_control_bean");
            }
            // getBoolean returns false for a missing key, so a screen not opened from a player
            // takes the general description path.
            fromAvpPlayer = getArguments().getBoolean("fromAvpPlayer");
            fromAapPlayer = getArguments().getBoolean("fromAapPlayer");
        }

        this.lvSkus = (RecyclerView) view.findViewById(R.id.lvSkus);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
        this.lvSkus.setLayoutManager(mLayoutManager);
        // Adds spacing between the rows.
        this.lvSkus.addItemDecoration(new SpacesItemDecoration(7));

        // Must run before any description is loaded, because it assigns wvDetails and applies the
        // WebView settings.
        setListHeader(view);
        setListBottom(view);

        lvSkus.setAdapter(adapter);
        // When opened from either player, the host activity finishes after 15 seconds whether or
        // not the user acts.
        if(fromAvpPlayer || fromAapPlayer){
            setTimerToDismiss();
        }
        return view;
    }

    /**
     * Loads the AAP VIP description into the header WebView only when the setting exists and its
     * text is not blank. Any exception is logged, and the WebView then stays empty.
     */
    private void setAAPDescription() {
        try {
            if(AppUtils.getAapSetting() != null && !StringUtils.isBlank(AppUtils.getAapSetting().getAap_vip_desc())){
                loadDataInWebView(wvDetails, AppUtils.getAapSetting().getAap_vip_desc());
            }
        }catch (Exception e){
            AndroidLogger.logException(e.getMessage());
        }

    }

    /**
     * Called only from setListHeader inside its subscriptionControl null check. A blank AVP
     * description leaves the WebView empty.
     */
    private void setAvpDescription() {
        if(!StringUtils.isBlank(subscriptionControl.getAvp_description())){
            loadDataInWebView(wvDetails, subscriptionControl.getAvp_description());
        }
    }

    /**
     * Default header text used when the screen was not opened from either player.
     */
    private void setGenralDescription() {
        if(!StringUtils.isBlank(subscriptionControl.getSubscription_overlay_description())){
            loadDataInWebView(wvDetails, subscriptionControl.getSubscription_overlay_description());
        }
    }



    /**
     * When the user comes back from the alternate purchase URL opened in an external browser (flag
     * set in onClick), reloads VIP status once on a worker thread and closes the screen if the
     * user is now VIP.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppUtils.isAlternateBrowserClosed) {
            // Cleared first so that later resumes do not repeat the status request.
            AppUtils.isAlternateBrowserClosed = false;

            getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

            // The REST calls are synchronous, so they run off the main thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The build constant chooses the endpoint: the alternate subscription
                        // info, or a full reload of the user.
                        if (Constants.IS_MAROON5_ENABLE) {
                            Response response = RestContext.getAlternateSubscriptionInfo();
                            // Dismissed before the success check, so the progress dialog also
                            // closes when the call fails.
                            dismissProgressDialog();
                            if (response.isSuccess()) {
                                AlternateSubscritionObject alternateSubscritionObject = (AlternateSubscritionObject) response;
                                if (alternateSubscritionObject != null) {
                                    // The analytics event fires only on a change from non-VIP to
                                    // VIP for a logged-in user, not when the user was already VIP.
                                    if (AppDelegate.getUserManager().getUser() != null && !AppDelegate.getUserManager().getUser().isObvoMexVip() && alternateSubscritionObject.is_obvomex_vip()) {
                                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY, GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_SUBSCRIPTION, "");
                                    }
                                    // The session user's VIP flag is overwritten with the server
                                    // value whether it is true or false.
                                    AppSession.getInstance().getMainUser().setIs_obvomex_vip(alternateSubscritionObject.is_obvomex_vip());
                                    getBaseActivity().getApplicationContext().sendBroadcast(new Intent(ACTION_ALTERNATE_SUBSCRIPTION_RESPONSE));
                                }
                                if (alternateSubscritionObject.is_obvomex_vip()) {
                                    // Finishes the host activity once the server reports VIP, so
                                    // the purchase screen disappears.
                                    getBaseActivity().finish();
                                }
                            }
                        } else {
                            // This path replaces the whole session main user with the fresh copy
                            // from the server.
                            Response userResponse = RestContext.getUser(AppSession.getInstance().getMainUser().getId());
                            dismissProgressDialog();
                            if (userResponse.isSuccess()) {
                                MainUser user = (MainUser) userResponse;
                                AppSession.getInstance().setMainUser(user);
                                getBaseActivity().getApplicationContext().sendBroadcast(new Intent(ACTION_ALTERNATE_SUBSCRIPTION_RESPONSE));
                                if (user.isObvoMexVip()) {
                                    getBaseActivity().finish();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure in either path is logged and the progress dialog is
                        // dismissed.
                        AndroidLogger.logException(ex.getMessage());
                        dismissProgressDialog();
                    }
                }
            });
            thread.start();
        }
    }


    /**
     * Posts a delayed finish of 15000 ms, that is 15 seconds, on a Handler bound to the calling
     * thread's Looper. The null check skips the finish if the fragment has lost its activity by
     * then.
     */
    private void setTimerToDismiss() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (getBaseActivity() != null) {
                    getBaseActivity().finish();
                }
            }
        }, 15000);
    }

    /**
     * Unregisters with the same token used in onCreate, so the billing manager stops calling a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseActivity baseActivity = (BaseActivity) getBaseActivity();
        baseActivity.getBilling().removeListener(billingManagerRequestToken);
    }

    /**
     * When billing becomes ready, passes an empty details list to onSkuDetails so the rows are
     * rebuilt.
     */
    @Override
    public void onReady() {
        onSkuDetails(new ArrayList<SkuDetails>());
    }

    /**
     * Reports a fixed-price purchase to the server with the token, subsCriptionType, first SKU and
     * the configured fixed start and end dates. On success it updates the session user and calls
     * showSucessDialogueFromTAMMServer; on failure it saves the returned access flags to
     * SharedPref and shows the response error.
     */
    public void sendFixedPricePurchaseToTAMMServer(Purchase purchase) {
        try {
            // The start date is concatenated with an empty string to turn it into a String. The
            // first SKU is read with get(0), which throws on an empty list, and the outer catch
            // logs that.
            RestContext.sendingPurchaseDetails(purchase.getPurchaseToken(), subsCriptionType, purchase.getSkus().get(0), null,
                    subscriptionControl.getFixed_price_start_date() + "", subscriptionControl.getFixed_price_end_date(), new OnResultListener<Response>() {
                        @Override
                        public void onResult(Response response) {
                            UserSubscription userSubscription = (UserSubscription) response;
                            if (response.isSuccess()) {
                                AppSession.getInstance().getMainUser().setIs_obvomex_vip(userSubscription.is_obvomex_vip());
                                // The content-access and fixed-price flags are copied only while
                                // fixed pricing is enabled. The VIP flag is copied either way.
                                if (subscriptionControl.isFixed_price_enabled()) {
                                    AppSession.getInstance().getMainUser().setCan_access_content(userSubscription.isCan_access_content());
                                    AppSession.getInstance().getMainUser().setFixed_price_subscription(userSubscription.isFixed_price_subscription());
                                }

                                showSucessDialogueFromTAMMServer();

                            } else {
                                SharedPref sharedPref = SharedPref.getInstance(getLifecycleActivity());
                                if (subscriptionControl.isFixed_price_enabled()) {//FIXED price edit fixed pricing setting
                                    // This inner try keeps a failed preference write from stopping
                                    // the error display below.
                                    try {
                                        sharedPref.setIsContentAccessble(userSubscription.isCan_access_content());
                                        sharedPref.setFixedPriceEnable(userSubscription.isFixed_price_subscription());
                                    }catch (Exception e){
                                        AndroidLogger.logException(e.getMessage());
                                    }
                                }
                                getBaseActivity().showResponseError(response);
                            }
                        }
                    });
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }


    /**
     * Acts only when the session user exists and has a fixed-price subscription. If content is
     * accessible now, it marks the user VIP, broadcasts and shows a thank-you dialog. If not, it
     * shows a success dialog with the start date. Any other user state shows nothing.
     */
    public void showSucessDialogueFromTAMMServer() {
        MainUser mainUser = AppSession.getInstance().getMainUser();

        if (mainUser != null && mainUser.isFixed_price_subscription()) {

            if (mainUser.isCan_access_content()) {
                mainUser.setIs_obvomex_vip(true);
                if (getBaseActivity() != null) {
                    // The broadcast is skipped when the fragment has no activity, but the dialog
                    // below is still built.
                    getBaseActivity().getApplicationContext().sendBroadcast(new Intent(ACTION_VIP_PURCHASE_SUCCESS));
                }

                Bundle extras = new Bundle();
                // The strings are read through the activity before it is finished below.
                extras.putString("title", getLifecycleActivity().getString(R.string.title_thank_you));
                extras.putString("msg", getLifecycleActivity().getString(R.string.message_now_vip_user));

                try {
                    // Closes the host only when it is a DialogActivity that is not already
                    // finishing. The next dialog is then launched from that same activity context.
                    if (getLifecycleActivity() != null && getLifecycleActivity() instanceof DialogActivity && !getLifecycleActivity().isFinishing()) {
                        getLifecycleActivity().finish();
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }

                new DialogActivity.Builder(getLifecycleActivity())
                        .transparentBackground(true)
                        .enableCloseButton(false)
                        .fragmentClass(ContentNotAccessDialougeFragment.class)
                        .dimBackground(true)
                        .withExtras(extras)
                        .show();

                mainUser.setIs_obvomex_vip(true);
            } else {

                Bundle extras = new Bundle();
                extras.putString("title", getString(R.string.text_purchase_successfull));
                // The message is formatted with the configured fixed-price start date.
                extras.putString("msg", getString(R.string.subcription_will_began_on, subscriptionControl.getFixed_price_start_date()));

                try {
                    if (getLifecycleActivity() != null && getLifecycleActivity() instanceof DialogActivity && !getLifecycleActivity().isFinishing()) {
                        getLifecycleActivity().finish();
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }

                new DialogActivity.Builder(getLifecycleActivity())
                        .fragmentClass(ContentNotAccessDialougeFragment.class)
                        .transparentBackground(true)
                        .dimBackground(true)
                        .withExtras(extras)
                        .enableCloseButton(false)
                        .show();
            }
        }
    }



    /**
     * Shows the same generic warning for every error code.
     */
    @Override
    public void onPurchaseError(int errorCode) {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_purchase_product_error));
    }

    @Override
    public void onPurchaseConsumed(Purchase purchase) {
        //not required
    }

    @Override
    public void onPurchaseConsumeError(int responseCode) {
        //Not required this activity
    }

    /**
     * The owned-purchases map is not used by this screen.
     */
    @Override
    public void onGetPurchases(HashMap<String, CustomSku> mPurchases) {
    }

    /**
     * Handles a completed purchase in one of two ways. If the product id matches the bean's
     * Android product id, it broadcasts a product success and closes the screen. Otherwise it
     * treats the purchase as a subscription: it classifies the id, logs analytics, and sends the
     * token to the server through the fixed-price or regular path.
     */
    @Override
    public void onPurchase(final Purchase purchase) {
        // A null purchase, or one whose first SKU is blank, is ignored. Only the first SKU of the
        // purchase is considered.
        if (purchase != null && !StringUtils.isBlank(purchase.getSkus().get(0))) {
            String productId = purchase.getSkus().get(0);
            // The single-product path needs a bean. With no bean, every purchase goes on to the
            // subscription handling below.
            if (accessControlBean != null && productId.equals(accessControlBean.getAndroidProductId())) {
                Intent intent = new Intent(BecomeVIPFragment.ACTION_PRODUCT_PURCHASE_SUCCESS);
                intent.putExtra(BecomeVIPFragment.PURCHASED_PRODUCT_ID, productId);

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY, GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_CARD, accessControlBean.getTitle());
                // The charged event uses the bean's product SKU for price and currency, with
                // quantity 1.
                AppDelegate.getInstance().getAnalyticsProvider().recordChargedEvent(AppUtils.getChargedDetail(accessControlBean.getProductSku().getPriceAmount(), accessControlBean.getProductSku().getPrice_currency_code(), "Android Play Store", purchase.getOrderId()), AppUtils.getItemDetail("Feed Card Purchase", accessControlBean.getTitle(), 1, null));

                getBaseActivity().getApplicationContext().sendBroadcast(intent);
                getBaseActivity().finish();
                // The return skips the subscription handling below for single-product purchases.
                return;
            }

            // Called for every purchase that reaches here, even when the bean is null.
            ContentAccessUtil.addToUnlockContent(productId, accessControlBean);
            String getParts = getString(R.string.IAP_VIP_MONTHLY_AMOUNT);
            String season_pass_amount = getString(R.string.IAP_VIP_YEARLY_AMOUNT);
            String fixed_amount = getString(R.string.IAP_VIP_NON_RENEWABLE_AMOUNT);
            try {
                // Without a purchase token nothing is classified or sent.
                if (!StringUtils.isBlank(purchase.getPurchaseToken())) {

                    // Current time in whole seconds. The expiry sums below are in seconds and are
                    // multiplied back by 1000 into milliseconds.
                    long currentIstTime = (Calendar.getInstance().getTimeInMillis()) / 1000;
                    String expire_date = null;
                    String item_name = "";
                    // Looked up in the current list only to price the charged event. If it is not
                    // found, that event is skipped.
                    CustomSku sku = AppUtils.mGetselectedSku(productId, mProductSkuList);
                    // The three product checks are separate ifs, not else-ifs, so a later match
                    // overwrites type, name and expiry. An id that matches none keeps an empty
                    // item name and a null expiry.
                    if (!productId.equals(TEST_VIP_SKU_MONTH) && productId.equals(getString(R.string.IAP_VIP_MONTHLY))) {
                        subsCriptionType = 0;//only using to send purchase totoken to server
                        item_name = "Monthly Subscription";
                        // 60*60*24*30 = 2,592,000 seconds, so expiry is now plus 30 days,
                        // converted to milliseconds.
                        expire_date = AppUtils.getExpiryDate((currentIstTime + (60 * 60 * 24 * 30)) * 1000);
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY, GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_SUBSCRIPTION, "Monthly");
                    }
                    if (productId.equals(getString(R.string.IAP_VIP_YEARLY))) {
                        subsCriptionType = 1;//only using to send purchase totoken to server
                        item_name = "Yearly Subscription";
                        // 60*60*24*365 = 31,536,000 seconds, that is 365 days. This still fits in
                        // an int before it is added to the long.
                        expire_date = AppUtils.getExpiryDate((currentIstTime + (60 * 60 * 24 * 365)) * 1000);
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY, GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_SUBSCRIPTION, "Yearly");
                    }
                    if (productId.equals(getString(R.string.IAP_VIP_NON_RENEWABLE))) {
                        subsCriptionType = 3;//only using to send purchase totoken to server
                        item_name = "Fixed Subscription";
                        // The fixed expiry comes from the configured end date. When there is no
                        // end date, expire_date stays null.
                        if (subscriptionControl != null && !StringUtils.isBlank(subscriptionControl.getFixed_price_end_date())) {
                            expire_date = AppUtils.getExpiryDate(subscriptionControl.getFixed_price_end_date());
                        }
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY, GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_SUBSCRIPTION, "Fixed");
                    }

                    if (sku != null) {
                        AppDelegate.getInstance().getAnalyticsProvider().recordChargedEvent(AppUtils.getChargedDetail(sku.getPriceAmount(), sku.getPrice_currency_code(), "Android Play Store", purchase.getOrderId()), AppUtils.getItemDetail(item_name, null, 1, expire_date));
                    }


                    // Fixed pricing sends the configured dates. The other path sends empty start
                    // and end strings.
                    if (subscriptionControl.isFixed_price_enabled()) {//FIXED PRICE FOR ANDROID

                        sendFixedPricePurchaseToTAMMServer(purchase);

                    } else {//Continue the working of non fixed pricing variants

                        RestContext.sendingPurchaseDetails(purchase.getPurchaseToken(), subsCriptionType, productId, null, "", "", new OnResultListener<Response>() {
                            @Override
                            public void onResult(Response response) {

                                if (response.isSuccess()) {

                                    UserSubscription userSubscription = (UserSubscription) response;
                                    // Only the VIP flag is copied into the session in this path.
                                    if (userSubscription != null) {
                                        AppSession.getInstance().getMainUser().setIs_obvomex_vip(userSubscription.is_obvomex_vip());
                                    }

                                    // Broadcast first, then the dialog host is closed, and then
                                    // the thank-you dialog opens from that same activity.
                                    getBaseActivity().getApplicationContext().sendBroadcast(new Intent(ACTION_VIP_PURCHASE_SUCCESS));

                                    if (getLifecycleActivity() != null && getLifecycleActivity() instanceof DialogActivity && !getLifecycleActivity().isFinishing()) {
                                        getLifecycleActivity().finish();
                                    }

                                    Bundle extras = new Bundle();
                                    extras.putString("title", getLifecycleActivity().getString(R.string.title_thank_you));
                                    extras.putString("msg", getLifecycleActivity().getString(R.string.message_now_vip_user));

                                    new DialogActivity.Builder(getLifecycleActivity())
                                            .transparentBackground(true)
                                            .enableCloseButton(false)
                                            .fragmentClass(ContentNotAccessDialougeFragment.class)
                                            .dimBackground(true)
                                            .withExtras(extras)
                                            .show();

                                } else {
                                    // A failure while showing the error is logged instead of
                                    // thrown.
                                    try {
                                        getBaseActivity().showResponseError(response);
                                    } catch (Exception e) {
                                        AndroidLogger.logException(e.getMessage());
                                    }
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // An exception anywhere in the classification, analytics or send steps is logged,
                // and in that case the purchase is not reported.
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * Rebuilds all rows on the UI thread. It converts the billing details into CustomSku rows,
     * then appends the alternate join row and, depending on the bean's unlock type, a header plus
     * IAP, coin, web-purchase and user-level rows. Finally it hands the list to the adapter.
     */
    @Override
    public void onSkuDetails(final List<? extends SkuDetails> skuDetailsList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<CustomSku> mfirstSkuList = new ArrayList<>();
                if (null != skuDetailsList) {
                    mfirstSkuList = AppUtils.getCustomSkuFromSkuDetails((List<SkuDetails>) skuDetailsList);
                    // mfirstSkuList and mProductSkuList point to the same list only when
                    // skuDetailsList is non-null. Rows added under either name then land in what
                    // the adapter receives.
                    mProductSkuList = mfirstSkuList;
                }

                // Clearing first stops repeated callbacks from stacking duplicate rows in the
                // adapter.
                adapter.clear();

                if (subscriptionControl.is_alt_purchase_enabled()) {
                    // The join_now row carries the configured link text. Tapping it opens the
                    // alternate purchase URL in onClick.
                    mfirstSkuList.add(new CustomSku("join_now", ITEM_TYPE_ALTERNATIVE, subscriptionControl.getAlt_puchase_url_text()));
                }

                // Set by the branches that add the web-purchase row themselves, so it is not added
                // a second time at the end.
                boolean isAdddedUsercard = false;

                if (accessControlBean != null) {
                    // For this unlock type, the IAP row title is the trimmed CTA text when
                    // present. Otherwise it is the or_purchase string formatted with the product
                    // price, or with an empty string when there is no product SKU.
                    if (accessControlBean.getUnlockType() == 7) {
                        addUnlockWithText();
                        CustomSku productSku = accessControlBean.getProductSku();
                        String itemTitle;
                        if (productSku != null) {
                            itemTitle = productSku.getPrice();
                            if (!TextUtils.isEmpty(accessControlBean.getDigitalPurchase().getCta_text())) {
                                itemTitle = accessControlBean.getDigitalPurchase().getCta_text().trim();
                            }else{
                                itemTitle = getString(R.string.or_purchase, productSku.getPrice());
                            }
                        } else {
                            if (!TextUtils.isEmpty(accessControlBean.getDigitalPurchase().getCta_text())) {
                                itemTitle = accessControlBean.getDigitalPurchase().getCta_text().trim();
                            }else{
                                itemTitle = getString(R.string.or_purchase, "");
                            }

                        }
                        mfirstSkuList.add(new CustomSku(ITEM_TYPE_IAP_PURCHASE, itemTitle));


                        // A coin row appears here only for a positive cost. The type-4 branch
                        // below adds it whatever the cost.
                        if (accessControlBean.getCoinCost() > 0) {
                            mProductSkuList.add(new CustomSku(ITEM_TYPE_COIN_PURCHASE, accessControlBean.getCoinCost()));
                        }
                        // This branch leaves isAdddedUsercard false, so the web-purchase row is
                        // still added after it.
                        ContentAccessUtil.addUserStatusLevels(getLifecycleActivity(), accessControlBean, mProductSkuList);

                    } else if (accessControlBean.getUnlockType() == 10) {
                        addUnlockWithText();
                        isAdddedUsercard = true;
                        if (accessControlBean.getCoinCost() > 0) {
                            mProductSkuList.add(new CustomSku(ITEM_TYPE_COIN_PURCHASE, accessControlBean.getCoinCost()));
                        }
                        ContentAccessUtil.addWebPurchase(getLifecycleActivity(), accessControlBean, mProductSkuList);
                        ContentAccessUtil.addUserStatusLevels(getLifecycleActivity(), accessControlBean, mProductSkuList);

                    } else if (accessControlBean != null && accessControlBean.getUnlockType() == 4) {
                        addUnlockWithText();
                        isAdddedUsercard = true;
                        mProductSkuList.add(new CustomSku(ITEM_TYPE_COIN_PURCHASE, accessControlBean.getCoinCost()));
                        ContentAccessUtil.addWebPurchase(getLifecycleActivity(), accessControlBean, mProductSkuList);
                        ContentAccessUtil.addUserStatusLevels(getLifecycleActivity(), accessControlBean, mProductSkuList);

                    } else if (accessControlBean != null && accessControlBean.getUnlockType() == 3) {
                        addUnlockWithText();
                        isAdddedUsercard = true;
                        ContentAccessUtil.addWebPurchase(getLifecycleActivity(), accessControlBean, mProductSkuList);
                        ContentAccessUtil.addUserStatusLevels(getLifecycleActivity(), accessControlBean, mProductSkuList);
                    }
                }

                // Covers a null bean, unlock type 7, and any unlock type not listed above.
                if (!isAdddedUsercard) {
                    ContentAccessUtil.addWebPurchase(getLifecycleActivity(), accessControlBean, mProductSkuList);
                }

                // The adapter receives mProductSkuList, which now holds the converted SKUs and all
                // appended rows in order.
                adapter.addItems(mProductSkuList);

                // This fallback returns at once when subscription controls exist. Otherwise it
                // shows the first non-blank SKU description.
                mSettingVIPDetailTextIfTextNotAvilableonCMS(mProductSkuList);//FOR THE PRODUCT DESCRIPTIONS
            }
        });
    }

    /**
     * Uses the configured coin name, or the lowercased label when none is set. If the cost is
     * strictly greater than the balance (50 against 40), it warns the user. If the cost is equal
     * or lower (50 against 50), it asks for confirmation and unlocks.
     */
    private void unlockCoinCard(final String item_id, final double cost) {
        String coinName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        if (cost > AppSession.getInstance().getMainUser().getCoinBalance()) {
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            String buttonText;
            String title;
            // Both titles use the same OK text. The purchase-disabled message inserts the coin
            // name twice.
            if (canPurchaseCoins) {
                title = getString(R.string.warning_msg_not_enough_coins, coinName);
                buttonText = getString(R.string.button_ok);
            } else {
                title = getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coinName, coinName);
                buttonText = getString(R.string.button_ok);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity(), R.style.AlertDialogStylePopUp)
                    .setMessage(title)
                    .setNeutralButton(buttonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Not to show the purchase screen if the purchase not available
                            if (canPurchaseCoins) {
                                Intent intent = new Intent(getLifecycleActivity(), ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });
            // A Cancel button is offered only when there is something to cancel into.
            if (canPurchaseCoins) {
                builder.setNegativeButton(R.string.cancel, null);
            }
            AlertDialog dialog = builder.create();
            dialog.show();
            // getButton returns buttons only after show(), which is why the styling comes after
            // it. The neutral button plays the OK role here.
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (positiveButton != null) {
                positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                positiveButton.setAllCaps(false);
            }
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                negativeButton.setAllCaps(false);
            }
        } else {
            AlertDialog dialog = new AlertDialog.Builder(getLifecycleActivity(), R.style.AlertDialogStylePopUp)
                    .setMessage(getString(R.string.warning_msg_spent_coins, StringUtils.formatRelativeNumber(cost), coinName))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The spend happens only after the user confirms. Cancel does nothing.
                            requestUnlockCard(item_id, cost);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            dialog.show();
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (positiveButton != null) {
                positiveButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                positiveButton.setAllCaps(false);
            }
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                negativeButton.setAllCaps(false);
            }
        }
    }

    /**
     * Shows progress and decrements the balance asynchronously. On success it marks the item
     * unlocked on the session user, fires the UnlockContent request with the user and item ids as
     * path ids, and closes the screen without waiting for that request.
     */
    private void requestUnlockCard(final String item_id, final double cost) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(cost, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // If the fragment is gone by the time the result arrives, the callback does
                // nothing at all, not even dismissing the dialog.
                if (!isAlive()) return;
                dismissProgressDialog();
                if (!response.isSuccess()) {
                    // On a failed decrement no unlock is recorded and the screen stays open.
                    showResponseError(response);
                    return;
                }
                MainUser user = AppSession.getInstance().getMainUser();
                String userId = user.getId();
                user.addUnlockedContent(item_id);

                APIRequest.Builder builder = RequestBuilder.getBuilder();
                builder.setPathIds(userId, item_id);
                APIRequest request = builder.build();
                AppDelegate.getAPIClient().request(RequestType.UnlockContent, request);
                getBaseActivity().finish();
            }
        });
    }

    /**
     * Dispatches on the row's type string. A null row, and types with no case such as the unlock
     * header and user-level rows, do nothing. Exceptions, including a failed SkuDetails parse, are
     * logged.
     */
    @Override
    public void onClick(View view, CustomSku sku, int position) {
        if (sku == null) {
            return;
        }

        try {
            switch (sku.getType()) {
                case ITEM_TYPE_IN_APP:
                    BaseActivity baseActivity = (BaseActivity) getBaseActivity();
                    // Builds a SkuDetails by serializing the CustomSku with Gson. The SkuDetails
                    // constructor parses that JSON and throws JSONException if it cannot.
                    baseActivity.getBilling().requestPurchase(billingManagerRequestToken, new SkuDetails(new Gson().toJson(sku)), BillingClient.SkuType.INAPP);
                    break;

                case ITEM_TYPE_ALTERNATIVE:
                    String altUrl = subscriptionControl.getAlt_puchase_url();
                    if (!StringUtils.isBlank(altUrl)) {
                        // The configuration decides internal WebView versus external browser. Only
                        // the external path sets the flag that onResume checks.
                        if (subscriptionControl.isopenInternaly()) {
                            ApplicationPager.openInternalWebView(getLifecycleActivity(), altUrl, true, null, true, false);
                        } else {
                            AppUtils.isAlternateBrowserClosed = true;
                            AppUtils.openUrl(getLifecycleActivity(), altUrl, false, false, null);
                        }
                    }
                    break;

                case ITEM_TYPE_SUBS:
                    Log.e("BecomeVip subs", sku.toString() + "");
                    baseActivity = (BaseActivity) getBaseActivity();
                    baseActivity.getBilling().requestPurchase(billingManagerRequestToken, new SkuDetails(new Gson().toJson(sku)), BillingClient.SkuType.SUBS);
                    break;

                case ITEM_TYPE_WEB_PURCHASE_TYPE:
                    openCreditCardActivity();
                    break;

                case ITEM_TYPE_COIN_PURCHASE:
                    if (accessControlBean != null) {
                        unlockCoinCard(accessControlBean.getItemId(), accessControlBean.getCoinCost());
                    }
                    break;

                case ITEM_TYPE_IAP_PURCHASE:
                    // Without a bean or product id the tap is ignored. If the product's SKU
                    // details were not fetched, an error dialog is shown instead.
                    if (accessControlBean == null || accessControlBean.getAndroidProductId() == null) {
                        return;
                    }
                    CustomSku customSku = accessControlBean.getProductSku();
                    if (customSku == null) {
                        showErrorIAPFetch();
                    } else {
                        BaseActivity activity = (BaseActivity) getBaseActivity();
                        activity.getBilling().requestPurchase(billingManagerRequestToken, new SkuDetails(new Gson().toJson(customSku)), BillingClient.SkuType.INAPP);
                    }
                    break;
            }
        }catch (Exception e){
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Starts the credit-card screen only when the bean carries a digital purchase. The bundle
     * holds a ticket request wrapping that purchase, a digital-purchase flag, and the feed id and
     * title when they are not empty.
     */
    private void openCreditCardActivity() {
        TicketPurchaseRequest webPurchaseRequest = new TicketPurchaseRequest();

        if (accessControlBean != null && accessControlBean.getDigitalPurchase() != null) {
            Bundle mBundle = new Bundle();
            webPurchaseRequest.setDigitalPurchase(accessControlBean.getDigitalPurchase());
            Intent intent = new Intent(getLifecycleActivity(), AddCreditCardActivity.class);
            mBundle.putParcelable("purchase_ticket_req", webPurchaseRequest);
            mBundle.putBoolean("is_from_digital_purchase", true);
            if (!TextUtils.isEmpty(accessControlBean.getContent_id())) {
                mBundle.putString("feed_id", accessControlBean.getContent_id());
            }
            if (!TextUtils.isEmpty(accessControlBean.getTitle())) {
                mBundle.putString("news_feed_title", accessControlBean.getTitle());
            }
            intent.putExtras(mBundle);
            // Request code 5 identifies this launch to the result callback.
            startActivityForResult(intent, 5);
        }
    }

    private void showErrorIAPFetch() {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_fetch_product_error));
    }


    /**
     * Binds the header. The 90 percent text zoom is set before the shared settings, which leave
     * text zoom alone. The icon and title change only when configured. The description source is
     * AVP first, then AAP, then general, so AVP wins if both flags are true.
     */
    private void setListHeader(View view) {
        ImageView imgCraft = (ImageView) view.findViewById(R.id.vip_logo_image);
        TextView becometheTitle = view.findViewById(R.id.become_vip_text);
        wvDetails = view.findViewById(R.id.wvDetails);
        wvDetails.getSettings().setTextZoom(90);
        setWebViewSetting(wvDetails);
        if (subscriptionControl != null) {
            if (!StringUtils.isBlank(subscriptionControl.getSubscription_icon())) {
                ImageHelper.displayDefaultImage(subscriptionControl.getSubscription_icon(), imgCraft);
            }
            if (!StringUtils.isBlank(subscriptionControl.getSubscription_overlay_title())) {
                becometheTitle.setText(subscriptionControl.getSubscription_overlay_title());
            }
            if (fromAvpPlayer) {
                setAvpDescription();
            }else if(fromAapPlayer){
                setAAPDescription();
            }else {
                setGenralDescription();
            }

        }
    }

    /**
     * Binds the bottom WebView and fills it with the Android subscription info.
     */
    private void setListBottom(View view) {
        lableSubscriptionInfo = view.findViewById(R.id.wvSubscriptionDetail);
        setWebViewSetting(lableSubscriptionInfo);
        setSubcriptionInfoText();
    }

    /**
     * A blank info text leaves the bottom WebView empty.
     */
    private void setSubcriptionInfoText() {
        if (!StringUtils.isBlank(subscriptionControl.getSubscription_info_android())) {
            loadDataInWebView(lableSubscriptionInfo, subscriptionControl.getSubscription_info_android());
        }
    }

    /**
     * Returns at once when subscription controls exist. Otherwise it loads the first SKU with a
     * non-blank description into the header WebView and stops there.
     */
    private void settingVIPDetailTextIfTextNotAvilableonCMS(List<CustomSku> mProductSkuList) {
        if (subscriptionControl != null) {
            return;
        }
        for (CustomSku customSku : mProductSkuList) {
            if (!StringUtils.isBlank(customSku.getDescription())) {
                loadDataInWebView(wvDetails, customSku.getDescription());
                break;
            }
        }
    }

    /**
     * Same logic as the method above. This is the one onSkuDetails calls.
     */
    private void mSettingVIPDetailTextIfTextNotAvilableonCMS(List<CustomSku> mProductSkuList) {
        if (subscriptionControl != null) {
            return;
        }
        for (CustomSku customSku : mProductSkuList) {
            if (!StringUtils.isBlank(customSku.getDescription())) {
                loadDataInWebView(wvDetails, customSku.getDescription());
                break;
            }
        }
    }

    /**
     * For the description <p>Hi</p>, the result is the CSS prefix followed by
     * <p>Hi</p></body></html>.
     */
    private String getHTMLdataWithCSS(String description) {
        return inLineCSS + description + "</body></html>";
    }

    /**
     * Turns off zoom, zoom controls and wide viewport, and turns JavaScript on. The client sends
     * every link tap out of the WebView: mailto links open an email chooser, and other non-blank
     * URLs go through AppUtils.openUrl.
     */
    private void setWebViewSetting(WebView webView) {

        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!StringUtils.isBlank(url) && url.startsWith("mailto:")) {
                    Activity activity = getLifecycleActivity();
                    if (activity != null) {
                        MailTo mailTo = MailTo.parse(url);
                        activity.startActivity(Intent.createChooser(newEmailIntent(mailTo.getTo()), "Send email..."));
                    }
                } else if (!StringUtils.isBlank(url)) {
                    AppUtils.openUrl(getLifecycleActivity(), url, true, true, null);
                }
                // Returning true stops the WebView from navigating itself, including for blank
                // URLs.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // SSL errors go to a dialog that receives the handler, so the proceed or cancel
                // choice is made there.
                DialogUtils.showWebViewSslHandlerDialog(getContext(), handler, error);
            }
        });
    }

    private void loadDataInWebView(WebView webView, String htmlData) {
        // The asset base URL lets relative references such as fonts resolve against app assets.
        // The HTML is wrapped in the CSS prefix first.
        webView.loadDataWithBaseURL("file:///android_asset/", getHTMLdataWithCSS(htmlData), "text/html", "UTF-8", "");
    }

    /**
     * Builds a SENDTO intent with a mailto URI for the address parsed from the clicked link.
     */
    private Intent newEmailIntent(String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", address, null));
        return intent;
    }

    /**
     * Appends the can_unlock_with header row. onClick has no case for its type, so tapping it does
     * nothing.
     */
    private void addUnlockWithText() {
        mProductSkuList.add(new CustomSku(ITEM_CAN_UNLOCK_WITH, getString(R.string.can_unlock_with)));
    }
}
