/*
 * Runs the payment step of a purchase. When the view is created it fetches the user's stored card
 * in the background. It then shows either a saved-card screen or an add-card form in
 * frame_container, and listens to both so that pay taps and auto-renew toggles come back here. The
 * arguments read in onCreate pick the flow: concert tickets, merchandise from product details or
 * the cart, or a digital purchase with a package plan whose price, discount code and terms this
 * view shows. Paying puts fresh idempotency keys on the shared TicketPurchaseRequest and runs one
 * of two background tasks. Success leads to a confirmation screen, or the host is closed with
 * result code 5, which onActivityResult also passes up.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.api.model.response.AddCardResponse;
import com.obvomex.ObvoMex.api.model.response.ListCardResponse;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.VariantTypes;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.DiscountCodeResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.Concert;
import com.obvomex.ObvoMex.api.model.response.obvomex.ProductForPurchase;
import com.obvomex.ObvoMex.cart.CartItem;
import com.obvomex.ObvoMex.cart.model.Image;
import com.obvomex.ObvoMex.cart.model.Merchandise;
import com.obvomex.ObvoMex.cart.ui.CartOrderConfirmationActivity;
import com.obvomex.ObvoMex.cart.ui.CartOrderConfirmationFragment;
import com.obvomex.ObvoMex.dao.ShopifyDraftCreated;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.AddCreditCardListener;
import com.obvomex.ObvoMex.listeners.CheckBoxListener;
import com.obvomex.ObvoMex.listeners.SavedCardCallbacks;
import com.obvomex.ObvoMex.ui.activity.DigiPurchaseOrderConfirmation;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.OrderConfirmationActivity;
import com.obvomex.ObvoMex.ui.activity.OrderConfirmationProductsActivity;
import com.obvomex.ObvoMex.ui.activity.VideoShoppingActivity;
import com.obvomex.ObvoMex.ui.fragment.activity.AddCreditCardFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.SavedCardFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.schedulebuilder.dialogs.EventRegistrationDialog;
import com.obvomex.ObvoMex.ui.widget.CustomWebView;
import com.obvomex.ObvoMex.ui.widget.base.BaseCustomEditText;
import com.obvomex.ObvoMex.uiModel.VariantSelModel;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CountDownSingleton;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.GeoWebChromeClient;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements the listener interfaces itself so that the child card fragments it creates can report
 * clicks, card changes and checkbox changes back to it. It registers itself on those children
 * before they are committed.
 */
public class CreditCardFragment extends BaseFragment implements View.OnClickListener, AddCreditCardListener, CheckBoxListener, SavedCardCallbacks {
    /**
     * Argument and extra keys. The same strings are written into bundles for the child card
     * fragments and the confirmation screens, so the receivers must read them under exactly these
     * values.
     */
    public static final String EXTRA_CONCERT_INFO = "concert_info";
    public static final String EXTRA_BLOCK_SEAT_INFO = "block_seat_info";
    public static final String EXTRA_MERCHANDISE_INFO = "merchandise_info";
    public static final String EXTRA_MERCHANDISE_CART_INFO = "merchandise_cart_info";
    public static final String IS_FROM_SETTINGS = "is_from_settings";
    public static final String IS_FROM_DIGITAL_PURCHASE = "is_from_digital_purchase";
    public static final String EXTRA_SHOUT_OUT_FORM_ID = "extra_shout_out_form_id";
    public static final String SHOW_ORDER_CONFIRMATION = "show_order_confirmation";
    public static final String EXTRA_PURCHASE_TICKET_REQ = "purchase_ticket_req";
    public static final String FEED_ID = "feed_id";
    public static final String CONTENT_ITEM_ID = "content_id";
    public static final String NEWS_FEED_TITLE = "news_feed_title";
    public static final String IS_SHOPIFY_PRODUCT = "isShopifyProduct";
    public static final String EXTRA_CART_ITEMS = "cart_items";

    /**
     * Filled only when the card fetch returns a stored card. onPayNowClicked reads its id, so that
     * path relies on the fetch having found a card.
     */
    private AddCardResponse savedCard;
    private LinearLayout llTimer;
    /**
     * tvTime and llTimer are handed to CountDownSingleton, which draws the purchase countdown into
     * them.
     */
    private TextView tvTime, tvExpireIn, tvHeaderText;

    /**
     * When true the countdown is hidden, and the add-card form is opened without its save-card
     * option.
     */
    private boolean isFromSettings;
    private boolean isUseAnotherCard;
    /**
     * These digital-purchase views and several TextViews below are looked up only in the
     * package-plan branch of intiViews. They stay null in other flows, so calculateTotalAmount,
     * onApplyCode and removeCouponCode work only in that flow.
     */
    private LinearLayout ll_digitalPurchase, ll_discountCode, ll_discountCodeSuccess;
    private TextView tv_totalPrice, tvOneTimePurchasePrice, tvApplyCode, tv_communityVipLevel, tv_duration,
            tvPackagePrice, tvPriceAfterDiscount, tv_onetimePurchase, tv_remove_code;
    private BaseCustomEditText etDiscountCode;
    private ImageView crossBtn;
    private Concert concert;
    private CustomWebView mWebView;
    public static final String EXTRA_PURCHASE_PRODUCT = "product";
    public static final String EXTRA_PURCHASE_PRODUCT_BUNDLE = "productBundle";
    public static final String POPUP_TITLE = "popup_title";
    public static final String POPUP_MESSAGE = "popup_message";
    public static final String NAVIGATION_FROM = "navigation";
    /**
     * These stylesheet links are put in front of the package description HTML. Relative hrefs
     * resolve against the asset base URL given to loadDataWithBaseURL.
     */
    private final String mCssString1 = "<link rel=\"stylesheet\" href=\"css/white_bg_black_text.css\" type=\"text/css\" />\n";
    private final String gapcss = "<link rel=\"stylesheet\" href=\"css/gap.css\" type=\"text/css\" />\n";
    private final String datecss = "<link rel=\"stylesheet\" href=\"https://code.jquery.com/ui/1.12.1/themes/base/jquery-ui.css\" />\n";
    /**
     * Set whenever NAVIGATION_FROM is present. The child fragments then receive navigation value
     * 1.
     */
    private Boolean isFromProductDetails = false;
    private Boolean isFromCart = false;

    /**
     * One mutable request shared across the whole flow. Plan setup, the discount code, the
     * auto-renew checkbox and the chosen card id are all written onto it before a pay task sends
     * it.
     */
    private TicketPurchaseRequest ticketPurchaseRequest;
    private String thankYouPopupTitle, thankYouPopupMessage;
    /**
     * A non-empty POPUP_TITLE argument turns this on. After a digital purchase it takes priority
     * over showOrderConfirmation.
     */
    private Boolean showThankYouPopup = false;
    private Boolean showOrderConfirmation = true;
    private ProductForPurchase productForPurchase = null;
    private String feedId;
    private String newsFeedTitle;
    private String contentId = "";
    /**
     * The one-time cost plus the plan price. calculateTotalAmount recomputes it, and a successful
     * discount code replaces it.
     */
    private float digitalPurchaseTotal = 0;
    private boolean couponCodeApplied = false;
    /**
     * Holds the cart contents passed in when navigation is 3. openPaymentSuccessScreen may replace
     * it with a one-item buy-now list.
     */
    private ArrayList<CartItem> cartItems = null;

    /**
     * Arguments must be set here, because onCreate reads getArguments() without a null check.
     */
    public static CreditCardFragment newInstance(Bundle arguments) {
        CreditCardFragment fragment = new CreditCardFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        isFromSettings = arguments.getBoolean(IS_FROM_SETTINGS, false);
        if (arguments.containsKey(EXTRA_CONCERT_INFO)) {
            concert = arguments.getParcelable(EXTRA_CONCERT_INFO);
        }

        if (!TextUtils.isEmpty(arguments.getString(FEED_ID))) {
            feedId = arguments.getString(FEED_ID);
        }

        if (!TextUtils.isEmpty(arguments.getString(NEWS_FEED_TITLE))) {
            newsFeedTitle = arguments.getString(NEWS_FEED_TITLE);
        }

        if (!TextUtils.isEmpty(arguments.getString(CONTENT_ITEM_ID))) {
            contentId = arguments.getString(CONTENT_ITEM_ID);
        }

        // A message is read together with the title. showThankYouPopUp calls isEmpty on both, so
        // callers that send a title must also send a non-null message.
        if (arguments.containsKey(POPUP_TITLE) && !arguments.getString(POPUP_TITLE)
                .isEmpty()) {
            showThankYouPopup = true;
            thankYouPopupTitle = arguments.getString(POPUP_TITLE);
            thankYouPopupMessage = arguments.getString(POPUP_MESSAGE);
        }

        if (arguments.containsKey(SHOW_ORDER_CONFIRMATION)) {
            showOrderConfirmation = arguments.getBoolean(SHOW_ORDER_CONFIRMATION, true);
        }
        // Null when the key is absent. Many later methods dereference it, so every paying flow
        // must supply it.
        ticketPurchaseRequest = arguments.getParcelable(EXTRA_PURCHASE_TICKET_REQ);

        // The presence of the key is enough to mark the product-details flow, whatever its value.
        // So cart navigation counts as product details as well.
        if (arguments.containsKey(NAVIGATION_FROM)) {
            isFromProductDetails = true;
            productForPurchase = arguments.getParcelable(EXTRA_PURCHASE_PRODUCT);
            int navigation = arguments.getInt(NAVIGATION_FROM);
            // 3: opened from the shopping cart
            if (navigation == 3) {
                isFromCart = true;
                if (arguments.containsKey(EXTRA_CART_ITEMS)) {
                    cartItems = arguments.getParcelableArrayList(
                            EXTRA_CART_ITEMS);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflaterView, ViewGroup container, Bundle savedInstanceState) {
        return inflaterView.inflate(R.layout.activity_add_credit_card, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        intiViews(rootView);

            if (getLifecycleActivity() instanceof VideoShoppingActivity) {
                tvHeaderText.setVisibility(View.VISIBLE);
                try {
                    // findViewById returns null when the host layout has no cartIcon. The
                    // resulting NullPointerException is caught, so hosts without that icon still
                    // work.
                    getLifecycleActivity().findViewById(R.id.cartIcon).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (AppSession.getInstance().getObvoMexClient().isVideoShoppingDarkTheme()) {
                    setDarkTheme(rootView);
                }
            }


        showProgressDialog(R.string.dialog_msg_wait);
        new GetCreditCardsAsyncTask().execute();
    }


    /**
     * Binds the views and decides which sections are visible for the current flow. In the
     * package-plan flow it also fills in prices, loads the terms HTML and copies plan data onto
     * the request.
     */
    private void intiViews(View rootView) {
        crossBtn = rootView.findViewById(R.id.cross_btn);
        // The close button is shown only inside video shopping. Its click just hides the soft
        // keyboard.
        if (getLifecycleActivity() instanceof VideoShoppingActivity) {
            crossBtn.setColorFilter(Color.BLACK, android.graphics.PorterDuff.Mode.SRC_ATOP);
        } else {
            crossBtn.setVisibility(View.GONE);
        }
        crossBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        KeyBoard.hide(getBaseActivity());
                    }
                });
        tvHeaderText = rootView.findViewById(R.id.tv_header_text);
        tvHeaderText.setVisibility(View.GONE);
        tvTime = rootView.findViewById(com.obvomex.GoodIsTheNewCool.R.id.tvTime);
        tvExpireIn = rootView.findViewById(R.id.tv_expire_in);
        llTimer = rootView.findViewById(com.obvomex.GoodIsTheNewCool.R.id.llTimer);

        tvApplyCode = rootView.findViewById(R.id.tv_apply_code);
        tvApplyCode.setOnClickListener(this);
        tv_remove_code = rootView.findViewById(R.id.tv_remove_code);
        tv_remove_code.setOnClickListener(this);

        mWebView = rootView.findViewById(R.id.wv_package_description);
        tvApplyCode.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getBaseActivity()));
        ll_digitalPurchase = rootView.findViewById(R.id.ll_digitalPurchase);
        ll_discountCode = rootView.findViewById(R.id.ll_discountCode);
        etDiscountCode = rootView.findViewById(R.id.etDiscountCode);
        ll_discountCodeSuccess = rootView.findViewById(R.id.ll_discountCodeSuccess);
        ll_discountCodeSuccess.setVisibility(View.GONE);
        tv_communityVipLevel = rootView.findViewById(R.id.tv_communityVipLevel);
        tvPriceAfterDiscount = rootView.findViewById(R.id.tvPriceAfterDiscount);
        etDiscountCode.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getBaseActivity()), PorterDuff.Mode.SRC_ATOP);

        // The later checks can override this. Any digital purchase hides the timer, even when it
        // was not opened from settings.
        if (isFromSettings) {
            llTimer.setVisibility(View.GONE);
        } else {
            llTimer.setVisibility(View.VISIBLE);
        }

        if (ticketPurchaseRequest != null && ticketPurchaseRequest.getDigitalPurchase() != null) {
            llTimer.setVisibility(View.GONE);
        }

        if (ticketPurchaseRequest != null && ticketPurchaseRequest.getDigitalPurchase() != null
                && ticketPurchaseRequest.getDigitalPurchase().getPackagePlan() != null) {
            llTimer.setVisibility(View.GONE);
            ll_digitalPurchase.setVisibility(View.VISIBLE);
            ll_discountCode.setVisibility(View.VISIBLE);

            // parseLong works only for a whole-number string such as "12". A string like "12.5"
            // throws, the error is logged and the raw string is kept. The result is parsed again
            // with Float.parseFloat, so it must stay a plain number.
            String respectivePrice = ticketPurchaseRequest.getDigitalPurchase().getCost() + "";
            try {
                long longPriceString = Long.parseLong(respectivePrice);
                respectivePrice = StringUtils.formatRelativeNumber(longPriceString);
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }

            tv_onetimePurchase = rootView.findViewById(R.id.tv_onetimePurchase);
            if (!TextUtils.isEmpty(newsFeedTitle)) {
                tv_onetimePurchase.setText(newsFeedTitle);
            }

            tv_totalPrice = rootView.findViewById(R.id.tv_totalPrice);
            tvOneTimePurchasePrice = rootView.findViewById(R.id.tvOneTimePurchasePrice);
            tv_duration = rootView.findViewById(R.id.tv_duration);
            tvPackagePrice = rootView.findViewById(R.id.tvPackagePrice);

            if (!TextUtils.isEmpty((ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getTitle()))) {
                tv_communityVipLevel.setText(ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getTitle());
            }

            // This must run after tv_totalPrice, tv_duration and tvPackagePrice are looked up just
            // above, because it writes into all three.
            calculateTotalAmount(Float.parseFloat(respectivePrice));

            tvOneTimePurchasePrice.setText(AppUtils.formatPrice(Float.parseFloat(respectivePrice)));
            setUpPackageTermsAndCondition();
            // Trial flag and package id are copied onto the request so that the digital-purchase
            // payment call carries them.
            ticketPurchaseRequest.setTrial(ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().isTrial_enabled());
            ticketPurchaseRequest.setPackage_id(ticketPurchaseRequest.getDigitalPurchase().getPackage_plan_id());
        } else {
            ll_digitalPurchase.setVisibility(View.GONE);
            ll_discountCode.setVisibility(View.GONE);
        }
        // Points the shared countdown at this fragment's timer views. In the settings and digital
        // flows llTimer is already hidden.
        CountDownSingleton.getInstance()
                .setView(tvTime, llTimer);
    }

    /**
     * Applied only for a video-shopping host whose client asks for the dark theme. It uses white
     * text and icons on black backgrounds.
     */
    private void setDarkTheme(View rootView) {
        int black = ContextCompat.getColor(getBaseActivity(), R.color.black_color);
        int white = ContextCompat.getColor(getBaseActivity(), R.color.white);
        crossBtn.setColorFilter(white, android.graphics.PorterDuff.Mode.SRC_ATOP);
        LinearLayout llRoot = rootView.findViewById(com.obvomex.GoodIsTheNewCool.R.id.ll_root);
        LinearLayout llScrollRoot = rootView.findViewById(R.id.ll_scroll_root);
        llRoot.setBackgroundColor(black);
        llScrollRoot.setBackgroundColor(black);
        llTimer.setBackgroundColor(black);
        tvHeaderText.setTextColor(white);
        tvTime.setTextColor(white);
        tvExpireIn.setTextColor(white);
    }

    /**
     * Adds the chosen plan's price to the one-time cost. It also records the package type on the
     * request and writes the duration text. Example: cost 10 and monthly amount "4.99" give a
     * total of 14.99, shown through AppUtils.formatPrice. The amount strings must be numeric for
     * Float.parseFloat. If no case applies, or case 2 has no label, the total keeps its previous
     * value, which is 0 on first call.
     */
    private void calculateTotalAmount(float respectivePrice) {
        // plan types: 0 monthly, 1 yearly, 2 season pass (custom days), 3 fixed period
        switch (ticketPurchaseRequest.getDigitalPurchase().getPlan_type()) {
            case 0:
                String monthly_amount = ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getMonthly_amount();
                digitalPurchaseTotal = respectivePrice + Float.parseFloat(monthly_amount);
                tvPackagePrice.setText(AppUtils.formatPrice(Float.parseFloat(monthly_amount)));
                ticketPurchaseRequest.setPackage_type(0);
                tv_duration.setText(getString(R.string.duration) + " : " + getString(R.string.one_month));
                break;
            case 1:
                String yearly_amount = ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getAnnualAmount();
                digitalPurchaseTotal = respectivePrice + Float.parseFloat(yearly_amount);
                tvPackagePrice.setText(AppUtils.formatPrice(Float.parseFloat(yearly_amount)));
                ticketPurchaseRequest.setPackage_type(1);
                tv_duration.setText(getString(R.string.duration) + " : " + getString(R.string.one_year));
                break;
            case 2:
                if(!TextUtils.isEmpty(ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getSeason_pass_label())){
                    digitalPurchaseTotal = respectivePrice + Float.parseFloat(ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getSeason_pass_amount());
                    tvPackagePrice.setText(AppUtils.formatPrice(Float.parseFloat(ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getSeason_pass_amount())));
                    ticketPurchaseRequest.setPackage_type(2);
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(getString(R.string.duration)).append(": ");
                    // For more than one day, the count is also passed as a format argument to fill
                    // the plural's placeholder, so 30 gives the 30-day form. Otherwise only the
                    // quantity is passed, with no format arguments.
                    if (ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getCustom_days() > 1) {
                        stringBuilder.append(getResources().getQuantityString(R.plurals.unit_time_day, ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getCustom_days(), ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getCustom_days()));
                    } else {
                        stringBuilder.append(getResources().getQuantityString(R.plurals.unit_time_day, ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getCustom_days()));
                    }
                    tv_duration.setText(stringBuilder);
                }
                break;
            case 3:
                String strDate = getString(R.string.access_until) + " ";
                try {
                    // Appending "" turns the value into a string. A value the format cannot parse
                    // ends in ParseException, which leaves the duration, the total and the package
                    // type unchanged.
                    Date date = DateUtils.OBVOMEX_DATE_FORMAT_NEW_TIMEZONE.parse(ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getFixed_period_end_date() + "");
                    String dateTill = DateUtils.PURCHASE_DATE_FORMAT.format(date);
                    tv_duration.setText(getString(R.string.duration) + " : " + strDate + dateTill);
                    digitalPurchaseTotal = respectivePrice + Float.parseFloat(ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getFixed_period_amount());
                    tvPackagePrice.setText(AppUtils.formatPrice(Float.parseFloat(ticketPurchaseRequest.getDigitalPurchase().getPackagePlan().getFixed_period_amount())));
                    ticketPurchaseRequest.setPackage_type(3);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }

        // Runs for every plan type. An unmatched type therefore still shows whatever total is
        // current.
        try {
            tv_totalPrice.setText(AppUtils.formatPrice(digitalPurchaseTotal));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Prints whole values without a fraction and others with Java's default double form. For
     * example, 5.0 gives "5" and 5.25 gives "5.25".
     */
    public static String fmt(double d) {
        if (d == (long) d)
            return String.format("%d", (long) d);
        else
            return String.format("%s", d);
    }

    /**
     * Configures the WebView and loads the plan's description HTML. It is called only from the
     * package-plan branch of intiViews.
     */
    private void setUpPackageTermsAndCondition() {
        AppUtils.setProgressColor(getBaseActivity(), getView(), com.obvomex.GoodIsTheNewCool.R.id.progressbar);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        // On Lollipop and later, clearCache(false) drops the in-memory cache but keeps disk files.
        // Compatibility mode allows some mixed HTTP content on an HTTPS page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.clearCache(false);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                // The handler goes to the dialog helper, so whether the load proceeds or is
                // cancelled is decided there.
                DialogUtils.showWebViewSslHandlerDialog(getContext(), handler, error);
            }
        });

        mWebView.setWebChromeClient(new GeoWebChromeClient());

        // Nothing is loaded when the description text is empty, which leaves the WebView blank.
        if (mWebView != null && ticketPurchaseRequest != null && ticketPurchaseRequest.getDigitalPurchase() != null
                && ticketPurchaseRequest.getDigitalPurchase().getPackagePlan() != null &&
                !TextUtils.isEmpty(ticketPurchaseRequest.getDigitalPurchase().getPackage_description_text())) {
            // Stylesheets come first in the markup so the description is styled by them. Their
            // relative css/ paths are read from the app's assets.
            String decodedString = mCssString1 + gapcss + datecss + ticketPurchaseRequest.getDigitalPurchase().getPackage_description_text();
            mWebView.loadDataWithBaseURL("file:///android_asset/", decodedString,
                    "text/html", "UTF-8", "");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_apply_code) {
            onApplyCode();
        } else if (view.getId() == R.id.tv_remove_code) {
            removeCouponCode();
        }
    }

    /**
     * An empty code does nothing. Otherwise it sends the code with the plan id, parsed as a long,
     * and the plan type. On success the struck-through old price, the new package price and the
     * new total are all updated.
     */
    private void onApplyCode() {
        String discountCode = etDiscountCode.getText().toString();
        if (!TextUtils.isEmpty(discountCode)) {
            showProgressDialog(R.string.dialog_progress_title);
            if (!TextUtils.isEmpty(ticketPurchaseRequest.getDigitalPurchase().getPackage_plan_id())) {
                RestContext.applyDiscountCode(discountCode, Long.parseLong(ticketPurchaseRequest.getDigitalPurchase().getPackage_plan_id()),
                        ticketPurchaseRequest.getDigitalPurchase().getPlan_type(), new OnResultListener<Response>() {
                            @Override
                            public void onResult(Response object) {
                                dismissProgressDialog();
                                couponCodeApplied = object.isSuccess();
                                if (couponCodeApplied) {
                                    // On success the response is cast to DiscountCodeResponse,
                                    // which assumes the rest layer returns that type for this
                                    // call.
                                    DiscountCodeResponse discountCodeResponse = (DiscountCodeResponse) object;
                                    ll_discountCodeSuccess.setVisibility(View.VISIBLE);
                                    tvPriceAfterDiscount.setVisibility(View.VISIBLE);
                                    // The old package price is moved into the strike-through view
                                    // before tvPackagePrice is overwritten. Example: price 9.99,
                                    // effective price 7.99 and cost 2 give 9.99 struck through,
                                    // 7.99 shown and a total of 9.99.
                                    tvPriceAfterDiscount.setText(tvPackagePrice.getText());
                                    tvPriceAfterDiscount.setPaintFlags(tvPackagePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    tvPackagePrice.setText(AppUtils.formatPrice(discountCodeResponse.getEffectivePrice()));
                                    digitalPurchaseTotal = ticketPurchaseRequest.getDigitalPurchase().getCost() + discountCodeResponse.getEffectivePrice();
                                    tv_totalPrice.setText(AppUtils.formatPrice(digitalPurchaseTotal));
                                    if (ticketPurchaseRequest != null) {
                                        // Storing the code on the request is what sends the
                                        // discount along with the payment.
                                        ticketPurchaseRequest.setDiscount_code(discountCode);
                                    }
                                } else {
                                    showNetworkErrorResponse(object);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Reverts to the undiscounted price by running calculateTotalAmount again. For plan types
     * whose branch sets the package price, that replaces the cost text written just before it. The
     * discount code is then blanked on the request.
     */
    private void removeCouponCode() {
        couponCodeApplied = false;
        String respectivePrice = ticketPurchaseRequest.getDigitalPurchase().getCost() + "";
        try {
            long longPriceString = Long.parseLong(respectivePrice);
            respectivePrice = StringUtils.formatRelativeNumber(longPriceString);
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        tvPackagePrice.setText(respectivePrice);
        calculateTotalAmount(Float.parseFloat(respectivePrice));
        tvPriceAfterDiscount.setVisibility(View.GONE);
        ll_discountCodeSuccess.setVisibility(View.GONE);
        if (ticketPurchaseRequest != null) {
            ticketPurchaseRequest.setDiscount_code("");
        }
    }

    /**
     * Looks for two error shapes in the server error text. The first is an "errors" value holding
     * an object with "error". The second is a top-level "message". The "errors" value is read as a
     * string and parsed again, which works because getString returns an object's JSON text. If
     * neither shape matches, or the text is not JSON, no dialog appears.
     */
    private void showNetworkErrorResponse(Response response) {
        try {
            String toast = getString(R.string.vr_something_went_wrong);
            JSONObject jsonObject = new JSONObject(response.getRestError().getErrorMsg());
            if (jsonObject.has("errors")) {
                JSONObject errorsObj = new JSONObject(jsonObject.getString("errors"));
                if (errorsObj.has("error")) {
                    toast = errorsObj.getString("error");
                    showWarningDialog(toast);
                }
            } else if (jsonObject.has("message")) {
                try {
                    showWarningDialog(jsonObject.getString("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckChanged(boolean isChecked) {
        if (ticketPurchaseRequest != null) {
            ticketPurchaseRequest.setIs_auto_renew(isChecked);
        }
    }

    @Override
    public void cardSavedOnServer(AddCardResponse addCardResponse) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_FROM_SETTINGS, isFromSettings);
        bundle.putParcelable("extra_card_info", addCardResponse);
        if (isFromProductDetails) {
            bundle.putInt(NAVIGATION_FROM, 1);
        }
        if (productForPurchase != null) {
            // The product-type check sends a flag to the child fragment. PayNowAsyncTask makes the
            // same check to choose a payment endpoint.
            boolean isFromShopifyProducts = productForPurchase.getProduct_type().equalsIgnoreCase("ShopifyMerchandise");
            bundle.putBoolean(IS_SHOPIFY_PRODUCT, isFromShopifyProducts);
        }
        bundle.putBoolean(IS_FROM_DIGITAL_PURCHASE, getArguments().getBoolean(IS_FROM_DIGITAL_PURCHASE, false));
        SavedCardFragment fragment = new SavedCardFragment();
        fragment.setAutoRenewCheckListener(this);
        fragment.setSavedCardCallbacks(this);
        fragment.setArguments(bundle);
        getBaseActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void payNowClicked(String cardId) {
        showProgressDialog(R.string.dialog_msg_wait);
        ticketPurchaseRequest.setId(cardId);
        if (ticketPurchaseRequest != null) {
            if (ticketPurchaseRequest.getDigitalPurchase() != null && !TextUtils.isEmpty(ticketPurchaseRequest.getDigitalPurchase().getWeb_product_id())) {
                ticketPurchaseRequest.setDigital_idempotency_key(UUID.randomUUID().toString().replace("-", ""));
                ticketPurchaseRequest.setPackage_idempotency_key(UUID.randomUUID().toString().replace("-", ""));
                new PayNowAsyncTaskDigitalPurchase(ticketPurchaseRequest).execute();
            } else {
                ticketPurchaseRequest.setIdempotency_key(UUID.randomUUID().toString().replace("-", ""));
                new PayNowAsyncTask(ticketPurchaseRequest).execute();
            }
        }
    }

    @Override
    public void onCardRemoved() {
        showAddCreditCardFragment(false, false);
    }

    @Override
    public void onPayNowClicked() {
        showProgressDialog(R.string.dialog_msg_wait);
        ticketPurchaseRequest.setId(savedCard.getId());
        if (ticketPurchaseRequest != null) {
            if (ticketPurchaseRequest.getDigitalPurchase() != null && !TextUtils.isEmpty(ticketPurchaseRequest.getDigitalPurchase().getWeb_product_id())) {
                ticketPurchaseRequest.setDigital_idempotency_key(UUID.randomUUID().toString().replace("-", ""));
                ticketPurchaseRequest.setPackage_idempotency_key(UUID.randomUUID().toString().replace("-", ""));
                new PayNowAsyncTaskDigitalPurchase(ticketPurchaseRequest).execute();
            } else {
                ticketPurchaseRequest.setIdempotency_key(UUID.randomUUID().toString().replace("-", ""));
                new PayNowAsyncTask(ticketPurchaseRequest).execute();
            }
        }
    }

    @Override
    public void onUseAnotherCardClicked() {
        isUseAnotherCard = true;
        showAddCreditCardFragment(false, true);
    }

    /**
     * Builds the add-card form with the same flow flags the saved-card screen receives. It
     * registers this fragment for card-saved and auto-renew events.
     */
    private void showAddCreditCardFragment(boolean isToShowSaveCard, boolean isAddToBackStack) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_FROM_SETTINGS, isFromSettings);
        bundle.putBoolean("is_to_show_save_card", isToShowSaveCard);
        if (isFromProductDetails) {
            bundle.putInt(NAVIGATION_FROM, 1);
        }
        if (productForPurchase != null) {
            boolean isFromShopifyProducts = productForPurchase.getProduct_type().equalsIgnoreCase("ShopifyMerchandise");
            bundle.putBoolean(IS_SHOPIFY_PRODUCT, isFromShopifyProducts);
        }
        bundle.putBoolean(IS_FROM_DIGITAL_PURCHASE, getArguments().getBoolean(IS_FROM_DIGITAL_PURCHASE, false));
        AddCreditCardFragment fragment = new AddCreditCardFragment();
        fragment.setAddCreditCardListener(this);
        fragment.setAutoRenewCheckListener(this);
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getBaseActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_container, fragment);

        if (isAddToBackStack) {
            fragmentTransaction.addToBackStack(AddCreditCardFragment.class.getSimpleName());
        }

        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Looks up the user's stored card off the main thread. Any exception becomes a null result,
     * which is reported as an unidentified server error.
     */
    public class GetCreditCardsAsyncTask extends AsyncTask<Void, Void, Response> {

        @Override
        protected Response doInBackground(Void... params) {
            try {
                return RestContext.getCreditCards();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Response response) {
            super.onPostExecute(response);
            dismissProgressDialog();
            // Error responses are checked before null. Only a successful ListCardResponse decides
            // between the saved card and the add form.
            if (response != null && !response.isSuccess()) {
                showResponseError(response);
            } else if (response == null) {
                getBaseActivity().showMsgServerError(getString(R.string.warning_msg_unidentified_server_error));
            } else {
                ListCardResponse creditsCardsResponse = (ListCardResponse) response;
                if (creditsCardsResponse.getCard() != null) {
                    savedCard = creditsCardsResponse.getCard();
                    cardSavedOnServer(savedCard);
                } else {
                    // When there is no stored card, the add form offers to save the new card,
                    // except when opened from settings.
                    showAddCreditCardFragment(!isFromSettings, false);
                }
            }
        }
    }

    /**
     * Pays for tickets and merchandise. The request reference is kept from construction, so it is
     * the same object the fragment has been filling in.
     */
    public class PayNowAsyncTask extends AsyncTask<Void, Void, Response> {

        private final TicketPurchaseRequest ticketPurchaseRequest;

        public PayNowAsyncTask(TicketPurchaseRequest ticketPurchaseRequest) {
            this.ticketPurchaseRequest = ticketPurchaseRequest;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The countdown is told a payment is in flight. onPostExecute clears the flag before
            // it handles any result.
            CountDownSingleton.getInstance()
                    .setPaymentRunning(true);
        }

        @Override
        protected Response doInBackground(Void... params) {
            try {
                if (productForPurchase != null && productForPurchase.getProduct_type().equalsIgnoreCase("ShopifyMerchandise")) {
                    return RestContext.makePaymentForShopify(ticketPurchaseRequest, productForPurchase.getShoutOutId());
                } else {
                    return RestContext.makePayment(ticketPurchaseRequest, productForPurchase.getShoutOutId());
                }
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Response response) {
            super.onPostExecute(response);
            dismissProgressDialog();
            CountDownSingleton.getInstance()
                    .setPaymentRunning(false);
            // Every failure branch checks first whether the countdown stopped itself, and shows
            // the time-up dialog if so. Otherwise a 404 shows a session-expired dialog that clears
            // back to FeedActivity and finishes this host.
            if (response != null && response.getHttpStatusCode() == 404) {
                if (CountDownSingleton.getInstance().timerSelfStop) {
                    CountDownSingleton.getInstance().showTimeUpDialog();
                } else {
                    getBaseActivity().showDialogWithOneButton(getString(R.string.session_expire), getString(R.string.button_ok), new IDialogListener() {
                        @Override
                        public void onDialogAction(String action, String object) {
                            Intent intent = new Intent(getBaseActivity(), FeedActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            getBaseActivity().finish();
                        }
                    }, false);
                }
            } else if (response != null && !response.isSuccess()) {
                if (CountDownSingleton.getInstance().timerSelfStop) {
                    CountDownSingleton.getInstance().showTimeUpDialog();
                } else {
                    showResponseError(response);
                }
            } else if (response == null) {
                if (CountDownSingleton.getInstance().timerSelfStop) {
                    CountDownSingleton.getInstance().showTimeUpDialog();
                } else {
                    getBaseActivity().showMsgServerError(getString(R.string.warning_msg_unidentified_server_error));
                }
            } else {
                // On success it refreshes the user's score. It also updates the address on the
                // session user when requested, then routes to the cart or the standard
                // confirmation.
                CoinManager.fetchUserScoreFromServer();
                // The shipping fields from the request are copied onto the session user and stored
                // back, so later checkouts start with them.
                if (ticketPurchaseRequest.isParmanent_add()) {
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    mainUser.setCountry(ticketPurchaseRequest.country);
                    mainUser.setState(ticketPurchaseRequest.state);
                    mainUser.setCity(ticketPurchaseRequest.city);
                    mainUser.setZipcode(ticketPurchaseRequest.zip_code);
                    mainUser.setAddress(ticketPurchaseRequest.shipping_address);

                    AppSession.getInstance().setMainUser(mainUser);
                }
                if (isFromCart) {
                    openCartPaymentSuccess();
                } else {
                    openPaymentSuccessScreen();
                }
            }
        }
    }


    /**
     * Pays for a digital purchase. Unlike PayNowAsyncTask it does not change the countdown's
     * payment-running flag.
     */
    public class PayNowAsyncTaskDigitalPurchase extends AsyncTask<Void, Void, Response> {

        private final TicketPurchaseRequest ticketPurchaseRequest;

        public PayNowAsyncTaskDigitalPurchase(TicketPurchaseRequest ticketPurchaseRequest) {
            this.ticketPurchaseRequest = ticketPurchaseRequest;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CountDownSingleton.getInstance()
                    .setPaymentRunning(true);
        }

        @Override
        protected Response doInBackground(Void... params) {
            try {
                return RestContext.makePaymentForDigitalPurchase(ticketPurchaseRequest);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Response response) {
            super.onPostExecute(response);
            dismissProgressDialog();
            if (response != null && !response.isSuccess()) {
                showResponseError(response);
            } else if (response == null) {
                getBaseActivity().showMsgServerError(getString(R.string.warning_msg_unidentified_server_error));
            } else {
                // The content is marked as unlocked on the session user right away, keyed by its
                // web product id.
                AppSession.getInstance()
                        .getMainUser()
                        .addUnlockedContent(ticketPurchaseRequest.getDigitalPurchase()
                                .getWeb_product_id());
                // The thank-you popup comes first, then the order confirmation. With neither, the
                // host is finished with result 5.
                if (showThankYouPopup) {
                    showThankYouPopUp();
                } else if (showOrderConfirmation) {
                    openDigiPurchaseOrderConfirmation();
                } else {
                    getLifecycleActivity().setResult(5);
                    getLifecycleActivity().finish();
                }
            }
        }
    }

    /**
     * Opens with request code 5. A result of 5 from that screen is passed up by onActivityResult.
     */
    private void openDigiPurchaseOrderConfirmation() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(getBaseActivity(), DigiPurchaseOrderConfirmation.class);
        bundle.putParcelable(EXTRA_PURCHASE_TICKET_REQ, ticketPurchaseRequest);
        bundle.putString(FEED_ID, feedId);
        bundle.putString(CONTENT_ITEM_ID, contentId);
        bundle.putString(NEWS_FEED_TITLE, newsFeedTitle);
        intent.putExtras(bundle);
        startActivityForResult(intent, 5);
    }

    /**
     * Inside video shopping, the cart confirmation is a fragment on the back stack. Elsewhere it
     * is an activity started for result. Any exception is printed, and clearRecord is then
     * skipped.
     */
    private void openCartPaymentSuccess() {
        try {
            if (getLifecycleActivity() instanceof VideoShoppingActivity) {
                Bundle bundle = new Bundle();
                Bundle bundleProduct = new Bundle();
                bundleProduct.putParcelable(EXTRA_PURCHASE_PRODUCT, productForPurchase);
                bundle.putBundle(EXTRA_PURCHASE_PRODUCT_BUNDLE, bundleProduct);
                if (productForPurchase != null) {
                    bundle.putInt("no_of_tickets", productForPurchase.getQuantity());
                } else if (concert != null) {
                    bundle.putInt("no_of_tickets", concert.getSelectedTicketCount());
                    bundle.putBoolean("send_as_receipt", concert.isSendReceipt());
                }
                bundle.putString("receipient_email", ticketPurchaseRequest.getEmail());
                bundle.putParcelableArrayList(EXTRA_CART_ITEMS, cartItems);
                CartOrderConfirmationFragment fragment = CartOrderConfirmationFragment.newInstance(bundle);

                getBaseActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fl_container, fragment)
                        .addToBackStack(OrderConfirmationProductFragment.class.getSimpleName ())
                        .commit ();
            } else {
                Intent intent = new Intent(getBaseActivity(), CartOrderConfirmationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("product", productForPurchase);
                bundle.putParcelableArrayList("cart_items", cartItems);
                intent.putExtra("productBundle", bundle);

                if (productForPurchase != null) {
                    intent.putExtra("no_of_tickets", productForPurchase.getQuantity());
                }
                // The recipient email goes to the activity only for gifts. The fragment path above
                // always sends it.
                if (productForPurchase != null && productForPurchase.isAGift()) {
                    intent.putExtra("receipient_email", ticketPurchaseRequest.getEmail());
                }
                startActivityForResult(intent, 5);
            }
            ShopifyDraftCreated.getInstance().clearRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs concert to be non-null, even in product flows, because the price and place are read
     * from it first. Example: price "25" with 2 tickets gives getConcertPrice(50.0) with "$" in
     * front.
     */
    private void openPaymentSuccessScreen() {
        String price = AppUtils.getConcertPrice(Double.parseDouble(concert.getPrice()) * concert.getSelectedTicketCount());
        String totalPrice = "$" + price;

        // The address, venue name and formatted start time go on separate lines. Only the concert
        // confirmation activity uses them.
        String concertPlace = String.format("%s\n%s\n%s", concert.getAddress(), concert.getVenueName(), DateUtils.getFormattedDateForConcert(concert.getStartTime()));
        boolean isBuyNow = false;


        // With the cart feature on, a direct product purchase becomes a single CartItem so the
        // cart confirmation screen can show it as a buy-now order.
        if (isFromProductDetails && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart().isEnabled()) {
            isBuyNow = true;
            cartItems = new ArrayList<>();
            CartItem cartItem = new CartItem();
            cartItem.setQuantity(productForPurchase.getQuantity());

            cartItem.setMerchandise(new Merchandise());
            cartItem.getMerchandise()
                    .setTitle(productForPurchase.getProduct_title());
            ArrayList<VariantTypes> variantTypes = new ArrayList<>();
            // The loop stops one short of the list's size, so the last selection is not copied.
            // For example, 3 entries give 2 variant types.
            for (int k = 0; k < productForPurchase.getArlModel().size() - 1; k++) {
                VariantTypes variantTypesNew = new VariantTypes();
                VariantSelModel variantSelModel = productForPurchase.getArlModel().get(k);

                variantTypesNew.title = variantSelModel.getVariantTitle();
                variantTypesNew.name = variantSelModel.getVariantName();

                variantTypes.add(variantTypesNew);
            }
            cartItem.getMerchandise().setVariant_type_values(variantTypes);
            cartItem.getMerchandise().setMerchandise_description(productForPurchase.getDescription());
            if (!TextUtils.isEmpty(concert.getPrice())) {
                cartItem.getMerchandise().setPrice(Float.valueOf(concert.getPrice()));
            }

            cartItem.setIs_gifted(productForPurchase.isAGift());
            Image image = new Image();
            image.setSmall(productForPurchase.getImage_url());
            cartItem.getMerchandise().setImage(image);
            cartItem.setGift_msg(productForPurchase.getGiftComments());

            cartItems.add(cartItem);
        }

        // Video shopping shows the confirmation as a fragment in fl_container. The cart version
        // replaces the product version when the cart feature is on.
        if (getLifecycleActivity() instanceof VideoShoppingActivity && isFromProductDetails) {
            Bundle bundle = new Bundle();
            Bundle bundleProduct = new Bundle();
            bundleProduct.putParcelable(EXTRA_PURCHASE_PRODUCT, productForPurchase);
            if (cartItems != null) {
                bundleProduct.putParcelableArrayList(EXTRA_CART_ITEMS, cartItems);
            }

            bundleProduct.putBoolean("isBuyNowFlow", isBuyNow);
            bundle.putBundle(EXTRA_PURCHASE_PRODUCT_BUNDLE, bundleProduct);
            if (productForPurchase != null) {
                bundle.putInt("no_of_tickets", productForPurchase.getQuantity());
            } else if (concert != null) {
                bundle.putInt("no_of_tickets", concert.getSelectedTicketCount());
                bundle.putBoolean("send_as_receipt", concert.isSendReceipt());
            }
            bundle.putString("total_price", totalPrice);
            bundle.putString("receipient_email", ticketPurchaseRequest.getEmail());

            BaseFragment fragment = OrderConfirmationProductFragment.newInstance(bundle);

            if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart().isEnabled()) {

                fragment = CartOrderConfirmationFragment.newInstance(bundle);
            }

            getBaseActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_container, fragment)
                    .addToBackStack(OrderConfirmationProductFragment.class.getSimpleName())
                    .commit();
        } else {
            // Outside that case an activity is chosen: the cart or product confirmation for
            // product flows, and the concert confirmation otherwise.
            Intent intent;
            if (isFromProductDetails) {
                intent = new Intent(getBaseActivity(), OrderConfirmationProductsActivity.class);

                if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart() != null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getShopping_cart().isEnabled()) {
                    intent = new Intent(getBaseActivity(), CartOrderConfirmationActivity.class);
                }

                Bundle bundle = new Bundle();
                bundle.putParcelable(EXTRA_PURCHASE_PRODUCT, productForPurchase);
                bundle.putBoolean("isBuyNowFlow", isBuyNow);
                intent.putExtra(EXTRA_PURCHASE_PRODUCT_BUNDLE, bundle);
                if (cartItems != null) {
                    bundle.putParcelableArrayList(EXTRA_CART_ITEMS, cartItems);
                }
            } else {
                intent = new Intent(getBaseActivity(), OrderConfirmationActivity.class);
                intent.putExtra("concert_place", concertPlace);
            }

            if (productForPurchase != null) {
                intent.putExtra("no_of_tickets", productForPurchase.getQuantity());
            } else if (concert != null) {
                intent.putExtra("no_of_tickets", concert.getSelectedTicketCount());
                intent.putExtra("send_as_receipt", concert.isSendReceipt());
            }
            intent.putExtra("total_price", totalPrice);
            intent.putExtra("receipient_email", ticketPurchaseRequest.getEmail());

            startActivityForResult(intent, 5);
        }
        // Runs after either branch, so the record is cleared once routing has started.
        ShopifyDraftCreated.getInstance().clearRecord();
    }

    @Override
    public void onResume() {
        super.onResume();
        CountDownSingleton.getInstance()
                .setView(tvTime, llTimer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 5) {
            comeToFeedMerchandiseActivity();
        }
    }

    /**
     * Passes result 5 up with an empty intent and finishes the host, so the result goes one more
     * level up the chain.
     */
    private void comeToFeedMerchandiseActivity() {
        Intent intent = new Intent();
        getBaseActivity().setResult(5, intent);
        getBaseActivity().finish();
    }

    /**
     * Empty title or message strings keep the dialog's own defaults. Continue finishes the host
     * with result 5, the same as the no-confirmation path.
     */
    private void showThankYouPopUp() {
        EventRegistrationDialog eventRegistrationDialog = new EventRegistrationDialog(getContext());
        if (!thankYouPopupTitle.isEmpty())
            eventRegistrationDialog.setDialogTitle(thankYouPopupTitle);
        if (!thankYouPopupMessage.isEmpty())
            eventRegistrationDialog.setDialogMessage(thankYouPopupMessage);
        eventRegistrationDialog.setOnContinueClickListener(v -> {
            getLifecycleActivity().setResult(5);
            getLifecycleActivity().finish();
        });
        eventRegistrationDialog.show();
    }
}
