/*
 * Shows a list of coin packs and runs the in-app purchase flow for them. One static table, keyed
 * by store SKU, holds one item per pack and is built once when the class loads. The billing helper
 * calls back with store details, which fill in each item's price; the items are then sorted by
 * coin amount and handed to the adapter. A buy tap starts a purchase, and a completed purchase is
 * logged to analytics and consumed. After consumption the server balance is incremented and then
 * read again, which refreshes the coin counter in the menu; server calls run on worker threads and
 * post back to the UI thread.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.PurchaseCoinAdapter;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;

public class PurchaseCoinsFragment extends BaseFragment
        implements BillingStateListener, OnSubItemClickListener<PurchaseCoinsFragment.PurchaseCoinItem> {

    /**
     * One row of the list: the display name, coin count, store SKU, a price string that stays
     * empty until store details arrive, and a text amount that is passed to analytics on purchase.
     * The text amount has no setter, so only the six-argument constructor fills it.
     */
    public static class PurchaseCoinItem {
        private int imageResourceId;
        private String name;
        private int coinAmount;
        private String price;
        private String sku;
        private String amountInUsd;

        public int getImageResourceId() {
            return imageResourceId;
        }

        public void setImageResourceId(int imageResourceId) {
            this.imageResourceId = imageResourceId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCoinAmount() {
            return coinAmount;
        }

        public void setCoinAmount(int coinAmount) {
            this.coinAmount = coinAmount;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getSku() {
            return sku;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public String getAmountInUsd() {
            return amountInUsd;
        }

        public PurchaseCoinItem(int imageResourceId, String name, int coinAmount, String price, String sku) {
            this.imageResourceId = imageResourceId;
            this.name = name;
            this.coinAmount = coinAmount;
            this.price = price;
            this.sku = sku;
        }

        public PurchaseCoinItem(int imageResourceId, String name, int coinAmount, String price, String sku, String amountInUsd) {
            this.imageResourceId = imageResourceId;
            this.name = name;
            this.coinAmount = coinAmount;
            this.price = price;
            this.sku = sku;
            this.amountInUsd = amountInUsd;
        }
    }

    private PurchaseCoinAdapter mAdapter;

    private ListView purchaseList;

    /**
     * Static, so every instance of the fragment shares it, and prices written by one instance are
     * still there for the next. Hashtable keeps no order, so the code that reads it sorts the
     * items itself.
     */
    private static Dictionary<String, PurchaseCoinItem> skuPurchaseItems;
    private MenuItem coinsMenuItem;
    /**
     * Identifies this fragment to the billing helper. It is set from hashCode in onCreate and
     * passed with every billing request, with addListener, and with removeListener in onDestroy.
     */
    private int billingManagerRequestToken;

    //*region -- INITIALIZERS
    static {
        // Runs once, when the class is first loaded, so the application context must already be
        // available then. The coin name captured here stays in every item name for the life of the
        // process.
        skuPurchaseItems = new Hashtable<String, PurchaseCoinItem>();
        Context context = AppDelegate.getInstance().getContext();
        List<Pair<String, String>> skuList = new ArrayList<>();
        List<String> textAmount = new ArrayList<>();

        // Each pair is a store SKU read from resources and its coin count as text; the count is
        // parsed with Integer.parseInt below, so it must be a plain integer.
        skuList.add(new Pair<>(context.getString(R.string.IAP_COINS_500), "500"));
        skuList.add(new Pair<>(context.getString(R.string.IAP_COINS_1250), "1250"));
        skuList.add(new Pair<>(context.getString(R.string.IAP_COINS_2500), "2500"));
        skuList.add(new Pair<>(context.getString(R.string.IAP_COINS_5000), "5000"));
        skuList.add(new Pair<>(context.getString(R.string.IAP_COINS_10000), "10000"));

        // These text amounts are matched to skuList by position, so both lists must keep the same
        // order and length.
        textAmount.add(context.getString(R.string.IAP_COINS_500_AMOUNT));
        textAmount.add(context.getString(R.string.IAP_COINS_1250_AMOUNT));
        textAmount.add(context.getString(R.string.IAP_COINS_2500_AMOUNT));
        textAmount.add(context.getString(R.string.IAP_COINS_5000_AMOUNT));
        textAmount.add(context.getString(R.string.IAP_COINS_10000_AMOUNT));


        // Uses the lower-cased default coin word unless the session client sets a non-blank custom
        // coin name.
        String coinText = context.getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinText = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        int count = 0;
        for (Pair<String, String> pair : skuList) {
            int amount = Integer.parseInt(pair.second);
            // For example, the pair (SKU of the 500 pack, "500") with coinText "coins" yields the
            // name "500 coins", coinAmount 500, an empty price, and the first text amount. If two
            // resource strings hold the same SKU, put keeps only the later item.
            skuPurchaseItems.put(pair.first, new PurchaseCoinItem(0, pair.second + " " + coinText, amount, "", pair.first, textAmount.get(count++)));
        }

    }
    //*endregion -- INITIALIZERS

    List<CustomSku> mSKUS;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The adapter is created before the view exists, so onCreateView can attach it; buy-button
        // clicks in rows come back to onClick here.
        mAdapter = new PurchaseCoinAdapter(getLifecycleActivity());
        mAdapter.setOnSubItemClickListener(this);
        // Registers for billing callbacks under the token; this must happen before any billing
        // request, since every request passes the same token.
        billingManagerRequestToken = this.hashCode();
        ((BaseActivity)getBaseActivity()).getBilling().addListener(billingManagerRequestToken, this);
    }

    /**
     * Copies the table's items into a list and sorts it by ascending coin amount; for example, 500
     * against 1250 gives -1, so the 500 pack comes first. The adapter is changed on the UI thread
     * because this runs from a billing callback.
     */
    private void populateCoinItems() {

        Enumeration e = skuPurchaseItems.elements();
        final List<PurchaseCoinItem> items = new ArrayList<>();
        while (e.hasMoreElements()) {
            PurchaseCoinItem item = (PurchaseCoinItem) e.nextElement();
            items.add(item);
        }

        java.util.Collections.sort(items, new Comparator<PurchaseCoinItem>(){
            public int compare(PurchaseCoinItem obj1, PurchaseCoinItem obj2) {
                return obj1.getCoinAmount() < obj2.getCoinAmount() ? -1 : (obj1.getCoinAmount() == obj2.getCoinAmount() ? 0 : 1);
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.addAll(items);
            }
        });
    }

    /**
     * Attaches the adapter created in onCreate to the list view, which the layout must provide
     * under android.R.id.list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_list_view_static, container, false);
        purchaseList = (ListView) view.findViewById(android.R.id.list);
        purchaseList.setAdapter(mAdapter);

        return view;
    }

    /**
     * Keeps the coin counter menu item so onUserBalanceComplete can fill it in later. That method
     * checks for null because the balance may arrive before this menu is created.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.purchase_coins_menu, menu);
        coinsMenuItem = menu.findItem(R.id.action_user_coins);
        TextView viewTextView = (TextView) coinsMenuItem.getActionView().findViewById(R.id.tvCoinCount);
        AppUtils.setTextColorOnToggle(getContext(), viewTextView);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Re-reads the balance every time the fragment starts, so the counter is current after a
     * return to this screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        requestUserBalance();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onUpdateUI() {
        super.onUpdateUI();
    }

    /**
     * Removes the billing listener under the same token that onCreate used to add it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((BaseActivity)getBaseActivity()).getBilling().removeListener(billingManagerRequestToken);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only the buy button is handled; other views in the row do nothing.
     */
    @Override
    public void onClick(View view, PurchaseCoinItem item,  int position) {
        if (view.getId() == R.id.btnBuy) {

            // The test SKU credits coins directly without going through billing
            if (item.getSku().equals("test_sku_500")) {
                requestIncrementCoins(item.getCoinAmount());
            } else {
                try {

                    // The SkuDetails object is built from the item's SKU string. If it throws
                    // JSONException, the stack trace is printed and no purchase request is sent.
                    SkuDetails skuDetails = new SkuDetails(item.getSku());
                    ((BaseActivity) getBaseActivity()).getBilling().requestPurchase(billingManagerRequestToken,
                            skuDetails,
                            BillingClient.SkuType.INAPP);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a wait dialog and fetches the balance on a new thread. The result is posted to the UI
     * thread only while the fragment is still attached to an activity; otherwise it is dropped.
     */
    private void requestUserBalance() {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

        Thread getUserBalanceTask = new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = CoinManager.getUserBalance();

                if (getLifecycleActivity() != null) {
                    getLifecycleActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onUserBalanceComplete(response);
                        }
                    });
                }
            }
        });
        getUserBalanceTask.start();
    }

    /**
     * Credits the given amount on the server from a worker thread; the other arguments are fixed
     * values. It follows the same posting rule as requestUserBalance.
     */
    private void requestIncrementCoins(final int amount) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

        Thread incrementBalanceTask = new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = CoinManager.incrementUserBalance(amount, 0, false, -1, true);
                if (getLifecycleActivity() != null) {
                    getLifecycleActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onIncrementCoinsComplete(response);

                        }
                    });
                }


            }
        });
        incrementBalanceTask.start();

    }

    /**
     * A negative balance from the response is shown as 0. The icon and count are written only when
     * the menu item and its action view exist.
     */
    private void onUserBalanceComplete(Response response) {
        dismissProgressDialog();



        double balance = CoinManager.getUserBalanceFromResponse(response);
        if (balance < 0) {
            balance = 0;
        }

        if (coinsMenuItem != null) {
            if (coinsMenuItem.getActionView() != null) {
                ImageView viewImage = (ImageView) coinsMenuItem.getActionView().findViewById(R.id.imgCoin);
                if (AppSession.getInstance().getObvoMexClient() != null ) {
                    ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), viewImage);
                }
                TextView viewTextView = (TextView) coinsMenuItem.getActionView().findViewById(R.id.tvCoinCount);
                viewTextView.setText(StringUtils.formatRelativeNumber(balance));
                AppUtils.setTextColorOnToggle(getContext(), viewTextView);
            }
        }

    }

    /**
     * On success it reads the balance again, so the counter shows the new total; on failure it
     * shows the response's error.
     */
    private void onIncrementCoinsComplete(Response response) {
        dismissProgressDialog();

        if (response.isSuccess()) {
            requestUserBalance();

        } else {
            getBaseActivity().showResponseError(response);

        }
    }

    /**
     * Builds the title with the client's custom coin name, or with the lower-cased default word.
     */
    @Override
    protected CharSequence getTitle() {

        String coinText = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinText = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        return getString(R.string.title_purchase_coins, coinText);
    }

    /**
     * Called once billing is ready. It asks for store details on every SKU in the table; the last
     * argument comes from the session client's subscription controls.
     */
    @Override
    public void onReady() {
        ArrayList<String> skuList = new ArrayList<>();
        Enumeration<PurchaseCoinItem> e = skuPurchaseItems.elements();

        while (e.hasMoreElements()) {
            PurchaseCoinItem item = e.nextElement();
            skuList.add(item.getSku());
        }

        ((BaseActivity)getBaseActivity()).getBilling().querySkuDetails(billingManagerRequestToken,
                skuList,
               BillingClient.SkuType.INAPP,
                AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
    }

    /**
     * The wait dialog shown here is closed by onPurchaseConsumed or onPurchaseConsumeError. Only
     * the purchase's first SKU is looked up, and analytics are sent only when that SKU is in the
     * table. consumePurchase is called in every case, including a null purchase or an unknown SKU.
     */
    @Override
    public void onPurchase(Purchase purchase) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        if(purchase != null && !StringUtils.isBlank(purchase.getSkus().get(0))) {
            PurchaseCoinItem coinItem = skuPurchaseItems.get(purchase.getSkus().get(0));
            if(coinItem != null) {
                String coinText = getString(R.string.label_coins).toLowerCase();
                if(AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                    coinText = AppSession.getInstance().getObvoMexClient().getCoins_name();
                }
                // Finds the matching store details saved by onSkuDetails; the charged event below
                // is recorded only when a match is found.
                CustomSku customSku = getselectedSku(purchase.getSkus().get(0));

                // google analytics
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(
                        GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY,
                        coinText,
                        coinItem.getCoinAmount() + "");

                TammAnalyticsManager.callNewTammAnalytics(
                        "coin",
                        coinItem.getCoinAmount()+"",
                        false,
                        null,
                        false,
                        coinItem.getAmountInUsd(),
                        "IAPCoin",
                        null,
                        null,
                        null);

                if(customSku != null) {
                    AppDelegate.getInstance().getAnalyticsProvider()
                            .recordChargedEvent(AppUtils.getChargedDetail(customSku.getPriceAmount(),
                                    customSku.getPrice_currency_code(),
                                    "Android Play Store",
                                    purchase.getOrderId()),
                                    AppUtils.getItemDetail("Coin", null, coinItem.getCoinAmount(), null));
                }

            }
        }
        ((BaseActivity)getBaseActivity()).getBilling().consumePurchase(billingManagerRequestToken, purchase);
    }

    /**
     * Owned purchases are not used on this screen.
     */
    @Override
    public void onGetPurchases(HashMap<String, CustomSku> mapAvailablePurchases) {
    }

    @Override
    public void onPurchaseError(int errorCode) {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_purchase_product_error));
    }

    /**
     * Copies the store's price string onto each table item with the same SKU and ignores store
     * SKUs that are not in the table. It then fills the list.
     */
    @Override
    public void onSkuDetails(List<? extends SkuDetails> skuDetails) {
        mSKUS = AppUtils.getCustomSkuFromSkuDetails((List<SkuDetails>) skuDetails);
        for(CustomSku sku : mSKUS) {
            if(skuPurchaseItems.get(sku.getSku()) != null) {
                skuPurchaseItems.get(sku.getSku()).setPrice(sku.getPrice());
            }
        }

        populateCoinItems();
    }

    /**
     * After the purchase is consumed, it credits the coin count of the purchased pack on the
     * server. That in turn re-reads the balance when the credit succeeds.
     */
    @Override
    public void onPurchaseConsumed(Purchase purchase) {
        getBaseActivity().dismissProgressDialog();
        if(purchase != null) {
            requestIncrementCoins(skuPurchaseItems.get(purchase.getSkus().get(0)).getCoinAmount());
        }
    }

    @Override
    public void onPurchaseConsumeError(int errorCode) {
        getBaseActivity().dismissProgressDialog();
        getBaseActivity().showWarningDialog(getString(R.string.text_purchase_error) + " " + errorCode);
    }

    /**
     * Returns the first saved SKU whose id matches without regard to case, or null if none does.
     * It depends on mSKUS having been set by onSkuDetails.
     */
    private CustomSku getselectedSku(String sku) {
        for (CustomSku customSku : mSKUS) {
            if (customSku.getSku().equalsIgnoreCase(sku)) {
                return customSku;
            }
        }

        return null;
    }
}
