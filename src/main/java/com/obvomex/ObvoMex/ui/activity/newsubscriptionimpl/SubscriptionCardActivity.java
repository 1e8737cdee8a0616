/*
 * Reads a package plan and purchase settings from the launching intent, fetches the user's stored
 * card from the server, and either shows that card with a pay button or swaps in an
 * AddSubscriptionCardFragment to enter one. The pay button and the fragment's purchase listener
 * both lead to makeSubscriptionPayment, which builds the payment request from the fields that
 * getIntentData stored. On success, purchase type 1 opens a congratulations screen and every other
 * type shows a success dialog; both paths broadcast "action_close_activity" and finish. onCreate
 * must read the intent before initViews, because initViews uses purchaseType and subscriptionType
 * to decide whether to show auto-renew.
 */
package com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.FragmentTransaction;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.AddCardResponse;
import com.obvomex.ObvoMex.api.model.response.ListCardResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.SubscriptionPaymentResponse;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.SubscriptionPurchaseListener;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.VipSuccessDialog;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Handles clicks for the header and both buttons, and is the SubscriptionPurchaseListener handed
 * to each card fragment it creates.
 */
public class SubscriptionCardActivity extends BaseActivity implements View.OnClickListener, SubscriptionPurchaseListener {

    private PackagePlan packagePlan;
    /**
     * Read from "purchase_type". Type 0 takes the path that carries sender and receiver emails and
     * hides auto-renew. Type 1 ends on the congratulations screen.
     */
    private int purchaseType;
    private int subscriptionType;
    private boolean isTrial;

    private String senderEmail;
    /**
     * Set only when purchaseType is 0, and sent only in that case.
     */
    private String recieverEmail;
    /**
     * Stays null unless the intent has "coupon_code"; it is added to the request only when
     * non-empty.
     */
    private String couponCode;
    /**
     * Becomes true only after "use another card" is tapped, and is passed to the fragment as
     * "is_to_show_save_card". So the fragment that opens on its own when no card is stored gets
     * false.
     */
    private boolean isUseAnotherCard = false;

    private RelativeLayout rlSavedCardLayout;
    /**
     * Filled by the server callback; it stays null until that returns, or if the account has no
     * card.
     */
    private AddCardResponse savedCard;

    private CheckBox checkBoxAutoRenew;

    /**
     * Fixed prefix placed before the formatted month and year.
     */
    private static final String EXPIRY = "Expires";


    /**
     * The order matters: the header first, then intent fields, then views that depend on them, and
     * last the network fetch that fills those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_card);
        setActionBar();
        getIntentData();
        initViews();
        getSavedCardsFromServer();
    }

    /**
     * Read by addNewCardFragment to decide whether the fragment offers auto-renew.
     */
    public int getPurchaseType() {
        return purchaseType;
    }

    /**
     * Inflates a custom header whose back arrow goes through onClick. Once setCustomView attaches
     * the header, its parent is cast to Toolbar. That parent's padding and content insets are
     * zeroed so the header spans the full width, and the built-in title is cleared so only the
     * custom title shows.
     */
    private void setActionBar() {
        View header = LayoutInflater.from(this).inflate(R.layout.custom_action_bar_concert, null);

        ImageView imageView = header.findViewById(R.id.home_button_ic);
        TextView tvTitle = header.findViewById(R.id.custom_header_title);
        tvTitle.setText(getString(R.string.settings_title_payment));
        tvTitle.setTextColor(AppUtils.getTitleTextColor(this));
        FontManager.setFont(this, "Roboto-Medium.ttf", tvTitle);
        imageView.setImageResource(R.drawable.ic_action_back);

        imageView.setOnClickListener(this);

        ActionBarUtils.setCustomView(this, header);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);

        Toolbar parent = (Toolbar) header.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        ActionBarUtils.setTitle(this, "");

        AppUtils.changeHeaderImageViewTintColor(this, imageView);
        AppUtils.setTextColorOnToggle(this, tvTitle);
        AppUtils.changeHeaderBackgroundFromApi(this, header);

        AppUtils.changeStatusBarStuff(this);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // If either required extra is missing, the activity calls finish().
        if (intent.hasExtra("package_plans")) {
            packagePlan = intent.getParcelableExtra("package_plans");
        } else {
            finish();
        }

        if (intent.hasExtra("purchase_type")) {
            purchaseType = intent.getIntExtra("purchase_type", 0);
        } else {
            finish();
        }

        // These two extras are optional and default to 0 and false.
        subscriptionType = intent.getIntExtra("subscription_type", 0);
        isTrial = intent.getBooleanExtra("is_trial", false);

        if (purchaseType == 0) {
            senderEmail = intent.getStringExtra("your_email");
            recieverEmail = intent.getStringExtra("reciever_email");
        }

        if (intent.hasExtra("coupon_code"))
            couponCode = intent.getStringExtra("coupon_code");
    }

    private void initViews() {
        TextView payNow = findViewById(com.obvomex.GoodIsTheNewCool.R.id.tv_pay_now);
        // Both the background filter and the background color below use the primary brand color
        // from AppUtils.
        payNow.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(this), PorterDuff.Mode.SRC_ATOP);

        TextView useAnotherCard = findViewById(com.obvomex.GoodIsTheNewCool.R.id.tv_use_another_card);
        checkBoxAutoRenew = findViewById(R.id.checkbox_auto_renew);
        rlSavedCardLayout = findViewById(com.obvomex.GoodIsTheNewCool.R.id.rl_saved_card_view);

        // The checkbox tint list is built from the primary color and the system darker gray.
        CompoundButtonCompat.setButtonTintList(checkBoxAutoRenew, AppUtils.getColorStateListCms(AppUtils.getObvomexPrimaryColorCms(this), getResources().getColor(android.R.color.darker_gray)));
        payNow.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        useAnotherCard.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));

        payNow.setOnClickListener(this);
        useAnotherCard.setOnClickListener(this);

        // With auto-renew hidden, the pay button still sends whatever checked state the hidden box
        // has.
        if (purchaseType == 0 || subscriptionType == 3) {
            checkBoxAutoRenew.setVisibility(View.GONE);
        }

        // Upper-cases only the first character of the layout text, so "your cards" becomes "Your
        // cards".
        String yourCards = ((TextView) findViewById(R.id.txt_saved_cards)).getText().toString();
        String finalValue = yourCards.substring(0, 1).toUpperCase() + yourCards.substring(1);
        ((TextView) findViewById(R.id.txt_saved_cards)).setText(finalValue);
    }

    /**
     * A null response shows a generic server error. A failed response goes to showResponseError. A
     * successful one is cast to ListCardResponse, and its single card decides between the
     * saved-card view and the add-card fragment.
     */
    private void getSavedCardsFromServer() {
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.getCreditCardsAsync(new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                dismissProgressDialog();
                if (response == null) {
                    showMsgServerError(getString(R.string.warning_msg_unidentified_server_error));
                } else if (!response.isSuccess()) {
                    showResponseError(response);
                } else {
                    ListCardResponse cardResponse = (ListCardResponse) response;
                    savedCard = cardResponse.getCard();
                    if (savedCard != null) {
                        rlSavedCardLayout.setVisibility(View.VISIBLE);
                        // Trial purchases also show a note under the saved card.
                        if (isTrial) {
                            findViewById(R.id.tv_card_added_trial).setVisibility(View.VISIBLE);
                        }
                        setSavedCardData();
                    } else {
                        rlSavedCardLayout.setVisibility(View.GONE);
                        // open add card fragment
                        addNewCardFragment(false);
                    }
                }
            }
        });
    }

    private void setSavedCardData() {
        findViewById(com.obvomex.GoodIsTheNewCool.R.id.rl_saved_card_view).setVisibility(View.VISIBLE);

        ((TextView) findViewById(com.obvomex.GoodIsTheNewCool.R.id.name_on_card)).setText(savedCard.getNameOnCard());
        // Only the last four digits are shown; "4242" becomes "xxxx xxxx xxxx 4242".
        String cardNo = "xxxx xxxx xxxx " + savedCard.getCardLast4();
        ((TextView) findViewById(com.obvomex.GoodIsTheNewCool.R.id.card_no)).setText(cardNo);
        setCardExpiryDate();
        setCardImage();
    }


    private void setCardExpiryDate() {

        // The line is filled only when both parts are positive. Month 7 and year 9 give "Expires
        // 07/9": the month is zero-padded to two digits, the year is not.
        if (savedCard.getExpMonth() > 0 && savedCard.getExpYear() > 0) {

            String expDate = EXPIRY + " " + String.format(Locale.getDefault(), "%02d", savedCard.getExpMonth()) + "/" + savedCard.getExpYear();
            ((TextView) findViewById(com.obvomex.GoodIsTheNewCool.R.id.card_expiry_dates)).setText(expDate);
        }

    }


    /**
     * Matches the card type string without regard to case; "amex" and "American Express" both map
     * to the same logo. Any unmatched type leaves the image as it is in the layout.
     */
    private void setCardImage() {
        ImageView cardImage = findViewById(com.obvomex.GoodIsTheNewCool.R.id.img_card);
        if (savedCard.getCardType().equalsIgnoreCase("visa")) {
            cardImage.setImageDrawable(getResources().getDrawable(R.drawable.visa_logo));
        } else if (savedCard.getCardType().equalsIgnoreCase("amex") || savedCard.getCardType().equalsIgnoreCase("American Express")) {
            cardImage.setImageDrawable(getResources().getDrawable(R.drawable.amex_logo));
        } else if (savedCard.getCardType().equalsIgnoreCase("dinersclub")) {
            cardImage.setImageDrawable(getResources().getDrawable(R.drawable.dinersclub_logo));
        } else if (savedCard.getCardType().equalsIgnoreCase("discover")) {
            cardImage.setImageDrawable(getResources().getDrawable(R.drawable.discover_logo));
        } else if (savedCard.getCardType().equalsIgnoreCase("jcb")) {
            cardImage.setImageDrawable(getResources().getDrawable(R.drawable.jcb_logo));
        } else if (savedCard.getCardType().equalsIgnoreCase("mastercard")) {
            cardImage.setImageDrawable(getResources().getDrawable(R.drawable.mastercard_logo));
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.home_button_ic) {
            onBackPressed();
        } else if (id == com.obvomex.GoodIsTheNewCool.R.id.tv_pay_now) {
            // Pays with the stored card's id and the current auto-renew state.
            makeSubscriptionPayment(savedCard.getId(), checkBoxAutoRenew.isChecked());
        } else if (id == com.obvomex.GoodIsTheNewCool.R.id.tv_use_another_card) {
            // The flag is set before the fragment is built so its arguments include the save-card
            // option. Passing true adds a back-stack entry, so back returns to the saved card.
            isUseAnotherCard = true;
            addNewCardFragment(true);
        }
    }

    /**
     * Builds the request from the plan id, subscription type, card id, auto-renew and trial flags.
     * The coupon is added only when present, and the emails only for purchase type 0.
     */
    @Override
    public void makeSubscriptionPayment(String cardId, boolean isAutoRenew) {

        RequestBuilder.PaymentRequestBuilder builder = RequestBuilder.getPaymentRequestBuilder();
        builder.setPackageId(packagePlan.get_id());
        builder.setSubscriptionType(subscriptionType);
        builder.setSavedCardId(cardId);
        builder.setAutoRenew(isAutoRenew);
        builder.setTrial(isTrial);
        if (!(TextUtils.isEmpty(couponCode))) {
            builder.setDiscountCode(couponCode);
        }
        if (purchaseType == 0) {     //give
            builder.setRecieverEmail(recieverEmail);
            builder.setSenderEmail(senderEmail);
        }

        showProgressDialog(R.string.dialog_progress_title);
        RestContext.makeSubscriptionPayment(builder.build(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                dismissProgressDialog();
                if (response.isSuccess()) {
                    // A successful payment response is cast to SubscriptionPaymentResponse to get
                    // the new subscription id.
                    SubscriptionPaymentResponse paymentResponse = (SubscriptionPaymentResponse) response;
                    onPaymentSuccessfull(paymentResponse.getSubscriptionId());
                } else {
                    // The error body is expected as JSON with an "errors" member holding an
                    // "error" string, which is shown. Any other shape shows a generic message, and
                    // parse failures are also logged.
                    String error = getString(R.string.vr_something_went_wrong);
                    try {
                        // The error text is itself a JSON string, and its "errors" member is read
                        // as a string and parsed again, so the nested object must also arrive as
                        // JSON text.
                        JSONObject errorMsgJsonObject = new JSONObject(response.getRestError().getErrorMsg());
                        if (errorMsgJsonObject.has("errors")) {
                            JSONObject errors = new JSONObject(errorMsgJsonObject.getString("errors"));
                            if (errors.has("error")) {
                                String errorMsg = errors.getString("error");
                                error = errorMsg;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showWarningDialog(error);

                }
            }
        });

    }

    /**
     * Type 1 forwards the same plan, type and trial extras plus the new subscription id, then
     * closes. Every other type shows a gift-sent dialog, and the screens close only when its done
     * button is pressed.
     */
    private void onPaymentSuccessfull(long subscriptionId) {
        if (purchaseType == 1) {
            Intent intent = new Intent(this, CongratulationsActivity.class);
            intent.putExtra("package_plans", packagePlan);
            intent.putExtra("purchase_type", purchaseType);
            intent.putExtra("subscription_type", subscriptionType);
            intent.putExtra("is_trial", isTrial);
            intent.putExtra("subscriptionId", subscriptionId);
            startActivity(intent);
            destroyActivities();
        } else {
            final VipSuccessDialog vipSuccessDialog = new VipSuccessDialog(this);
            vipSuccessDialog.setTitle(R.string.gift_sent_successfully);
            vipSuccessDialog.setDescription(R.string.gift_sent_description);
            vipSuccessDialog.setOnDoneButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vipSuccessDialog.dismiss();
                    destroyActivities();
                }
            });
            vipSuccessDialog.show();
        }
    }

    /**
     * isToSaveCard controls only the back-stack entry; the "is_to_show_save_card" argument comes
     * from the isUseAnotherCard field instead. Auto-renew is offered unless the purchase type is
     * 0. The fragment replaces whatever is in fl_root_layout.
     */
    private void addNewCardFragment(boolean isToSaveCard) {
        AddSubscriptionCardFragment addCardFragment = new AddSubscriptionCardFragment();
        addCardFragment.setSubscriptionPurchaseListener(this);
        Bundle args = new Bundle();
        args.putBoolean("is_to_show_save_card", isUseAnotherCard);
        args.putBoolean("show_pay_now_button", true);
        args.putBoolean("show_auto_renew_option", getPurchaseType()!=0);
        addCardFragment.setArguments(args);
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction().replace(R.id.fl_root_layout, addCardFragment);
        if (isToSaveCard) {
            fm.addToBackStack(AddSubscriptionCardFragment.class.getSimpleName());
        }
        fm.commit();
    }

    /**
     * Sends a broadcast with the close action and no explicit target, so any receiver registered
     * for that action gets it; this activity then finishes itself.
     */
    private void destroyActivities() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("action_close_activity");
        sendBroadcast(broadcastIntent);
        finish();
    }

}
