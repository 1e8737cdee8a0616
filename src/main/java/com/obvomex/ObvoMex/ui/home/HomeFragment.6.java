package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.customgooglevr.activities.VrDetailsActivity;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.CurrentPackagePlan;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.SubscriptionPackageData;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;

public class HomeFragment extends BaseFragment implements
        SearchView.OnQueryTextListener, BillingStateListener,
        OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {


    private BaseActivity mBaseActivity;
    private Activity mActivity;
    private ArrayList<NewsFeedItem> listCarousalCards;
    private ResponseList<CTAButtonBean> listCTAButton;
    private List<CustomSku> mskus;
    /**
     * The same token is passed to both the SKU detail query and the purchase request made from
     * this fragment.
     */
    private int billingManagerRequestToken = hashCode();
    private boolean isFetchingSkuDetailAgain;
    /**
     * Product ids whose SKU details were not resolved. The list is passed as-is to the retry
     * query.
     */
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();

    private void playVideo(NewsFeedItem item) {

        // getMainUser() is dereferenced without a null check here. The null check inside
        // rewardCoins does not protect this call.
        if(!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned()!=null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(),
                    item.getType(), "");
        }

        String docUrl = item.getContent().getUrl();

        // Live commenting is checked first, so a card with both live commenting and VR opens the
        // discussion, not the VR player.
        if (item.getContent().isLive_commentingEnable()) {
            final BaseActivity baseActivity = getBaseActivity();
            baseActivity.openDiscussion(item, false, null, null);
        } else if (!item.getContent().isVREnabled()) {
            // The progress dialog is shown before playback starts, and this fragment is passed to
            // AppUtils.playVideo as its callback.
            showProgressDialog(R.string.dialog_msg_wait);
            AppUtils.playVideo(item, mActivity, this);
        } else {
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY, GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START, "V_" + item.getContent().getId());

            final ObvoMexClient obvoMexClient = AppDelegate.getInstance().getObvomexClient();

            boolean isLiveStreaming = false;
            if (item.getContent().isEnable_live_streaming()) {
                isLiveStreaming = true;
            }
            Intent intent = new Intent(getLifecycleActivity(), VrDetailsActivity.class);
            intent.putExtra("extra_vr_video_url", Uri.parse(docUrl).toString());
            intent.putExtra("vr_thumbnail_url", item.getContent().getImages().getThumbnail().getOriginalUrl());
            intent.putExtra("vr_video_file_title", item.getContent().getTitle());
            intent.putExtra("extra_card_id", item.getId());
            intent.putExtra("extra_stereoscopic_url", item.getContent().getStereoscopic_url());
            intent.putExtra("obvomex_primary_color_cms", AppUtils.getObvomexPrimaryColorCms(getContext()));
            intent.putExtra("client_name", getString(R.string.client_name));

            intent.putExtra("aap_enable_vr", Constants.IS_AAP_ENABLED);
            AppUtils.setExtraIntentInVR(intent, getContext());

            // The audio id extra is always set. It is 0 when there is no linking card or the
            // linking card's audio id is 0.
            if ((item.getVr_linking_card() != null) && (item.getVr_linking_card().getAudio_card() != 0)) {
                intent.putExtra("audio_card_id", item.getVr_linking_card().getAudio_card());
            } else {
                intent.putExtra("audio_card_id", 0);
            }
            FeaturedFeeds mainThemeInfoObject = SharedPref.getInstance(getLifecycleActivity()).getMainThemeInfoObject();
            if (mainThemeInfoObject != null) {
                intent.putExtra("primary_color", mainThemeInfoObject.getHeader_theme_color());
            }
            if (item.getThemeInfo() != null && item.getThemeInfo().getLogo_image() != null) {
                intent.putExtra("extra_app_avtar_icon", item.getThemeInfo().getLogo_image());

                // When no main theme is saved, the card's theme id is always sent. When one is
                // saved, the id is sent only if the card's theme name is non-blank and differs
                // from it, ignoring case. Otherwise -1 is sent.
                if ((mainThemeInfoObject == null && item.getThemeInfo() != null)
                        || (mainThemeInfoObject != null && item.getThemeInfo() != null &&
                        !StringUtils.isBlank(item.getThemeInfo().getName()) &&
                        !item.getThemeInfo().getName().equalsIgnoreCase(mainThemeInfoObject.getName()))) {
                    intent.putExtra("extra_feed_topic_id", item.getThemeInfo().getId());

                } else {
                    intent.putExtra("extra_feed_topic_id", -1);
                }
            }

            if (obvoMexClient != null) {
                intent.putExtra("live_streaming_icon", obvoMexClient.getLive_streaming_icon());
                intent.putExtra("vr_alert_icon", obvoMexClient.getVr_alert_icon());
                intent.putExtra("vr_alert_description", obvoMexClient.getVr_alert_description());
                // getShape() is dereferenced, so the shape must be non-null whenever the client
                // is.
                intent.putExtra("extra_avtar_image_shape", obvoMexClient.getShape().toString());
            }

            if (AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getAppThemeColor() != null) {
                intent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
            }

            if (AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getAppThemeColor() != null) {
                intent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
            }

            intent.putExtra("vr_description", item.getContent().getCaption());
            intent.putExtra("is_live_streaming", isLiveStreaming);
            startActivity(intent);
        }

    }

    private boolean userHasAccess(NewsFeedItem item) {
        // A guest opening an age or gender restricted card gets the guest check's result directly,
        // before the unlock type is looked at.
        if (AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()) {
            return mBaseActivity.checkGuestUserWithWarning();
        }
        SharedPref.getInstance(getLifecycleActivity()).removeSavedNewsFeedItem();
        int unlockType = item.getUnlockType();
        // Dispatch on the card's unlock type; only unknown types grant access directly
        if (unlockType == 4
                || unlockType == 7 || unlockType == 10) {
            final boolean user = mBaseActivity.checkGuestUserWithWarning();
            if (user) {
                Bundle extras = new Bundle();
                // Types 4, 7 and 10 pass the card's access data to the popup. Types 2 and 8 open
                // the same popup without extras.
                extras.putParcelable("access_control_bean", AccessControlBean.from(item));
                DialogActivity.Builder builder = new DialogActivity.Builder(getLifecycleActivity())
                        .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true)
                        .withExtras(extras)
                        .enableCloseButton(true);
                builder.show();
            }
            return false;
        } else if (unlockType == 2 || unlockType == 8) {
            final boolean user = mBaseActivity.checkGuestUserWithWarning();
            if (user) {
                new DialogActivity.Builder(getLifecycleActivity())
                        .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true).enableCloseButton(true).show();
            }
            return false;
        } else if (unlockType == 1) { // Unlock coin based content
            final boolean user = mBaseActivity.checkGuestUserWithWarning();
            if (user) {
                ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(item));
            }

            return false;
        } else if (unlockType == 3) {

            if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                AppSession.getInstance().getObvoMexClient().getCoins_name();
            }

            final boolean user = mBaseActivity.checkGuestUserWithWarning();
            if (user) {
                ContentAccessUtil.unlockUserLevelCard(getLifecycleActivity(), AccessControlBean.from(item));
            }
            return false;
        } else if (unlockType == 6) {

            final boolean user = mBaseActivity.checkGuestUserWithWarning();
            if (user) {
                CustomSku sku = item.getSku();
                Log.e("sku", String.valueOf(sku));
                // A type 6 card whose SKU is missing opens nothing on this tap. It starts a new
                // SKU query for the ids collected in arrayListProductIdNotHavingSku instead.
                if (sku == null) {
                    Log.e("sku == null ", arrayListProductIdNotHavingSku.toString());
                    fetchSkuDetailAgain();
                } else {
                    ContentAccessUtil.openVipPopUpForInAppPurchase(getLifecycleActivity(), AccessControlBean.from(item));

                }

            }
            return false;

        } else if (unlockType == 11) {
            if (getBaseActivity().checkGuestUserWithWarning()) {
                ContentAccessUtil.openVipPopUpForInAppPurchase(getBaseActivity(), AccessControlBean.from(item));
            }
            return false;

        }
        return true;

    }

    private void fetchSkuDetailAgain() {
        isFetchingSkuDetailAgain = true;
        Log.e("fetchSkuDetailAgain()", arrayListProductIdNotHavingSku.toString());
        // The ObvoMex client and its subscription controls must be non-null here; the fixed-price
        // flag is passed straight to the query.
        mBaseActivity.getBilling().querySkuDetails(billingManagerRequestToken, arrayListProductIdNotHavingSku, BillingClient.SkuType.INAPP, AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
    }

    public void showInAppPurchasePopup(CustomSku sku) {
        final Dialog dialog = new Dialog(mBaseActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_inapp_purchase);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        final TextView inappPopHeader = (TextView) dialog.findViewById(R.id.inapp_pop_up_text);
        final LinearLayout emojiRootLayout = (LinearLayout) dialog.findViewById(R.id.emoji_root_layout);
        emojiRootLayout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        // With a null SKU the header keeps its layout text, and the buy button only dismisses the
        // dialog.
        if (sku != null) {
            inappPopHeader.setText(mBaseActivity.getString(R.string.inapp_purchase_title, sku.getPrice()));
        }
        Button buttonBuyInApp = (Button) dialog.findViewById(R.id.button_buy_inapp);
        buttonBuyInApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sku != null) {
                    try {
                        // SkuDetails is rebuilt from the Gson JSON of the CustomSku, so
                        // CustomSku's field names have to serialize to the JSON shape SkuDetails
                        // parses. A JSONException is only logged, and the dialog is still
                        // dismissed.
                        mBaseActivity.getBilling().requestPurchase(billingManagerRequestToken, new SkuDetails(new Gson().toJson(sku)), BillingClient.SkuType.INAPP);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }
        });

        Button buttonCancelInApp = (Button) dialog.findViewById(R.id.button_cancel_inapp);
        buttonCancelInApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

    }

    private void rewardCoins(double coins, String type, String socialitemtype) {
        if (AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest()) {
            return;
        }

        String currentDate = DateUtils.getTodayDate();

        // Type is compared in lowercase. socialitemtype is read only when type is "socialitem", so
        // it may be null for other types.
        if (type.toLowerCase().equals("product") || type.toLowerCase().equals("article")) {
            // Products and articles are rewarded at most twice a day each
            if (SharedPref.getInstance(getLifecycleActivity()).getCurrentDate() != null && currentDate
                    .equals(SharedPref.getInstance(getLifecycleActivity()).getCurrentDate())) {
                if ((type.toLowerCase().equals("product") && SharedPref.getInstance(getLifecycleActivity()).getProductCount() >= 2)
                        || (type.toLowerCase().equals("article") && SharedPref.getInstance(getLifecycleActivity()).getArticleCount() >= 2)) {
                    return;
                }
            } else {
                // A new day resets both counters to 0. For example, the first article on a new day
                // sets the article count to 0 and then to 1; a third article on the same day
                // returns before any coin request.
                SharedPref.getInstance(getLifecycleActivity()).setCurrentDate(currentDate);
                SharedPref.getInstance(getLifecycleActivity()).setArticleCount(0);
                SharedPref.getInstance(getLifecycleActivity()).setProductCount(0);
            }
            // The daily counter is raised before the coin request is sent, so a failed request
            // still uses up one of the two daily slots.
            if (type.toLowerCase().equals("product") && SharedPref.getInstance(getLifecycleActivity()).
                    getProductCount() < 2) {
                SharedPref.getInstance(getLifecycleActivity()).setProductCount(SharedPref.getInstance(getLifecycleActivity()).getProductCount() + 1);
            } else if (type.toLowerCase().equals("article") && SharedPref.getInstance(getLifecycleActivity()).getArticleCount() < 2) {
                SharedPref.getInstance(getLifecycleActivity()).setArticleCount(SharedPref.getInstance(getLifecycleActivity()).getArticleCount() + 1);

            }
        } else if (type.toLowerCase().equals("video") || (type.toLowerCase().equals("socialitem") && socialitemtype.equalsIgnoreCase("video"))) {

            // The timestamp is saved before the coin request, so a failed request still starts a
            // new three minute wait.
            if (AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), SharedPref.getInstance(getLifecycleActivity()).getTimeofVedioReward())) {
                SharedPref.getInstance(getLifecycleActivity()).saveTimeofVedioReward(System.currentTimeMillis());
            } else {
                return;
            }
        }


        // Types other than product, article, video and audiotrack keep -1 and are still sent to
        // the coin increment. Audiotrack has no daily or time limit.
        int eventId = -1;

        if (type.toLowerCase().equals("product")) {
            eventId = 9;

        } else if (type.toLowerCase().equals("article")) {
            eventId = 7;

        } else if (type.toLowerCase().equals("video") || type.toLowerCase().equals("socialitem") && socialitemtype.equalsIgnoreCase("video")) {
            eventId = 6;

        } else if (type.toLowerCase().equals("audiotrack")) {
            eventId = 8;

        }

        CoinManager.incrementUserBalanceAsync(coins, false, eventId, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // The callback can arrive after the fragment is gone, so nothing touches the UI
                // then. Only a failure shows a message.
                if (!isAlive()) {
                    return;
                }

                if (!response.isSuccess()) {
                    mBaseActivity.showMsgServerError(getString(R.string.error_message_coin_api_failed));
                } else {
                    return;
                }


            }
        });

    }


    private void requestUnlockCard(NewsFeedItem item) {
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
        // Coins are deducted first. The card is recorded as unlocked only when the deduction
        // succeeds.
        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!isAlive()) {
                    return;
                }
                dismissProgressDialog();
                if (!response.isSuccess()) {
                    showResponseError(response);
                } else {
                    // The item is added to the local unlocked list before the UnlockContent
                    // request is sent, and that request's result is not awaited.
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    mainUser.addUnlockedContent(String.valueOf(item.getId()));
                    APIRequest.Builder requestBuilder = RequestBuilder.getBuilder();
                    requestBuilder.setPathIds(mainUser.getId(), item.getId());
                    final APIRequest request = requestBuilder.build();
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, request);
                }
            }
        });
    }


    /**
     * For non-VIP users, a product that matches a subscription plan is saved as a subscription,
     * and VIP product ids go to the cancel or renew flow. Both paths return without marking any
     * card. All other purchases, including every purchase by a VIP user, are marked in the
     * carousel, the CTA list, the purchased map and the unlocked content.
     */
    @Override
    public void onPurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        MainUser mainUser = AppSession.getInstance().getMainUser();
        // Only the first product id of the purchase is read, so the purchase must carry at least
        // one, and any further ids in a multi-product purchase are ignored.
        String productId = purchase.getSkus().get(0);
        if(mainUser != null && !mainUser.isObvoMexVip()) {
            SubscriptionPackageData subscriptionPlans = AppDelegate.getInstance().getSubscriptionPlans();
            if (subscriptionPlans != null && subscriptionPlans.getSelectedSubscriptionSKUId(productId)!=null) {
                CurrentPackagePlan packagePlan = subscriptionPlans.getSelectedSubscriptionSKUId(productId);

                RestContext.saveUserSubscriptionServerOneTimeAsync(packagePlan.getPackage_id() + "", packagePlan.isMerchandiseEnable(), "", purchase.getPurchaseToken(), packagePlan.getType(), productId, packagePlan.getFixed_period_start_date() + "", packagePlan.getFixed_period_end_date(), null);

                return;
            } else if (productId.equals(getString(R.string.IAP_VIP_MONTHLY)) || productId.equals(getString(R.string.IAP_VIP_YEARLY)) || productId.equals(getString(R.string.IAP_VIP_NON_RENEWABLE))) {
                AppUtils.getselectedSku(productId, mskus);
                mBaseActivity.vipSubscriptionCancelOrRenew(purchase);
                return;
            }
        }

        if (listCarousalCards != null) {
            updateCarousalData(productId);
        }
        if (listCTAButton != null) {
            updateCTAData(productId);
        }
        addPurchasedProductInPurchasedList(productId);
        ContentAccessUtil.addToUnlockContent(productId);


    }

    /**
     * An existing entry is never replaced. A new one is a placeholder SKU with empty strings, and
     * nothing is added while the map is null.
     */
    private void addPurchasedProductInPurchasedList(String productId) {
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            HashMap<String, CustomSku> hashMap = InAppItemsBean.getInstance().getPurchasedItems();
            if (!hashMap.containsKey(productId)) {
                hashMap.put(productId, new CustomSku(productId, "", ""));
            }
        }
    }

    @Override
    public void onPurchaseError(int errorCode) {

        // The error code is not used; every purchase error shows the same warning.
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_purchase_product_error));
    }

    private void updateCTAData(String productId) {
        for (CTAButtonBean card : listCTAButton) {
            NewsFeedItem cardItem = card.getCard();
            // A CTA entry without a card ends the scan, so later entries are not checked.
            if(cardItem == null) return;
            if (!TextUtils.isEmpty(cardItem.getProductId())) {
                if (cardItem.getProductId().equals(productId)) {
                    cardItem.setPurchased(true);
                    // Only the first card with a matching product id is marked purchased.
                    break;
                }
            }
        }
    }

    private void updateCarousalData(String productId) {

        for (NewsFeedItem item : listCarousalCards) {
            if (!TextUtils.isEmpty(item.getProductId())) {
                if (item.getProductId().equals(productId)) {
                    item.setPurchased(true);
                    break;
                }
            }
        }
    }

}
