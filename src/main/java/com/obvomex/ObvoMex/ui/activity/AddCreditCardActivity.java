/*
 * Runs one of two checkouts, chosen by the launch Intent. With the CreditCardFragment navigation
 * extra, it only hosts that fragment with the Intent's extras. Otherwise it shows a digital
 * purchase's title and price and embeds AddSubscriptionCardFragment as the card form. When that
 * form calls makeSubscriptionPayment, it asks the server to charge the card and unlock the
 * content. On success it records the unlock on the signed-in user, broadcasts the purchased
 * product id, sets RESULT_OK, shows a thank-you dialog if one was given, and finishes.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.api.model.response.DigitalPurchase;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.SubscriptionPurchaseListener;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.AddSubscriptionCardFragment;
import com.obvomex.ObvoMex.ui.fragment.CreditCardFragment;
import com.obvomex.ObvoMex.ui.fragment.utils.ContentNotAccessDialougeFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * Card checkout of a digital purchase (a locked card or event bought on the web price): shows what
 * is bought and its price, takes a card in AddSubscriptionCardFragment and has the server charge it
 * and unlock the content. The result goes back with RESULT_OK, and the thank-you texts (when the
 * caller gave them) are shown.
 */
public class AddCreditCardActivity extends BaseActivity implements SubscriptionPurchaseListener {

    /**
     * Read from the purchase_ticket_req extra. onCreate finishes before any payment when it or its
     * DigitalPurchase is null, so makeSubscriptionPayment can dereference it.
     */
    private TicketPurchaseRequest purchaseRequest;
    /**
     * These are the ids of what the purchase unlocks. contentId is used when it is not empty, and
     * feedId otherwise.
     */
    private String contentId;
    private String feedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The merch path returns before the setContentView below, so none of the digital purchase
        // fields are set on that path.
        if (getIntent().hasExtra(CreditCardFragment.NAVIGATION_FROM)) {
            showProductCheckout(savedInstanceState);
            return;
        }
        setContentView(R.layout.activity_digital_card_checkout);
        ActionBarUtils.setTitle(this, R.string.settings_title_payment);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        purchaseRequest = getIntent().getParcelableExtra("purchase_ticket_req");
        contentId = getIntent().getStringExtra("content_id");
        feedId = getIntent().getStringExtra("feed_id");
        if (purchaseRequest == null || purchaseRequest.getDigitalPurchase() == null) {
            finish();
            return;
        }
        DigitalPurchase digitalPurchase = purchaseRequest.getDigitalPurchase();
        // The caller's title wins, and a missing or empty one falls back to the purchase's own
        // name.
        String title = getIntent().getStringExtra("news_feed_title");
        ((TextView) findViewById(R.id.tv_purchase_title)).setText(!TextUtils.isEmpty(title) ? title : digitalPurchase.getPurchase_name());
        ((TextView) findViewById(R.id.tv_purchase_price)).setText(AppUtils.formatPrice((float) digitalPurchase.getCost()));
        // Only a first creation adds the form. After recreation the FragmentManager restores the
        // fragment, so only the listener is hooked up again.
        if (savedInstanceState == null) {
            AddSubscriptionCardFragment cardForm = new AddSubscriptionCardFragment();
            Bundle args = new Bundle();
            args.putBoolean(AddSubscriptionCardFragment.IS_TO_SHOW_SAVE_CARD_OPTION, false);
            args.putBoolean(AddSubscriptionCardFragment.SHOW_PAY_NOW_BUTTON, true);
            args.putBoolean(AddSubscriptionCardFragment.SHOW_AUTO_RENEW_OPTION, false);
            cardForm.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_root_layout, cardForm).commit();
        } else {
            AddSubscriptionCardFragment cardForm = (AddSubscriptionCardFragment) getSupportFragmentManager().findFragmentById(R.id.fl_root_layout);
            if (cardForm != null) cardForm.setSubscriptionPurchaseListener(this);
        }
    }

    /**
     * Sets this activity as the purchase listener on any AddSubscriptionCardFragment as it
     * attaches.
     */
    @Override
    public void onAttachFragment(androidx.fragment.app.Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof AddSubscriptionCardFragment) {
            ((AddSubscriptionCardFragment) fragment).setSubscriptionPurchaseListener(this);
        }
    }

    /**
     * The card form saved the card: the server charges it for the digital purchase.
     */
    @Override
    public void makeSubscriptionPayment(String cardId, boolean isAutoRenew) {
        showProgressDialog(R.string.dialog_progress_title);
        // For example, with contentId null and feedId set, the feed id is sent and later marked
        // unlocked.
        String unlockId = !TextUtils.isEmpty(contentId) ? contentId : feedId;
        RestContext.payDigitalPurchaseAsync(cardId, unlockId, purchaseRequest.getDigitalPurchase(), response -> {
            // The progress dialog is dismissed before the outcome is checked, so it closes on
            // failure as well as on success.
            dismissProgressDialog();
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            // Marks the content unlocked locally only when a main user is loaded. The broadcast
            // below goes out either way.
            if (AppSession.getInstance().getMainUser() != null) AppSession.getInstance().getMainUser().addUnlockedContent(unlockId);
            Intent purchased = new Intent("user_product_purchase_success");
            purchased.putExtra("purchase_product_id", purchaseRequest.getDigitalPurchase().getWeb_product_id());
            getApplicationContext().sendBroadcast(purchased);
            // The result is set before the optional dialog and finish, so the caller gets
            // RESULT_OK whether or not a popup title was given.
            setResult(RESULT_OK);
            String popupTitle = getIntent().getStringExtra("popup_title");
            // The dialog appears only when the caller passed popup_title. popup_message may still
            // be null.
            if (!TextUtils.isEmpty(popupTitle)) {
                Bundle extras = new Bundle();
                extras.putString("title", popupTitle);
                extras.putString("msg", getIntent().getStringExtra("popup_message"));
                new DialogActivity.Builder(this)
                        .fragmentClass(ContentNotAccessDialougeFragment.class)
                        .dimBackground(true)
                        .withExtras(extras)
                        .show();
            }
            finish();
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    // merch: the card step of a product, shout-out or cart checkout (opened with "navigation")
    /**
     * CreditCardFragment with the checkout's extras: the saved card or a new one, then the order;
     * its confirmation ends the checkout with result 5.
     */
    private void showProductCheckout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_product_variant);
        ActionBarUtils.setTitle(this, R.string.settings_title_payment);
        if (savedInstanceState == null) {
            // The extras are not null here, because hasExtra found the navigation key. They are
            // copied into a new Bundle for the fragment, and on recreation the restored fragment
            // is kept instead.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, CreditCardFragment.newInstance(new Bundle(getIntent().getExtras())))
                    .commit();
        }
    }
}
