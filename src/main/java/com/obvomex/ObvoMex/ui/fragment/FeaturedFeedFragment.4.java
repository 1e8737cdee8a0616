package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.models.IdTypePair;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * List screen for one featured feed. It loads news-feed cards into a NewsFeedAdapter, themes the
 * list from the feed and its first card, and drives a once-per-second sale timer when a response
 * has products.
 */
public class FeaturedFeedFragment extends BaseFragment implements SearchView.OnQueryTextListener,
    AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, NewsFeedAdapter.SongChangeProgress,
    OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener,
    IDialogListener, ContentAccessUtil.IapUnlockCallback, GroupClickListener {

    private ListView listView;
    private NewsFeedAdapter adapter;
    private Activity mActivity;

    /**
     * Token passed with requestGetPurchases for this fragment's purchase queries. It is fixed at
     * construction from this instance's hash code.
     */
    private int billingManagerRequestToken = hashCode();
    private View mLoaderView;
    private TextView tvNoContent;
    private TextView tvNoContentIfHeaderShown;
    private Timer timer;
    private List<CTAButtonBean> list;

    private FeaturedFeeds mFeaturedFeed;
    private FeaturedFeedActivity featuredFeedActivity;
    private View newsFeedHeaderLayout;
    private ImageView imgOverlayImage;
    private boolean isCallToOnNewsFeedResponsePending;
    boolean isImpressionEventTriggered;


    /**
     * Collects the product ids of items not yet purchased. Null and empty ids are skipped, and
     * when there is no purchased map every non-empty id is kept. Duplicates are kept in order: ids
     * "a", "", "b", "a" with "b" purchased give ["a", "a"].
     */
    private ArrayList<String> getListProductId(List<NewsFeedItem> listNewsFeed) {
        ArrayList<String> prodID = new ArrayList<>();
        HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();
        for (NewsFeedItem mNewsFeedItem : listNewsFeed) {
            String product_id = mNewsFeedItem.getProductId();
            if (product_id != null && !product_id.equals("")) {
                if (purchasedItems == null || !purchasedItems.containsKey(product_id)) {
                    prodID.add(product_id);
                }
            }
        }
        return prodID;
    }

    /**
     * The sale timer task now scheduled on timer. It is replaced each time a response with
     * products arrives.
     */
    private SaleTimerTask customRunnable = null;
    private void requestFetchPurchases() {
        ((BaseActivity) getBaseActivity()).getBilling().
            requestGetPurchases(billingManagerRequestToken, "inapp");
    }


    /**
     * Posted to the UI thread so it can be called from response callbacks off the main thread.
     */
    private void dismissLoaderView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoaderView.setVisibility(View.GONE);
            }
        });
    }

    private void onNewsFeedResponse(final NewsFeedResponse newsFeedResponse,
        final String searchQuery, final HashMap<String, CustomSku> hashMapPurchasableItems) {

        // Cleared first, before any UI work, so the pending state ends as soon as a response is
        // handled.
        isCallToOnNewsFeedResponsePending = false;
        dismissLoaderView();
        finishRefreshing();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs before this response's cards are added, so it reflects the count from
                // earlier pages only. It is evaluated again after addAll below.
                if (adapter != null && adapter.getCount() == 0) {
                    tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                } else
                {
                    tvNoContentIfHeaderShown.setVisibility(View.GONE);
                }
            }
        });




        // Card impressions are sent once per response, on the calling thread, with one id/type
        // pair per card in card order.
        if (newsFeedResponse != null && newsFeedResponse.getCards() != null
            ) {

            ArrayList<IdTypePair> idTypePairArrayList = new ArrayList<>();
            for (NewsFeedItem newsFeedItem : newsFeedResponse.getCards()) {
                idTypePairArrayList.add(new IdTypePair(
                    newsFeedItem.getId(),
                    newsFeedItem.getType()
                ));
            }

            TammAnalyticsManager.callCardImpressionAnalytics(idTypePairArrayList);

        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                for (NewsFeedItem newsFeedItem : newsFeedResponse.getCards()) {
                    checkExistingFile(newsFeedItem);
                    String product_id = newsFeedItem.getProductId();
                    if (product_id != null && !product_id.equals("")) {
                        // A sku is attached only when the product id is non-empty and the
                        // purchasable map holds it.
                        if (hashMapPurchasableItems != null && hashMapPurchasableItems.containsKey(product_id)) {
                            newsFeedItem.setSku(hashMapPurchasableItems.get(product_id));
                        }
                    }

                    // The purchased flag comes from InAppItemsBean, apart from the purchasable
                    // map, so an item can be marked purchased without a sku.
                    if (InAppItemsBean.getInstance().getPurchasedItems() != null && InAppItemsBean.getInstance().getPurchasedItems().containsKey(product_id)) {
                        newsFeedItem.setPurchased(true);
                    }
                }

                adapter.addAll(newsFeedResponse.getCards());
                if (newsFeedResponse.isHasProduct()) {
                    // The earlier task is finished and its timer cancelled before a new one
                    // starts, so only one sale timer ticks at a time.
                    if (customRunnable != null) {
                        customRunnable.finishTask();
                        if (timer != null) {
                            timer.cancel();
                            timer.purge();
                        }
                    }
                    // offset between the local clock and the device time reported with the response
                    long deviceTime = newsFeedResponse.getDeviceTime();
                    long actual = Calendar.getInstance().getTimeInMillis();
                    // Local time minus the response's device time. For example, local 1,000,500 ms
                    // and device 1,000,000 ms give 500, which the task receives as its elapsed
                    // time.
                    long difference = actual - deviceTime;
                    customRunnable = new SaleTimerTask(getLifecycleActivity(), adapter.getAllItems(), listView, adapter);
                    timer = new Timer();
                    customRunnable.setElapsed_time(difference);
                    // The first run is immediate, then one run every 1000 ms until the timer is
                    // cancelled.
                    timer.scheduleAtFixedRate(customRunnable, 0, 1000);
                }
                adapter.setPagination(newsFeedResponse.getPagination());
                refreshSong();
                getCurrentAAPPlayingSong();

                adapter.notifyDataSetChanged();

                if (adapter.getCount() == 0) {
                    tvNoContentIfHeaderShown.setVisibility(View.VISIBLE);
                }
                else
                {
                    tvNoContentIfHeaderShown.setVisibility(View.GONE);
                }

                // The "no search result" text appears only on a first page, one with no previous
                // link, and only for a non-blank query.
                if ((newsFeedResponse.getPagination() == null ||
                    StringUtils.isBlank(newsFeedResponse.getPagination().getPrev())) &&
                    !StringUtils.isBlank(searchQuery)) {
                    tvNoContent.setText(getString(R.string.no_search_result) +
                        " \"" + searchQuery + "\"");
                    tvNoContent.setVisibility(View.VISIBLE);
                    listView.setEmptyView(tvNoContent);
                }

                // The list background takes the first card's theme color. An unparseable color or
                // a missing theme throws, and the exception is logged, leaving the earlier
                // background in place.
                if(newsFeedResponse.getCards().size()>0) {
                    try {
                        listView.setBackground(
                                new ColorDrawable(
                                        Color.parseColor(newsFeedResponse.getCards().get(0).getThemeInfo().getCard_bg_color())
                                )
                        );
                        updateOverlayImageTexture(newsFeedResponse.getCards().get(0).getThemeInfo().getCard_bg_color());


                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                }
                // The flag is set only when the activity has a feed item. Otherwise impressions
                // are recorded again on every response. mActivity must be a FeaturedFeedActivity
                // for this cast.
                if(!isImpressionEventTriggered) {

                    if (((FeaturedFeedActivity)mActivity).getFeedItem()!=null) {
                        isImpressionEventTriggered = true;
                    }
                    for (NewsFeedItem newsFeedItem : newsFeedResponse.getCards()) {
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Impressions",
                                AppUtils.getEventPropsImpressions(mActivity, null, newsFeedItem));
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendImpressionEvent(getContext(),null,newsFeedItem);
                    }
                }


                if (adapter.getCount()>0) {
                    NewsFeedItem newsFeedItem = adapter.getItem(0);

                    // The overlay shows only when slant is enabled app-wide, the first item is not
                    // a video or metadata is disabled, the feed toggles the hero image, and the
                    // client enables slant. Every other case hides it.
                    if (AppUtils.isSlantEnabled() && (!newsFeedItem.getType().toLowerCase().equals("video") || !AppDelegate.getInstance().isMetaDataEnabled()))
                    {
                        if(mFeaturedFeed!=null && mFeaturedFeed.isToggle_hero_image() && AppDelegate.getInstance().getObvomexClient().isEnable_slant()) {
                            imgOverlayImage.setVisibility(View.VISIBLE);
                        }
                        else {
                            imgOverlayImage.setVisibility(View.GONE);
                        }
                    } else {
                        imgOverlayImage.setVisibility(View.GONE);
                    }
                }



            }
        });
    }

    /**
     * Each theming step has its own try, so a bad color in one step does not skip the others. If
     * the background color fails to parse, the divider passed to the adapter stays null.
     */
    private void updateUiWithTheme(){

        try {
            listView.setBackground(
                new ColorDrawable(
                    Color.parseColor(mFeaturedFeed.getCard_bg_color())
                )
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        Drawable listViewDivider = null;
        try {
            int colorBgNewsFeedFragment = Color.parseColor(mFeaturedFeed.getBackground_color());
            if (featuredFeedActivity.getPattern() != null) {
                listViewDivider = ActionBarUtils.getBgPattern(colorBgNewsFeedFragment, featuredFeedActivity.getPattern());
            } else {
                listViewDivider = new ColorDrawable(colorBgNewsFeedFragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.setListViewDivider(listViewDivider);

        if (mFeaturedFeed.getTheme_info() != null) {
            adapter.setFeedType(NewsFeedAdapter.FeedType.FEATURED_FEED);
            adapter.setThemeAttr(mFeaturedFeed.getTheme_info());
            // Clears NewsFeedAdapter's shared static textviews collection whenever a feed theme is
            // applied.
            NewsFeedAdapter.textviews.clear();
        } else {
            adapter.resetAdapterToNormalViews();
        }

        try {
            if (StringUtils.isBlank(mFeaturedFeed.getHeader_theme_color())) {
                ActionBarUtils.makeActionBarThemeColored(getBaseActivity());
            } else {
                ActionBarUtils.setColor(getBaseActivity(), mFeaturedFeed.getHeader_theme_color());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            updateOverlayImageTexture(mFeaturedFeed.getCard_bg_color());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Color.parseColor throws IllegalArgumentException for unparseable input. Both callers catch
     * it.
     */
    private void updateOverlayImageTexture(String colorcode){
        newsFeedHeaderLayout.setBackgroundColor(Color.parseColor(colorcode));
        imgOverlayImage.setColorFilter(Color.parseColor(colorcode));
    }

    /**
     * Spends the card's coin cost, then records the unlock on the local user before sending
     * UnlockContent. The request's result is not observed here.
     */
    private void requestUnlockCard(final NewsFeedItem item) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(),
            new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    // If the fragment is no longer alive when the balance call returns, nothing
                    // else in this callback runs.
                    if (!isAlive()) {
                        return;
                    }
                    dismissProgressDialog();
                    if (!response.isSuccess()) {
                        showResponseError(response);
                        return;
                    }
                    MainUser user = AppSession.getInstance().getMainUser();
                    user.addUnlockedContent(String.valueOf(item.getId()));
                    APIRequest.Builder builder = RequestBuilder.getBuilder();
                    builder.setPathIds(user.getId(), item.getId());
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
                    adapter.notifyDataSetChanged();
                }
        });


    }

    private void unlockRewardCard(final NewsFeedItem item) {
        MainUser user = AppSession.getInstance().getMainUser();
        final String contentId = String.valueOf(item.getContent().getId());

        // The first half reduces to "no follow-up URL but a virtual prize URL". Otherwise the
        // user's stored redemption count for this content must be below the per-user maximum. With
        // a maximum of 3, a count of 2 proceeds and a count of 3 shows the warning.
        if ((StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) && (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) || !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())))
                || ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), contentId) < item.getContent().getMax_redemption_per_user()) {

            // Already-unlocked content with a prize URL opens that link directly instead of asking
            // to redeem again.
            if (user.hasUnlockedContent(contentId) && !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())) {

                openLink(getLifecycleActivity(), item.getContent().getVirtualPrizeUrl(), false, true);

            } else {

                String title = getString(R.string.title_redeem_reward);
                if (!StringUtils.isBlank(item.getContent().getInitial_message_title())) {
                    title = item.getContent().getInitial_message_title();
                }

                String coins = getString(R.string.label_coins).toLowerCase();
                if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                    coins = AppSession.getInstance().getObvoMexClient().getCoins_name();
                }

                // The check is strictly greater, so a cost equal to the balance goes to the redeem
                // dialog. A cost of 100 with a balance of 100 can redeem.
                if (item.getContent().getPointCost() > user.getCoinBalance()) {

                    boolean isPurchaseEnabled = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();

                    String messageRedeem = "";
                    if (isPurchaseEnabled) {
                        messageRedeem = getString(R.string.message_redeem_reward_not_enough_coins,
                                coins);

                    } else {
                        // The coin name fills two format arguments in this message.
                        messageRedeem = getString(R.string.message_redeem_reward_not_enough_coins_purchase_disabled,
                                coins,coins);

                    }


                    ButtonDialogFragment.Builder dialog = new ButtonDialogFragment
                            .Builder(title, messageRedeem);
                    if (isPurchaseEnabled) {
                        dialog.addButton("buy_coins",
                                getString(R.string.button_buy_more_coins, coins))
                                .addButton("cancel", getString(R.string.button_cancel))
                                .setListener(new IDialogListener() {
                                    @Override
                                    public void onDialogAction(String dialogId, String action) {
                                        // Only "buy_coins" acts. Cancel just closes the dialog.
                                        if (action.equals("buy_coins")) {
                                            Intent i = new Intent(getLifecycleActivity(), ProfileActivity.class);
                                            i.setAction("show_purchase_coin");
                                            startActivity(i);
                                        }
                                    }
                                });
                    } else {
                        dialog.addButton("ok", getString(R.string.button_ok));

                    }
                    dialog.showDialog(getBaseActivity());

                } else {
                    // The cost is formatted with the default locale's NumberFormat. For example,
                    // 1500 becomes "1,500" in a US locale. A custom description replaces the whole
                    // message.
                    String message = getString(R.string.message_redeem_reward,
                            NumberFormat.getInstance().format(item.getContent().getPointCost()),
                            coins);
                    if (!StringUtils.isBlank(item.getContent().getInitial_message_description())) {
                        message = item.getContent().getInitial_message_description();
                    }

                    String dialogBtn = getString(R.string.button_redeem);
                    if (!StringUtils.isBlank(item.getContent().getRedeem_button_text())) {
                        dialogBtn = item.getContent().getRedeem_button_text();
                    }
                    new ButtonDialogFragment.Builder(title, message)
                            .addButton("redeem", dialogBtn)
                            .addButton("cancel", getString(R.string.button_cancel))
                            .setListener(new IDialogListener() {
                                @Override
                                public void onDialogAction(String dialogId, String action) {
                                    if (action.equals("redeem")) {
                                        requestRedeemReward(item);
                                    }
                                }
                            }).showDialog(getLifecycleActivity());

                }
            }
        } else {


            ButtonDialogFragment.Builder dialog = new ButtonDialogFragment
                    .Builder(getString(R.string.client_name), getString(R.string.warning_mx_no_redemptions));

            dialog.addButton("ok", getString(R.string.button_ok))
                    .setListener(new IDialogListener() {
                @Override
                public void onDialogAction(String dialogId, String action) {
                    if (action.equals("ok")) {

                    }
                }
            });
            dialog.showDialog(getBaseActivity());

        }
    }




    /**
     * Always passes null as the last argument of AppUtils.openUrl.
     */
    private void openLink(Context context, String url, boolean forceExternal, boolean stripStyles) {
        AppUtils.openUrl(context, url, forceExternal, stripStyles, null);
    }




}
