/*
 * Builds a popup listing the ways to unlock a locked item or subscribe, from the AccessControlBean
 * in the fragment arguments and the client's SubscriptionControlBean. onSkuDetails assembles the
 * option rows and hands them to NewVIPButtonAdapter. It runs directly from onCreate, or, when
 * unlock type 7 needs Play billing, once the billing listener registered under
 * billingManagerRequestToken reports ready. Row taps reach onClick, which opens the subscription
 * screen or an alternative URL, or runs a coin unlock, a Play in-app purchase or a web purchase
 * with upgrade and downgrade dialogs. onResume refreshes VIP state when the user returns from the
 * external browser.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.CompoundButtonCompat;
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
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.AlternateSubscritionObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.VipLevels;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.CheckBoxListener;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.SubscriptionPackagesActivity;
import com.obvomex.ObvoMex.ui.adapter.NewVIPButtonAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.PackageUpgradeDownHandler;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.itemdecoration.SpacesItemDecoration;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as billing listener, as click listener for CustomSku rows and as checkbox listener; the
 * same instance is passed to the adapter twice in onCreate.
 */
public class NewVipPopupFragment extends BaseFragment implements BillingStateListener
        , CheckBoxListener, OnSubItemClickListener<CustomSku> {


    /**
     * Row type tags; onClick switches on the subs-now, alternative, coin, IAP and web-purchase
     * tags, and rows with the remaining tags are ignored there.
     */
    public static final String ITEM_TYPE_ALTERNATIVE = "alternative_subs";
    public static final String ITEM_TYPE_LOCKED_PACKAGES = "locked_packages";
    public static final String ITEM_TYPE_SUBS_NOW = "subs_now";
    private static final String ITEM_TYPE_COIN_PURCHASE = "coin_purchase";
    private static final String ITEM_TYPE_IAP_PURCHASE = "iap_purchase";
    public static final String ITEM_TYPE_WEB_PURCHASE_TYPE = "web_purchase";
    public static final String ITEM_TYPE_USER_LEVEL_STATUS = "user_level_status";
    public static final String ITEM_TYPE_TRAIL_INFO = "trial_info";

    /**
     * Tags for the two header rows, one before the locked packages and one before the unlock-type
     * specific options.
     */
    public static final String ITEM_CAN_UNLOCK_WITH = "can_unlock_with";
    public static final String ITEM_CAN_ALSO_UNLOCK_WITH = "can_also_unlock_with";

    private NewVIPButtonAdapter adapter;

    private WebView wvDetails;
    private WebView lableSubscriptionInfo;
    private CheckBox checkboxBuyPackage;
    /**
     * Parceled from the "access_control_bean" argument. When it is absent, no unlock-type rows are
     * built and billing is never registered.
     */
    private AccessControlBean accessControlBean;
    private SubscriptionControlBean subscriptionControl;
    @SuppressWarnings("FieldCanBeLocal")
    private String inLineCSS;
    /**
     * Both come from the arguments. They choose which description the header shows and whether the
     * screen finishes itself after 15 seconds.
     */
    private boolean fromAvpPlayer;
    private boolean fromAapPlayer;
    /**
     * Identity-based token that ties together this fragment's billing listener registration, its
     * purchase requests and the removal in onDestroy.
     */
    private int billingManagerRequestToken = hashCode();
    /**
     * List the adapter was built on in onCreate; onSkuDetails may replace it with the converted
     * SKU list before calling addItems.
     */
    private List<CustomSku> mProductSkusList;
    /**
     * Stays null unless instantiatePackagePlan finds the bean's plan among the app's package ids
     * and the user is not already on that plan and type. Being non-null is one of the conditions
     * that send web-purchase taps to checkStripeUpgradeOrDowngrade.
     */
    private PackagePlan packagePlan = null;


    /**
     * Rows come in this order: the "can unlock with" header when locked plans exist, the locked
     * packages, an optional trial row, the subscribe row, an optional alternative row, then the
     * unlock-type rows. Type 7 adds an IAP row, plus a coin row when the cost is positive. Type 10
     * adds a coin row when positive plus web purchase, type 4 always a coin row plus web purchase,
     * and type 8 only web purchase. Each of these also adds user status levels. Any other type, or
     * a null bean, gets only web purchase.
     */
    @Override
    public void onSkuDetails(List<? extends SkuDetails> skuDetailsList) {

        List<CustomSku> productSkusList = new ArrayList<>();

        // With a non-null argument the converted list becomes mProductSkusList, so the local list
        // and the field are one list and every add below reaches addItems. With null they are
        // separate lists, and only rows added to mProductSkusList are handed to the adapter.
        if (skuDetailsList != null) {
            productSkusList = AppUtils.getCustomSkuFromSkuDetails((List<SkuDetails>) skuDetailsList);
            mProductSkusList = productSkusList;
        }

        adapter.clear();

        if (accessControlBean != null && accessControlBean.getLockedPackagePlan().size() > 0) {

            addUnlockWithText();
        }


        addLockPackages(accessControlBean, productSkusList);

        checkIfToShowTrialInformation();
        // The subscribe row is always added, labelled with the client's subscription-url text.
        productSkusList.add(new CustomSku(ITEM_TYPE_SUBS_NOW, subscriptionControl.getSubscription_url_text()));

        if (subscriptionControl.is_alt_purchase_enabled()) {
            productSkusList.add(new CustomSku("join_now", ITEM_TYPE_ALTERNATIVE, subscriptionControl.getAlt_puchase_url_text()));
        }

        boolean isVip = false;

        if (accessControlBean != null) {

            if (accessControlBean.getUnlockType() == 7) {

                addAlsoUnlockWithText();

                // For the IAP label, the digital purchase's CTA text wins. Otherwise or_purchase
                // is formatted with the SKU price, or with an empty price when the bean has no
                // SKU. The first assignment of the price is always overwritten.
                CustomSku productSku = accessControlBean.getProductSku();
                String subText = "";
                if (productSku != null) {

                    subText = productSku.getPrice();
                    if (!TextUtils.isEmpty(accessControlBean.getDigitalPurchase().getCta_text())) {
                        subText = accessControlBean.getDigitalPurchase().getCta_text().trim();
                    } else {
                        subText = getString(R.string.or_purchase
                                , productSku.getPrice());
                    }

                } else {
                    if (!TextUtils.isEmpty(accessControlBean.getDigitalPurchase().getCta_text())) {
                        subText = accessControlBean.getDigitalPurchase().getCta_text().trim();
                    } else {
                        subText = getString(R.string.or_purchase
                                , "");
                    }
                }

                productSkusList.add(new CustomSku(ITEM_TYPE_IAP_PURCHASE, subText));

                // A coin cost of zero or less leaves the coin row out for this type.
                if (accessControlBean.getCoinCost() > 0) {
                    productSkusList.add(new CustomSku(ITEM_TYPE_COIN_PURCHASE, accessControlBean.getCoinCost()));
                }

                // Decides whether packagePlan stays set, and clears the bean's plan when it does
                // not.
                instantiatePackagePlan();

                ContentAccessUtil.addUserStatusLevels(getLifecycleActivity(), accessControlBean, mProductSkusList);

                isVip = true;
            }
            else if (accessControlBean.getUnlockType() == 10) {

                addAlsoUnlockWithText();

                if (accessControlBean.getCoinCost() > 0) {
                    mProductSkusList.add(new CustomSku(ITEM_TYPE_COIN_PURCHASE, accessControlBean.getCoinCost()));
                }

                instantiatePackagePlan();

                ContentAccessUtil.addWebPurchase(getLifecycleActivity(), accessControlBean, mProductSkusList);

                ContentAccessUtil.addUserStatusLevels(getLifecycleActivity(), accessControlBean, mProductSkusList);

                isVip = true;
            }
            else if (accessControlBean.getUnlockType() == 4) {

                addAlsoUnlockWithText();

                // Unlike types 7 and 10, type 4 adds the coin row without checking that the cost
                // is positive.
                mProductSkusList.add(new CustomSku(ITEM_TYPE_COIN_PURCHASE, accessControlBean.getCoinCost()));

                instantiatePackagePlan();
                ContentAccessUtil.addWebPurchase(getLifecycleActivity(), accessControlBean, mProductSkusList);

                ContentAccessUtil.addUserStatusLevels(getLifecycleActivity(), accessControlBean, mProductSkusList);

                isVip = true;
            } else if (accessControlBean.getUnlockType() == 8) {

                addAlsoUnlockWithText();

                instantiatePackagePlan();

                ContentAccessUtil.addWebPurchase(getLifecycleActivity(), accessControlBean, mProductSkusList);

                ContentAccessUtil.addUserStatusLevels(getLifecycleActivity(), accessControlBean, mProductSkusList);

                isVip = true;
            }
        }

        // A null bean, or an unlock type other than 7, 10, 4 and 8, lands here and gets only the
        // package-plan check and the web purchase row.
        if (!isVip) {

            instantiatePackagePlan();
            ContentAccessUtil.addWebPurchase(getLifecycleActivity(), accessControlBean, mProductSkusList);
        }

        adapter.addItems(mProductSkusList);

    }

    /**
     * Every billing error code gets the same generic warning; the code itself is not shown to the
     * user.
     */
    @Override
    public void onPurchaseError(int purchaseReponseCode) {
        getBaseActivity().showWarningDialog(
                getBaseActivity().getString(R.string.inapp_purchase_product_error));
    }

    /**
     * Only the first SKU of the purchase is examined. When it matches the bean's Android product
     * id, the success is broadcast with the product id, analytics and a charged event are
     * recorded, and the activity finishes. addToUnlockContent runs for any non-blank first SKU,
     * whether it matches or not.
     */
    @Override
    public void onPurchase(Purchase purchase) {

        if (purchase != null && !StringUtils.isBlank(purchase.getSkus().get(0))) {
            String purchaseProductId = purchase.getSkus().get(0);
            if (accessControlBean != null && purchaseProductId.equals(accessControlBean.getAndroidProductId())) {

                Intent intent = new Intent("user_product_purchase_success");
                intent.putExtra("purchase_product_id", purchaseProductId);

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY, GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_CARD, accessControlBean.getTitle());

                final CustomSku feedSku = accessControlBean.getProductSku();

                // The charged event uses the price amount and currency of the bean's product SKU
                // and the Play order id, with quantity 1.
                AppDelegate.getInstance().getAnalyticsProvider().recordChargedEvent(AppUtils.getChargedDetail(feedSku.getPriceAmount(), feedSku.getPrice_currency_code(), "Android Play Store", purchase.getOrderId()),
                        AppUtils.getItemDetail("Feed Card Purchase", accessControlBean.getTitle(), 1, null));


                getBaseActivity().getApplicationContext().sendBroadcast(intent);

                getBaseActivity().finish();

            }
            ContentAccessUtil.addToUnlockContent(purchaseProductId, accessControlBean);
        }


    }

    /**
     * Existing purchases are not used by this screen; the consumption callbacks below are likewise
     * empty.
     */
    @Override
    public void onGetPurchases(HashMap<String, CustomSku> purchasesMap) {

    }

    /**
     * Once billing is connected, the rows are built from an empty SKU list; the IAP row still
     * takes its price from the bean's own product SKU.
     */
    @Override
    public void onReady() {
        onSkuDetails(new ArrayList<>());
    }

    @Override
    public void onPurchaseConsumeError(int reponseCode) {

    }

    @Override
    public void onPurchaseConsumed(Purchase purchase) {

    }

    /**
     * Arguments are read first, because the billing choice and onSkuDetails depend on
     * accessControlBean. Rows may be built here before any view exists, since onSkuDetails fills
     * the adapter rather than views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey("access_control_bean")) {
                accessControlBean = getArguments().getParcelable("access_control_bean");
            }

            fromAvpPlayer = getArguments().getBoolean("fromAvpPlayer");
            fromAapPlayer = getArguments().getBoolean("fromAapPlayer");
        }

        // The adapter is bound to this list, which onSkuDetails may later swap for another.
        mProductSkusList = new ArrayList<>();

        adapter = new NewVIPButtonAdapter(getLifecycleActivity(), this, this, mProductSkusList);

        // subscriptionControl is used without null checks in onSkuDetails and in the description
        // setters, so the client must carry subscription controls.
        subscriptionControl = AppSession.getInstance().getObvoMexClient().getSubscription_controls();

        inLineCSS = "<html><head><style>a{color:x1x1xx; text-decoration:none} p span, div,div span p, h1, h2, h3, h4, h5, b, a, span{font-family: Roboto-Light !important;} body{margin:auto auto;text-align:center;font-family: Roboto-Light !important;}</style><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body>";

        // The viewport width is fixed to the physical screen width in pixels: a 1080-pixel-wide
        // screen gives width=1080px. The x1x1xx placeholder becomes the CMS primary colour used
        // for links.
        int actualWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        inLineCSS = inLineCSS.replace("device-width", actualWidth + "px");
        inLineCSS = inLineCSS.replace("x1x1xx", AppUtils.getObvomexPrimaryColorCmsString(getContext()));

        // Only unlock type 7 waits for billing, and onDestroy removes the listener under the same
        // test; every other case builds the rows at once.
        if (shouldInitialiseBillingLibrary()) {
            ((BaseActivity) getBaseActivity()).getBilling().addListener(billingManagerRequestToken,
                    this);
        } else {
            onSkuDetails(new ArrayList<>());
        }
    }

    /**
     * Header, footer and checkbox are wired before the adapter is attached, and header and footer
     * load their HTML immediately. When opened from either player, the screen finishes itself
     * after 15 seconds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_become_vip, container, false);
        RecyclerView rvSkuList = (RecyclerView) view.findViewById(R.id.lvSkus);
        rvSkuList.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        setListHeader(view);
        setListBottom(view);
        setBuyPackageCheckbox(view);
        rvSkuList.setAdapter(adapter);
        rvSkuList.addItemDecoration(new SpacesItemDecoration(7));
        rvSkuList.setNestedScrollingEnabled(false);

        if (fromAvpPlayer || fromAapPlayer) {
            setTimerToDismiss();
        }

        return view;
    }

    /**
     * Text zoom of 90 percent is set here; setWebViewSetting does not reset it.
     */
    private void setListBottom(View view) {
        lableSubscriptionInfo = (WebView) view.findViewById(R.id.wvSubscriptionDetail);
        lableSubscriptionInfo.getSettings().setTextZoom(90);
        setWebViewSetting(lableSubscriptionInfo);
        setSubcriptionInfoText();
    }

    /**
     * Link colour and the checked tint use the CMS primary colour, and darker gray goes into the
     * tint list alongside it.
     */
    private void setBuyPackageCheckbox(View view) {

        checkboxBuyPackage = (CheckBox) view.findViewById(R.id.buy_package_checkbox);

        checkboxBuyPackage.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getApplicationContext()));
        CompoundButtonCompat.setButtonTintList(checkboxBuyPackage, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(getContext()), getContext().getResources().getColor(android.R.color.darker_gray)));

    }

    /**
     * Any exception while reading the AAP setting or loading its description is logged, and the
     * WebView stays empty.
     */
    private void setAAPDescription() {
        try {
            if (AppUtils.getAapSetting() != null && !StringUtils.isBlank(AppUtils.getAapSetting().getAap_vip_desc())) {
                loadDataInWebView(wvDetails, AppUtils.getAapSetting().getAap_vip_desc());
            }
        } catch (Exception exception) {
            AndroidLogger.logException(exception.getMessage());
        }

    }

    /**
     * AVP and general descriptions load only when non-blank; otherwise wvDetails keeps what the
     * layout gives it.
     */
    private void setAvpDescription() {
        if (!StringUtils.isBlank(subscriptionControl.getAvp_description())) {
            loadDataInWebView(wvDetails, subscriptionControl.getAvp_description());
        }
    }

    private void setGenralDescription() {
        if (!StringUtils.isBlank(subscriptionControl.getSubscription_overlay_description())) {
            loadDataInWebView(wvDetails, subscriptionControl.getSubscription_overlay_description());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set when the alternative purchase URL was opened outside the app. Clearing
        // it first keeps later resumes from repeating the refresh, which runs on a plain
        // background thread.
        if (AppUtils.isAlternateBrowserClosed) {
            AppUtils.isAlternateBrowserClosed = false;
            getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // With IS_MAROON5_ENABLE, only the alternate subscription info is fetched.
                        // The GA event fires only on a change from non-VIP to VIP, and the session
                        // user's flag is updated. Otherwise the whole user is reloaded into the
                        // session. Both paths broadcast "alternate_subscription_response" and
                        // finish the activity when the user is now VIP.
                        if (Constants.IS_MAROON5_ENABLE) {
                            Response response = RestContext.getAlternateSubscriptionInfo();
                            // The progress dialog is dismissed before success is checked, so a
                            // failed response just closes it and changes nothing else.
                            dismissProgressDialog();
                            if (response.isSuccess()) {
                                AlternateSubscritionObject alternateSubscritionObject = (AlternateSubscritionObject) response;
                                if (alternateSubscritionObject != null) {
                                    if (AppDelegate.getUserManager().getUser() != null && !AppDelegate.getUserManager().getUser().isObvoMexVip() && alternateSubscritionObject.is_obvomex_vip()) {
                                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY, GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_SUBSCRIPTION, "");

                                    }
                                    AppSession.getInstance().getMainUser().setIs_obvomex_vip(alternateSubscritionObject.is_obvomex_vip());
                                    Intent intent = new Intent("alternate_subscription_response");
                                    getBaseActivity().getApplicationContext().sendBroadcast(intent);
                                }

                                if (alternateSubscritionObject.is_obvomex_vip()) {
                                    getBaseActivity().finish();
                                }
                            }
                        } else {

                            Response response = RestContext.getUser(AppSession.getInstance().getMainUser().getId());
                            dismissProgressDialog();
                            if (response.isSuccess()) {
                                MainUser user = (MainUser) response;
                                AppSession.getInstance().setMainUser(user);
                                Intent intent = new Intent("alternate_subscription_response");
                                getBaseActivity().getApplicationContext().sendBroadcast(intent);
                                if (user.isObvoMexVip()) {
                                    getBaseActivity().finish();
                                }
                            }
                        }
                    } catch (Exception exception) {
                        // Any exception, including a failed cast of the response, is logged and
                        // the progress dialog is closed.
                        AndroidLogger.logException(exception.getMessage());
                        dismissProgressDialog();
                    }
                }
            }).start();
        }
    }

    /**
     * The Handler binds to the looper of the calling thread, the main thread when called from
     * onCreateView. After 15000 ms (15 seconds) the activity finishes; the null check covers the
     * fragment having lost its activity by then.
     */
    private void setTimerToDismiss() {
        int timer = 15000;
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (getBaseActivity() != null) {
                    getBaseActivity().finish();
                }
            }
        };
        handler.postDelayed(runnable, timer);
    }


    /**
     * Uses the same unlock-type test as onCreate, so a listener is removed only when one was
     * added.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shouldInitialiseBillingLibrary()) {
            ((BaseActivity) getBaseActivity()).getBilling().removeListener(
                    billingManagerRequestToken);
        }
    }

    /**
     * The coins name comes from the client when it is set, else from the lowercase coins label. A
     * cost above the balance shows the insufficient-coins dialog, while an equal cost is enough.
     * For example, a cost of 50 with a balance of 50 goes to the confirmation dialog, whose OK
     * calls requestUnlockCard.
     */
    private void unlockCoinCard(final String cardId, double coinCost) {

        final String coinsName;
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {

            coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();

        } else {
            coinsName = getString(R.string.label_coins).toLowerCase();
        }

        if (coinCost > AppSession.getInstance().getMainUser().getCoinBalance()) {

            // canPurchaseCoins decides the message text, whether OK opens ProfileActivity with the
            // "show_purchase_coin" action, and whether a Cancel button is added. Without
            // purchasing, OK only closes the dialog.
            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();

            final String insufficientCoins;
            if (AppSession.getInstance().getObvoMexClient().canPurchaseCoins()) {
                // obvomex can give you coins by purchasing them
                insufficientCoins = getString(R.string.warning_msg_not_enough_coins, coinsName);
            } else {
                // obvomex can NOT give you coins
                insufficientCoins = getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coinsName, coinsName);
            }

            AlertDialog.Builder insufficientCoinsDialog = new AlertDialog.Builder(getLifecycleActivity(), R.style.AlertDialogStylePopUp)
                    .setMessage(insufficientCoins)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (canPurchaseCoins) {
                                // obvomex can give you coins by purchasing them
                                Intent intent = new Intent(getLifecycleActivity(), ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });

            if (canPurchaseCoins) {
                // obvomex can give you coins by purchasing them
                // allow cancel button
                insufficientCoinsDialog.setNegativeButton(R.string.cancel, null);
            }

            AlertDialog dialog = insufficientCoinsDialog.create();
            dialog.show();

            // Buttons are restyled after show() because AlertDialog creates them only then. The
            // negative button is null when no Cancel was added, hence the checks.
            Button buyCoinsButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

            if (buyCoinsButton != null) {
                buyCoinsButton.setTextColor(
                        AppUtils.getObvomexPrimaryColorCms(getContext()));
                buyCoinsButton.setAllCaps(false);
            }

            Button noButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (noButton != null) {
                noButton.setTextColor(
                        AppUtils.getObvomexPrimaryColorCms(getContext()));
                noButton.setAllCaps(false);
            }
        } else {

            // The cost is formatted as display text for the spend confirmation message.
            final String purchasingCard = StringUtils.formatRelativeNumber(coinCost);

            AlertDialog dialog = new AlertDialog.Builder(getLifecycleActivity(), R.style.AlertDialogStylePopUp)
                    .setMessage(getString(R.string.warning_msg_spent_coins, purchasingCard,
                            coinsName))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(cardId, coinCost);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();

            dialog.show();

            Button buyCoinsButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (buyCoinsButton != null) {
                buyCoinsButton.setTextColor(
                        AppUtils.getObvomexPrimaryColorCms(getContext()));
                buyCoinsButton.setAllCaps(false);
            }

            Button noButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (noButton != null) {
                noButton.setTextColor(
                        AppUtils.getObvomexPrimaryColorCms(getContext()));
                noButton.setAllCaps(false);
            }
        }
    }

    /**
     * Coins are deducted through CoinManager first, and the callback returns early if the fragment
     * is no longer alive. On success, the card id is recorded on the session user and an
     * UnlockContent request is sent with the user id and card id as path ids. The list is then
     * refreshed and the activity finishes. On failure, the response error is shown and nothing is
     * unlocked.
     */
    private void requestUnlockCard(final String cardId, double coinsPurchased) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

        CoinManager.decrementUserBalanceAsync(coinsPurchased, new OnResultListener<Response>() {

            @Override
            public void onResult(Response response) {

                if (!isAlive()) {
                    return;
                }
                dismissProgressDialog();

                if (response.isSuccess()) {

                    MainUser user = AppSession.getInstance().getMainUser();
                    user.addUnlockedContent(cardId);
                    APIRequest request;
                    APIRequest.Builder requestBuilder = RequestBuilder.getBuilder();
                    requestBuilder.setPathIds(user.getId(), cardId);
                    request = requestBuilder.build();
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, request);


                    try {

                        // Wrapped so that a failure while refreshing is logged and still lets
                        // finish() run.
                        adapter.notifyDataSetChanged();

                    } catch (Exception ex) {
                        AndroidLogger.logException(ex.getMessage());
                    }

                    getBaseActivity().finish();
                } else {
                    showResponseError(response);
                }
            }
        });
    }


    /**
     * Null items are ignored. An exception in any branch, such as a SKU JSON that SkuDetails
     * rejects, is logged instead of propagating. Rows with other types do nothing.
     */
    @Override
    public void onClick(View view, CustomSku item, int position) {
        if (item != null) {
            try {
                switch (item.getType()) {

                    case ITEM_TYPE_SUBS_NOW:

                        // A hosting DialogActivity is finished first so the popup does not stay
                        // under the packages screen; other hosts stay open.
                        if (getLifecycleActivity() != null && getLifecycleActivity() instanceof DialogActivity && !getLifecycleActivity().isFinishing()) {
                            getLifecycleActivity().finish();
                        }
                        startActivity(new Intent(getLifecycleActivity(), SubscriptionPackagesActivity.class));

                        break;

                    case ITEM_TYPE_ALTERNATIVE:

                        // A blank URL does nothing. Opening externally sets
                        // isAlternateBrowserClosed so onResume re-checks VIP status on return; the
                        // internal WebView path sets no flag.
                        String url = subscriptionControl.getAlt_puchase_url();
                        if (!StringUtils.isBlank(url)) {
                            if (subscriptionControl.isopenInternaly()) {
                                ApplicationPager.openInternalWebView(getLifecycleActivity(), url, true, null, true, false);
                            } else {
                                AppUtils.isAlternateBrowserClosed = true;
                                AppUtils.openUrl(getLifecycleActivity(), url, false, false, null);
                            }
                        }

                        break;


                    case ITEM_TYPE_COIN_PURCHASE:

                        if (accessControlBean != null) {
                            unlockCoinCard(accessControlBean.getItemId(), accessControlBean.getCoinCost());
                        }

                        break;

                    case ITEM_TYPE_IAP_PURCHASE:

                        // The bean's CustomSku is serialized with Gson and fed to the SkuDetails
                        // JSON constructor, so the request depends on that JSON holding the fields
                        // SkuDetails reads. When the Android product id is missing but the item id
                        // and SKU exist, the else branch makes the same request.
                        if (accessControlBean != null && accessControlBean.getAndroidProductId() != null) {

                            CustomSku productSku = accessControlBean.getProductSku();

                            if (productSku != null) {
                                ((BaseActivity) getBaseActivity()).getBilling().requestPurchase(billingManagerRequestToken, new SkuDetails(new Gson().toJson(productSku)), BillingClient.SkuType.INAPP);
                            } else {
                                showErrorIAPFetch();
                            }
                        } else {
                            if (accessControlBean != null && accessControlBean.getItemId() != null && accessControlBean.getProductSku() != null) {

                                ((BaseActivity) getBaseActivity()).getBilling().requestPurchase(billingManagerRequestToken, new SkuDetails(new Gson().toJson(accessControlBean.getProductSku())), BillingClient.SkuType.INAPP);
                            }
                        }


                        break;

                    case ITEM_TYPE_WEB_PURCHASE_TYPE:


                        MainUser user = AppDelegate.getInstance().getMainUser();

                        // Upgrade or downgrade dialogs are chosen only when a package plan
                        // survived instantiatePackagePlan and both the bean's plan id and the
                        // user's package id are set; otherwise the card payment screen opens
                        // directly.
                        if (packagePlan != null && !TextUtils.isEmpty(accessControlBean.getDigitalPurchase().getPackage_plan_id()) && !TextUtils.isEmpty(user.getPackage_id())) {

                            checkStripeUpgradeOrDowngrade(accessControlBean.getDigitalPurchase().getPlan_type());

                        } else {
                            PackageUpgradeDownHandler.openCreditCardActivity(getLifecycleActivity(), accessControlBean);


                        }
                        break;

                }
            } catch (Exception exception) {
                AndroidLogger.logException(exception.getMessage());
            }

        }

    }



    /**
     * Keeps the bean's plan only if its id, parsed as a long, is a known package id; a non-numeric
     * id throws NumberFormatException to the caller. A known plan is still dropped when the user
     * already holds it. For example, user package "12" with a monthly type maps to 0, so a bean
     * plan "12" of plan type 0 is disabled, while plan type 1 is kept. With no plan on the bean,
     * packagePlan keeps its previous value.
     */
    private void instantiatePackagePlan() {

        MainUser user = AppDelegate.getInstance().getMainUser();

        if (accessControlBean != null && accessControlBean.getDigitalPurchase() != null && accessControlBean.getDigitalPurchase().getPackagePlan() != null) {

            if (AppDelegate.getInstance().getPackageIds().containsKey(Long.parseLong(accessControlBean.getDigitalPurchase().getPackage_plan_id()))) {

                packagePlan = accessControlBean.getDigitalPurchase().getPackagePlan();


                if (!TextUtils.isEmpty(user.getPackage_id()) && user.getPackage_id().equalsIgnoreCase(accessControlBean.getDigitalPurchase().getPackage_plan_id()) && !TextUtils.isEmpty(user.getPackage_type()) && accessControlBean.getDigitalPurchase().getPlan_type() == getPlanType(user.getPackage_type())) {
                    disablePackage();


                }
            } else {
                disablePackage();

            }


        }
    }

    // 0 = monthly, 1 = annual, 2 = season pass, 3 = fixed price, -1 = unknown
    private static int getPlanType(String planType) {

        // Comparison ignores case. A null planType throws, so callers must pass a package type
        // that is set.
        if (planType.equalsIgnoreCase(Constants.SubscriptionTypeOrderedValue.MONTHLY.getKey())) {
            return 0;

        } else if (planType.equalsIgnoreCase(Constants.SubscriptionTypeOrderedValue.ANNUALLY.getKey())) {
            return 1;

        } else if (planType.equalsIgnoreCase(Constants.SubscriptionTypeOrderedValue.SEASON_PASS.getKey())) {
            return 2;

        } else if (planType.equalsIgnoreCase(Constants.SubscriptionTypeOrderedValue.FIXED_PRICE.getKey())) {
            return 3;

        } else
            return -1;


    }

    /**
     * Clears this field as well as the bean's plan and plan id, so later web-purchase taps take
     * the card-payment path.
     */
    private void disablePackage() {

        packagePlan = null;
        accessControlBean.getDigitalPurchase().setPackage_plan(null);
        accessControlBean.getDigitalPurchase().setPackage_plan_id(null);
    }


    /**
     * Called from onCheckChanged. Checked copies packagePlan and its id back onto the bean, and
     * unchecked clears them. Checking expects packagePlan to be non-null, and nothing changes when
     * the bean has no digital purchase.
     */
    private void togglePackagePlanCheck(boolean isPackageLayout) {

        if (accessControlBean.getDigitalPurchase() != null) {
            if (isPackageLayout) {
                accessControlBean.getDigitalPurchase().setPackage_plan(packagePlan);
                accessControlBean.getDigitalPurchase().setPackage_plan_id(String.valueOf(packagePlan.get_id()));
            } else {
                accessControlBean.getDigitalPurchase().setPackage_plan(null);
                accessControlBean.getDigitalPurchase().setPackage_plan_id(null);
            }
        }

    }

    /**
     * Shown when the IAP row is tapped for a bean that has an Android product id but no product
     * SKU.
     */
    private void showErrorIAPFetch() {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_fetch_product_error));
    }


    /**
     * Icon and title replace the layout defaults only when non-blank. AVP takes precedence over
     * AAP when both flags are set. With a null subscriptionControl, nothing is loaded.
     */
    private void setListHeader(View view) {

        ImageView imageView = (ImageView) view.findViewById(R.id.vip_logo_image);
        TextView tvTitle = (TextView) view.findViewById(R.id.become_vip_text);
        wvDetails = (WebView) view.findViewById(R.id.wvDetails);
        wvDetails.getSettings().setTextZoom(90);
        setWebViewSetting(wvDetails);

        if (subscriptionControl != null) {

            if (!StringUtils.isBlank(subscriptionControl.getSubscription_icon())) {
                ImageHelper.displayDefaultImage(subscriptionControl.getSubscription_icon(), imageView);
            }

            if (!StringUtils.isBlank(subscriptionControl.getSubscription_overlay_title())) {
                tvTitle.setText(subscriptionControl.getSubscription_overlay_title());
            }


            if (fromAvpPlayer) {
                setAvpDescription();
            } else if (fromAapPlayer) {
                setAAPDescription();
            } else {
                setGenralDescription();
            }

        }

    }

    /**
     * The footer shows the Android-specific subscription info; when that is blank, the WebView
     * stays empty.
     */
    private void setSubcriptionInfoText() {

        if (!StringUtils.isBlank(subscriptionControl.getSubscription_info_android())) {

            loadDataInWebView(lableSubscriptionInfo, subscriptionControl.getSubscription_info_android());
        }

    }

    /**
     * Depends on inLineCSS from onCreate; closing the body and html tags turns the CMS fragment
     * into a full page.
     */
    private String getHTMLdataWithCSS(String data) {
        data = inLineCSS + data + "</body></html>";
        return data;
    }


    /**
     * Overview mode, wide viewport and zoom are off, so pages lay out at the fixed pixel width
     * written into inLineCSS. JavaScript is enabled for the loaded CMS HTML.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewSetting(final WebView webView) {

        WebSettings webSettings = webView.getSettings();

        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true); // Add javascript support

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mailto links open an email chooser for the parsed recipient, and other non-blank
                // links open through AppUtils.openUrl. Returning true for every URL, blank ones
                // included, keeps the WebView on the loaded HTML.
                if (!StringUtils.isBlank(url) && url.startsWith("mailto:")) {
                    Activity activity = getLifecycleActivity();
                    if (activity != null) {
                        MailTo mt = MailTo.parse(url);
                        Intent i = newEmailIntent(mt.getTo());
                        activity.startActivity(Intent.createChooser(i, "Send email..."));
                    }
                } else if (!StringUtils.isBlank(url)) {
                    AppUtils.openUrl(getLifecycleActivity(), url, true, true, null);
                }
                return true;
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {

                // The decision on the SslErrorHandler is left to DialogUtils, which receives both
                // the handler and the error.
                DialogUtils.showWebViewSslHandlerDialog(NewVipPopupFragment.this.getContext(), handler, error);

            }

        });
    }

    /**
     * The asset base URL makes relative references in the HTML resolve against the app's assets
     * folder.
     */
    private void loadDataInWebView(WebView webView, String data) {
        webView.loadDataWithBaseURL("file:///android_asset/", getHTMLdataWithCSS(data), "text/html", "UTF-8", "");
    }


    /**
     * Only unlock type 7 offers a Play in-app purchase row, so only then does the fragment
     * register with billing.
     */
    private boolean shouldInitialiseBillingLibrary() {

        return accessControlBean != null &&
                accessControlBean.getUnlockType() == 7;
    }

    /**
     * ACTION_SENDTO with a mailto URI targets apps that handle email addresses.
     */
    private Intent newEmailIntent(String address) {
        return new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", address, null));
    }

    /**
     * Header row for the locked packages, added only when the bean has at least one locked plan.
     */
    private void addUnlockWithText() {

        mProductSkusList.add(new CustomSku(ITEM_CAN_UNLOCK_WITH, getString(R.string.can_unlock_with)));
    }

    private void addAlsoUnlockWithText() {

        mProductSkusList.add(new CustomSku(getString(R.string.can_also_unlock_with), ITEM_CAN_ALSO_UNLOCK_WITH));
    }

    /**
     * Adds one row per locked package whose trimmed title is non-empty and whose id is a known
     * package id, formatted with package_text; other packages are skipped.
     */
    private void addLockPackages(AccessControlBean accessControlBeanObj, List<CustomSku> productSkuobj) {

        if (accessControlBeanObj != null && accessControlBeanObj.getLockedPackagePlan() != null) {

            for (LockedContentCard lockedContentCard : accessControlBeanObj.getLockedPackagePlan()) {
                if (!TextUtils.isEmpty(lockedContentCard.getTitle().trim()) && AppDelegate.getInstance().getPackageIds().containsKey(lockedContentCard.get_id())) {
                    productSkuobj.add(new CustomSku(ITEM_TYPE_LOCKED_PACKAGES, getString(R.string.package_text, lockedContentCard.getTitle().trim())));
                }
            }
        }

    }


    /**
     * Needs VIP levels and at least one locked package plan. Any level locked for trial adds a
     * single trial row, however many levels match.
     */
    private void checkIfToShowTrialInformation() {

        if (accessControlBean != null && accessControlBean.getVipLevels() != null && accessControlBean.getLockedPackagePlan() != null && accessControlBean.getLockedPackagePlan().size() > 0) {
            boolean isToShowTrialInfo = false;
            for (VipLevels vipLevels : accessControlBean.getVipLevels()) {

                if (vipLevels.isLock_for_trial()) {
                    isToShowTrialInfo = true;
                }
            }


            if (isToShowTrialInfo) {
                showTrailInformation();
            }

        }
    }

    private void showTrailInformation() {

        mProductSkusList.add(new CustomSku(ITEM_TYPE_TRAIL_INFO));
    }

    @Override
    public void onCheckChanged(boolean isPackageLayout) {
        togglePackagePlanCheck(isPackageLayout);
    }

    /**
     * The argument is the clicked plan's type code, as mapped by getPlanType. For the user's own
     * package the code decides: 0 downgrades, 1 upgrades, and 2 downgrades only from annual. Code
     * 3 upgrades from monthly and downgrades from annual or season pass, with no dialog from other
     * types. For another package, ranks decide: a clicked rank of 1 below the user's rank of 3
     * opens the upgrade dialog, and anything else opens the downgrade dialog.
     */
    private void checkStripeUpgradeOrDowngrade(int postionOfClickedPlan) {

        MainUser user = AppDelegate.getInstance().getMainUser();
        if (packagePlan != null && user.getPackage_id().equalsIgnoreCase(accessControlBean.getDigitalPurchase().getPackage_plan_id())) {

            switch (postionOfClickedPlan) {
                case 0:

                    PackageUpgradeDownHandler.showDownGradePackageDialogue(getLifecycleActivity(), accessControlBean);

                    break;

                case 1:

                    PackageUpgradeDownHandler.showUpgradePackageDialogue(getLifecycleActivity(), accessControlBean);

                    break;

                case 2:

                    int plantype = getPlanType(user.getPackage_type());

                    if (plantype == 1) {

                        PackageUpgradeDownHandler.showDownGradePackageDialogue(getLifecycleActivity(), accessControlBean);

                    } else {
                        //upgrade
                        PackageUpgradeDownHandler.showUpgradePackageDialogue(getLifecycleActivity(), accessControlBean);

                    }

                    break;

                case 3:
                    int currentPlanType = getPlanType(user.getPackage_type());
                    if (currentPlanType == 0) {

                        PackageUpgradeDownHandler.showUpgradePackageDialogue(getLifecycleActivity(), accessControlBean);
                    } else if (currentPlanType == 1 || currentPlanType == 2) {

                        //downgrade
                        PackageUpgradeDownHandler.showDownGradePackageDialogue(getLifecycleActivity(), accessControlBean);
                    }

                    break;
            }

        } else {

            if (packagePlan != null && user.getPackage_id() != accessControlBean.getDigitalPurchase().getPackage_plan_id()) {
                if (packagePlan.getPackage_rank() < user.getPackage_rank()) {
                    PackageUpgradeDownHandler.showUpgradePackageDialogue(getLifecycleActivity(), accessControlBean);
                } else {
                    PackageUpgradeDownHandler.showDownGradePackageDialogue(getLifecycleActivity(), accessControlBean);
                }
            }
        }
    }

}
