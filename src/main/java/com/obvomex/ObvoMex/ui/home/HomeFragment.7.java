package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import com.android.billingclient.api.SkuDetails;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilterObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Home screen fragment that hosts the search menu, prices the in-app products shown on CTA buttons
 * and carousel cards, and routes taps on featured feeds through the access checks before opening
 * them.
 */
public class HomeFragment extends BaseFragment implements SearchView.OnQueryTextListener, BillingStateListener, OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

    private Activity mActivity;
    private BaseActivity mBaseActivity;
    private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();
    private MenuItem searchMenuItem;
    private SearchView searchView;
    private List<CustomSku> mskus;
    private TextView mUserPointsTxt;
    private TextView mSupporterMinLevelTxt;
    private TextView mSupporterMaxLevelTxt;
    private TextView textviewUpgradeLevel;
    private TextView mReachedMaxLevelText;
    private boolean isFetchingSkuDetailAgain;
    private boolean isCalledFromCTAButton;
    private boolean isCalledFromCarouselFeeds;
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();
    private ArrayList<String> listProductIdsOfCTA;
    private ArrayList<String> listProductIdsOfCarousal;
    private ResponseList<CTAButtonBean> pendingCTAButtonBeans;
    private NewsFeedResponse pendingCarousalListData;

    /**
     * The first non-empty result only seeds mskus and leaves every pending flag set. Later results
     * are dispatched by a single flag, checked in this order: fetching again, then CTA button,
     * then carousel. Only one pending list is handled per delivery.
     */
    @Override
    public void onSkuDetails(List<? extends SkuDetails> skuList) {
        if (skuList == null)
            return;

        ArrayList<CustomSku> customSkuList = (ArrayList<CustomSku>) AppUtils.getCustomSkuFromSkuDetails((List<SkuDetails>) skuList);
        if (mskus == null || mskus.size() == 0) {
            mskus = customSkuList;
        } else {
            if (isFetchingSkuDetailAgain) {
                isFetchingSkuDetailAgain = false;
                if (skuList == null) {
                    showErrorIAPFetch();
                    return;
                }
                if (skuList.size() == 0) {
                    showErrorIAPFetch();
                    return;
                }
            } else if (isCalledFromCTAButton) {
                // An empty result for a CTA request records all of that request's product ids as
                // having no sku. Ids are appended on each call, so repeated empty results can list
                // an id more than once.
                if (skuList.size() == 0) {
                    if (listProductIdsOfCTA != null && listProductIdsOfCTA.size() > 0)
                        arrayListProductIdNotHavingSku.addAll(listProductIdsOfCTA);
                }
                try {
                    // The flag is cleared first, so the next result is never treated as a CTA
                    // result, even if the matching below throws.
                    isCalledFromCTAButton = false;
                    // Skus are matched to cards by exact product id string, checking every sku
                    // against every card. A card with no match keeps whatever sku it already had.
                    for (CustomSku iapItemsbeanSKus : customSkuList) {
                        for (CTAButtonBean cardBean : pendingCTAButtonBeans) {
                            if (iapItemsbeanSKus.getSku().equals(cardBean.getCard().getProductId())) {
                                cardBean.getCard().setSku(iapItemsbeanSKus);
                            }
                        }
                    }

                    // The purchase map is the one stored by onGetPurchases. It can only mark a
                    // card as purchased here, never unmark it.
                    HashMap<String, CustomSku> dummyPurchasedList = InAppItemsBean.getInstance().getPurchasedItems();

                    for (CTAButtonBean subSection1 : pendingCTAButtonBeans) {
                        String productId = subSection1.getCard().getProductId();
                        if (productId != null && dummyPurchasedList.containsKey(productId)) {
                            subSection1.getCard().setPurchased(true);
                        }
                    }
                } catch (NullPointerException ignore) {
                    ignore.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // This runs even after an exception, so the buttons are shown with whatever
                    // prices and purchase marks were set before the failure.
                    displayCTAButtonData(pendingCTAButtonBeans);
                }
            } else if (isCalledFromCarouselFeeds) {
                if (skuList.size() == 0) {
                    if (listProductIdsOfCarousal != null && listProductIdsOfCarousal.size() > 0)
                        arrayListProductIdNotHavingSku.addAll(listProductIdsOfCarousal);
                }
                isCalledFromCarouselFeeds = false;
                try {
                    List<NewsFeedItem> cards = pendingCarousalListData.getCards();
                    for (CustomSku iapItemsbeanSKus : customSkuList) {
                        for (NewsFeedItem cardBean : cards) {
                            if (iapItemsbeanSKus.getSku().equals(cardBean.getProductId())) {
                                cardBean.setSku(iapItemsbeanSKus);
                            }
                        }
                    }
                    HashMap<String, CustomSku> dummyPurchasedList = InAppItemsBean.getInstance().getPurchasedItems();

                    for (NewsFeedItem subSection1 : cards) {
                        String productId = subSection1.getProductId();
                        if (productId != null && dummyPurchasedList.containsKey(productId)) {
                            subSection1.setPurchased(true);
                        }
                    }
                } catch (NullPointerException ignore) {
                    ignore.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // The carousel data goes back through the normal feed response path, now
                    // carrying its skus and purchase marks.
                    onNewsFeedResponse(pendingCarousalListData);
                }
            }
        }
    }

    private void showErrorIAPFetch() {
        mBaseActivity.showWarningDialog(mBaseActivity.getString(R.string.inapp_fetch_product_error));
    }


    @Override
    public void onGetPurchases(HashMap<String, CustomSku> purchasedItems) {
        // Purchases are stored before the pending results run, so that work sees the current
        // ownership.
        InAppItemsBean.getInstance().setPurchasedItems(purchasedItems);
        executePendingOnActivityResult();
    }

    @Override
    public void onIapUnlock(CustomSku customSku) {
        // A product that could not be resolved shows the same error as a failed product fetch.
        if (customSku == null) {
            showErrorIAPFetch();
            return;
        }
        AccessControlBean accessControlBean = new AccessControlBean();
        accessControlBean.setUnlockType(6);
        accessControlBean.setProductSku(customSku);
        ContentAccessUtil.openVipPopUpForInAppPurchase(getLifecycleActivity(), accessControlBean);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.newsfeed_menu, menu);
        searchMenuItem = menu.findItem(R.id.search);
        AppUtils.changeMenuItemColor(getContext(), searchMenuItem.getIcon());
        if (Constants.IS_TAB_BAR_ENABLED) {
            searchMenuItem.setVisible(true);
        } else {
            searchMenuItem.setVisible(false);
        }

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

            boolean isSearchViewExpanded;

            // Records the positions of items that were already hidden before hiding everything, so
            // that collapsing restores only the items that were visible. The positions go stale if
            // the menu changes while search is expanded.
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                /*Used ArrayList to store the Invisible menu indexes*/
                invisibleMenuItem.clear();
                for (int i = 0; i < menu.size(); i++) {
                    if (!menu.getItem(i).isVisible()) {
                        invisibleMenuItem.add(i);
                    }
                    menu.getItem(i).setVisible(false);
                }
                isSearchViewExpanded = true;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                /*If SerchView is expanded and collapsed there we say it's closed for the second time so we should change the boolean value or else if(!invisibleMenuItem.contains(i)) dont work.*/
                if (isSearchViewExpanded) {
                    for (int i = 0; i < menu.size(); i++) {
                        // use invisibleMenuItem ArrayList which stores menu items which are invisible but not wanted to visible by on click search close.
                        if (!invisibleMenuItem.contains(i)) {
                            menu.getItem(i).setVisible(true);
                        }
                    }
                }
                // Reset on every collapse, so a second collapse without a new expand restores
                // nothing.
                isSearchViewExpanded = false;
                return true;
            }
        });
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        AppUtils.changeSearchViewCursor(getContext(), searchView);
        searchView.setOnQueryTextListener(this);
        if (AppUtils.isFeedSearch()) {
            searchView.setQueryHint(getString(R.string.search_hint_text1));
        } else {
            searchView.setQueryHint(String.format(getString(R.string.search_hint_aap), AppUtils.getSongPluralName(getContext()),
                    AppUtils.getAlbumPluralDynamicName(getContext()), AppUtils.getGenrePluralDynamicName(getContext())));

        }
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Restores the same set as collapse, but does not check whether search was
                // expanded.
                for (int i = 0; i < menu.size(); i++) {
                    if (!invisibleMenuItem.contains(i)) {
                        menu.getItem(i).setVisible(true);
                    }
                }
                return true;
            }
        });
        //changed background color of action bar icon upper layer
        AppUtils.changeBackColor(getContext(), ((HomeActivity) getBaseActivity()).getToolbar());
        //changed search text and hint color
        AppUtils.changeSearchViewTextColor(getContext(), searchView);

    }


    @Override
    public boolean onQueryTextSubmit(String s) {

        searchView.clearFocus();

        boolean isFeedSearch = AppUtils.isFeedSearch();


        //It will closed the searchView view
        MenuItemCompat.collapseActionView(searchMenuItem);

        Intent intent;
        if (isFeedSearch) {
            // The flag is set only on the feed search path.
            ObvomexPrefs.getAppPrefs(mActivity).setIsFromOutside(true);
            intent = new Intent(getLifecycleActivity(), FeedActivity.class);
        } else {
            intent = new Intent(getLifecycleActivity(), AdvanceAudioPlayerActivity.class);
        }
        // Both target screens read the query from this extra.
        intent.putExtra("search_extra", s);
        startActivity(intent);
        return true;
    }


    /**
     * Picks one text size for all five status bar labels. Both lengths at most 8 gives 11; both at
     * most 16 gives 10; otherwise 8. A coin name longer than 9 characters overrides all of these
     * with 9.2. For example, lengths 5 and 12 give 10. A 10-character coin name gives 9.2, even
     * where the lengths alone would give 8.
     */
    private void setTextSizeonUserStatusBar(int levelLength, int coinLength) {
        float textSize = 8.0f;
        if (levelLength <= 16 && coinLength <= 16) {
            textSize = 10.0f;
            if (levelLength <= 8 && coinLength <= 8) {
                textSize = 11.0f;
            }

        }
        // Falls back to "coins" when there is no client or its coin name is blank.
        String coinName = AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name()) ? AppSession.getInstance().getObvoMexClient().getCoins_name() : "coins";
        if (coinName.length() > 9) {
            textSize = 9.2f;
        }
        mSupporterMinLevelTxt.setTextSize(textSize);
        mReachedMaxLevelText.setTextSize(textSize);
        mSupporterMaxLevelTxt.setTextSize(textSize);
        textviewUpgradeLevel.setTextSize(textSize);
        mUserPointsTxt.setTextSize(textSize);
    }

    /**
     * Full-screen dialog with a transparent window background. It needs a client in the session
     * for the name in the message.
     */
    public void showEmojiKeyBoardPopup() {
        final Dialog emojiKeyBoardDialog = new Dialog(mBaseActivity);
        emojiKeyBoardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        emojiKeyBoardDialog.setContentView(R.layout.dialog_emojikeyboard);
        Window window = emojiKeyBoardDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        emojiKeyBoardDialog.show();

        TextView emoji_pop_up_text = emojiKeyBoardDialog.findViewById(R.id.emoji_pop_up_text);
        LinearLayout linearLayout = (LinearLayout) emojiKeyBoardDialog.findViewById(R.id.emoji_root_layout);
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        // Height is half the device's physical screen width, taken from the system metrics. For
        // example, a width of 1080 px gives 540 px.
        params.height = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
        emoji_pop_up_text.setText(getString(R.string.enable_makemoji_keyboard, AppSession.getInstance().getObvoMexClient().getName()));
        Button button_activate_emoji_keyboard = (Button) emojiKeyBoardDialog.findViewById(R.id.button_activate_emoji_keyboard);
        AppUtils.changeDrawableSolidColor(getContext(), button_activate_emoji_keyboard.getBackground());
        button_activate_emoji_keyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before leaving for the input method settings, so it is
                // not still showing on return.
                emojiKeyBoardDialog.dismiss();
                Intent i = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                startActivity(i);

            }
        });
    }


    /**
     * Controls the open/close popup dialog on the basis of access control mode.
     */
    private boolean userHasAccess(final FeaturedFeeds featuredFeeds) {

        if (AppSession.getInstance().getMainUser().isGuest() && featuredFeeds.isRestrictedByAgeOrGender()) {
            return mBaseActivity.checkGuestUserWithWarning();
        }

        switch (featuredFeeds.getUnlockType()) {
            case 4:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("access_control_bean", AccessControlBean.from(featuredFeeds));
                    // Only type 4 passes the access control bean to the popup; types 2 and 8 open
                    // it without extras.
                    new DialogActivity.Builder(getLifecycleActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .withExtras(bundle)
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
                return false;

            case 1:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(featuredFeeds));
                }
                return false;

            case 3:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    if (getLifecycleActivity() != null) {
                        ContentAccessUtil.unlockUserLevelCard(getLifecycleActivity(), AccessControlBean.from(featuredFeeds));
                    }
                }
                return false;

            case 2:
            case 8:
                if (mBaseActivity.checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getLifecycleActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
                return false;

            default:
                return true;
        }
    }

    /**
     * The progress dialog is shown before the asynchronous balance decrement and is dismissed in
     * the callback.
     */
    private void requestUnlockCard(final FeaturedFeeds featuredFeeds) {
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(featuredFeeds.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // If the fragment is gone, nothing is done, and that includes dismissing the
                // dialog.
                if (!isAlive()) {
                    return;
                }
                dismissProgressDialog();
                if (response.isSuccess()) {
                    MainUser user = AppSession.getInstance().getMainUser();
                    // The content is marked unlocked locally before the server request, and the
                    // request's result is not observed.
                    user.addUnlockedContent(featuredFeeds.getIDWithName());
                    APIRequest.Builder apiRequest = RequestBuilder.getBuilder();
                    apiRequest.setPathIds(user.getId(), featuredFeeds.getIDWithName());
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, apiRequest.build());
                } else {
                    showResponseError(response);
                }
            }
        });
    }

    /**
     * Does nothing when the tab bar is disabled. On the feed topic path, it also returns silently
     * if the featured feed is not cached in the session or access is refused.
     */
    private void openFeedActivity(NewsFeedItem item) {
        if (Constants.IS_TAB_BAR_ENABLED) {
            if (AppUtils.shouldOpenInFeedtopicScreen(item)) {
                FeaturedFeeds feeds = AppSession.getInstance().getFeaturedFeedByID(item.getThemeInfo().getId());
                if (feeds == null)
                    return;
                if (!userHasAccess(feeds))
                    return;
                Intent intent = new Intent(mBaseActivity, FeaturedFeedActivity.class);
                intent.putExtra("TAB_NAME", String.valueOf(item.getType()));
                intent.putExtra("CARD_DATA", item.toBundle());
                intent.putExtra("selected_featured_feed_id", item.getThemeInfo().getId());
                intent.putExtra("selected_featured_feed_name", item.getThemeInfo().getName());

                intent.putExtra("newsfeed_show_logo_or_title", feeds.getLogo_title_toggle());
                intent.putExtra("newsfeed_show_logo_url", feeds.getLogo_image());
                intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());

                // Brings an existing instance of the activity to the front instead of stacking a
                // new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                setGetTimeIfRequired(intent, item);
                startActivity(intent);
            } else {
                Intent intent = new Intent(mBaseActivity, FeedActivity.class);
                intent.putExtra("TAB_NAME", String.valueOf(item.getType()));
                intent.putExtra("CARD_DATA", item.toBundle());
                setGetTimeIfRequired(intent, item);
                startActivity(intent);
            }
        }
    }

    private void setGetTimeIfRequired(Intent intent, NewsFeedItem item) {
        // True only for the categories "merchandise_item" or "concert_ticket", compared
        // case-insensitively. A null item gives false, but the item's content must not be null.
        boolean isRequiredGetTime = (item != null && !TextUtils.isEmpty(item.getContent().getCategory()) && item.getContent().getCategory().equalsIgnoreCase("merchandise_item")) ? true :
                item != null && !TextUtils.isEmpty(item.getContent().getCategory()) && item.getContent().getCategory().equalsIgnoreCase("concert_ticket") ? true : false;
        if (isRequiredGetTime) {
            intent.putExtra("GET_TIME", true);
        }
    }

    private void requestContentFilterList() {

        RestContext.getMainFeedFiltersAsync(new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!response.isSuccess()) {
                    showResponseError(response);
                    return;
                }
                List<String> cardTypeFilterList = null;
                FeedFilterObject feedFilterObject = (FeedFilterObject) response;
                if (feedFilterObject.getFeed_filters() != null) {
                    List<FeedFilter> list = feedFilterObject.getFeed_filters();
                    // The filter map is stored even when empty. Only the first filter's card types
                    // are used.
                    AppSession.getInstance().setFeedsFilterMap(list);
                    if (!list.isEmpty()) {
                        FeedFilter feedFilter = list.get(0);
                        cardTypeFilterList = feedFilter.getCardTypes();
                    }
                }

                // The session filters above are cached even if the fragment is gone by the time
                // the response arrives.
                if (isAlive() && getBaseActivity() != null) {
                    // When the all-content filter is enabled, null is passed instead of the list.
                    // The list is also null when no filters came back.
                    RestContext.loadFeedFirstPageResponse((BaseActivity) getBaseActivity(), (!feedFilterObject.isEnable_all_content_filter()) ? cardTypeFilterList : null);
                }
            }
        });
    }

    private void openScheduleLandingPage(NewsFeedItem feedItem) {
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.getScheduleFromFeedId(feedItem.getId(), response -> {
            dismissProgressDialog();
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            // Any other successful response type is ignored after the dialog has been dismissed.
            if (response instanceof ScheduleModel) {
                ScheduleModel scheduleModel = (ScheduleModel) response;
                ApplicationPager.openScheduleEventActivity(getBaseActivity(), scheduleModel.getId());
            }
        });
    }
}
