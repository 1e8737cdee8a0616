/*
 * Decides whether the current user may open a news feed item, genre item or schedule item, and
 * when access is withheld, opens the matching unlock screen instead: a coin or status-level card,
 * a VIP pop-up, an in-app purchase callback or a notice of a VIP start date. The two public item
 * overloads read unlock type, coin cost, SKU and the age-or-gender flag off the item and pass them
 * to one private dispatcher keyed by unlock type. The card and pop-up helpers pass an
 * AccessControlBean to DialogActivity under the key "access_control_bean". addToUnlockContent
 * records an id on the session user before sending an UnlockContent request, while
 * addUserStatusLevels and addWebPurchase append CustomSku entries to a list the caller owns.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.DigitalPurchase;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.fragment.CoinAndStatusLevelVipFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.List;

/**
 * Holds no fields; user, client and API state all come from the AppSession singleton and
 * AppDelegate at call time.
 */
public class ContentAccessUtil {
    /**
     * A null item returns false without touching the activity. When the item has no access object,
     * the coin cost becomes 0 and the trial-lock flag false, so only the unlock type and
     * restriction flag decide the path.
     */
    public static boolean userHasAccess(final ParentBaseActivity activity, NewsFeedItem newsFeedItem, final IapUnlockCallback unlockCallback) {
        if (newsFeedItem == null) return false;

        return userHasAccess(activity, newsFeedItem, newsFeedItem.getId(), newsFeedItem.getUnlockType(),
                newsFeedItem.getAccess() != null ? newsFeedItem.getAccess().getCoinAccessCost() : 0,
                newsFeedItem.getSku(), newsFeedItem.getAccess() != null && newsFeedItem.getAccess().isLockedForTrialUser(),
                newsFeedItem.isRestrictedByAgeOrGender(), unlockCallback);
    }

    /**
     * The numeric genre id is turned into text for the dispatcher, so an id of 42 travels on as
     * "42".
     */
    public static boolean userHasAccess(final ParentBaseActivity activity, GenreItem genreItem, final IapUnlockCallback unlockCallback) {
        if (genreItem == null) return false;

        return userHasAccess(activity, genreItem, String.valueOf(genreItem.getId()), genreItem.getUnlockType(),
                genreItem.getAccess() != null ? genreItem.getAccess().getCoinAccessCost() : 0,
                genreItem.getSku(), genreItem.getAccess() != null && genreItem.getAccess().isLockedForTrialUser(),
                genreItem.isRestrictedByAgeOrGender(),  unlockCallback);
    }

    /**
     * Returns the access decision and, where access is withheld, opens the unlock screen as a side
     * effect. Types 3, 6, 4, 7, 2, 8 and 9 return false whether or not a screen opens; any type
     * not listed, such as 0 or 5, falls through to true.
     */
    private static boolean userHasAccess(final ParentBaseActivity activity, final Response contentItem, final String id, int unlockType,
                                         double coinCost, CustomSku sku, boolean isLockedForTrialUser, boolean isRestrictByAgeOrGender, final IapUnlockCallback unlockCallback) {

        // A guest opening age- or gender-restricted content gets the result of
        // checkGuestUserWithWarning as the answer, before the unlock type is looked at at all.
        if (AppSession.getInstance().getMainUser().isGuest() && isRestrictByAgeOrGender) {
            return activity.checkGuestUserWithWarning();
        }

        switch (unlockType) {

            // unlock with coins
            case 1:
                // The unlock card opens only when checkGuestUserWithWarning returns true; the bean
                // then carries the item's access details into the card.
                if (activity.checkGuestUserWithWarning()) {
                    AccessControlBean accessControlBean;
                    // Items of the three known types build the bean from their own fields; any
                    // other Response falls back to a bean filled from the separate arguments.
                    if (contentItem instanceof NewsFeedItem) {
                        NewsFeedItem newsFeedItem = (NewsFeedItem) contentItem;
                        accessControlBean = AccessControlBean.from(newsFeedItem);

                    } else if (contentItem instanceof FeaturedFeeds) {
                        FeaturedFeeds featuredFeeds = (FeaturedFeeds) contentItem;
                        accessControlBean = AccessControlBean.from(featuredFeeds);

                    } else if (contentItem instanceof GenreItem) {
                        GenreItem genreItem = (GenreItem) contentItem;
                        accessControlBean = AccessControlBean.from(genreItem);

                    } else {
                        accessControlBean = new AccessControlBean();
                        accessControlBean.setItemId(id);
                        accessControlBean.setCoinCost(coinCost);
                        accessControlBean.setProductSku(sku);
                        accessControlBean.setCoinCost(unlockType);

                    }
                    // Returning false after opening the card keeps the caller from opening the
                    // content until the unlock goes through.
                    unlockCoinCard(activity, accessControlBean);
                    return false;
                }
                // Reached only when checkGuestUserWithWarning returns false, and in this case the
                // method reports access.
                return true;
            // unlock by user status level
            case 3:
                // Same bean construction as the coin case, but the result is false on both
                // branches, so content is never opened directly from here.
                if (activity.checkGuestUserWithWarning()) {
                    AccessControlBean accessControlBean;
                    if (contentItem instanceof NewsFeedItem) {
                        NewsFeedItem newsFeedItem = (NewsFeedItem) contentItem;
                        accessControlBean = AccessControlBean.from(newsFeedItem);

                    } else if (contentItem instanceof FeaturedFeeds) {
                        FeaturedFeeds featuredFeeds = (FeaturedFeeds) contentItem;
                        accessControlBean = AccessControlBean.from(featuredFeeds);

                    } else if (contentItem instanceof GenreItem) {
                        GenreItem genreItem = (GenreItem) contentItem;
                        accessControlBean = AccessControlBean.from(genreItem);

                    } else {
                        accessControlBean = new AccessControlBean();
                        accessControlBean.setItemId(id);
                        accessControlBean.setCoinCost(coinCost);
                        accessControlBean.setProductSku(sku);
                        accessControlBean.setCoinCost(unlockType);

                    }
                    unlockUserLevelCard(activity, accessControlBean);
                }
                return false;
            // in-app purchase
            case 6:
                // A null callback means no purchase flow starts, yet the result is still false.
                if (activity.checkGuestUserWithWarning() && unlockCallback != null) {
                    unlockCallback.onIapUnlock(sku);
                }
                return false;
            // VIP pop-up carrying the item's access details
            case 4:
            case 7:
                if (activity.checkGuestUserWithWarning()) {
                    AccessControlBean accessControlBean;
                    if (contentItem instanceof NewsFeedItem) {
                        NewsFeedItem newsFeedItem = (NewsFeedItem) contentItem;
                        accessControlBean = AccessControlBean.from(newsFeedItem);

                    } else if (contentItem instanceof FeaturedFeeds) {
                        FeaturedFeeds featuredFeeds = (FeaturedFeeds) contentItem;
                        accessControlBean = AccessControlBean.from(featuredFeeds);

                    } else if (contentItem instanceof GenreItem) {
                        GenreItem genreItem = (GenreItem) contentItem;
                        accessControlBean = AccessControlBean.from(genreItem);

                    } else {
                        accessControlBean = new AccessControlBean();
                        accessControlBean.setItemId(id);
                        accessControlBean.setCoinCost(coinCost);
                        accessControlBean.setProductSku(sku);
                        accessControlBean.setCoinCost(unlockType);

                    }
                    // The bean rides in the extras so the pop-up can show this item's costs;
                    // vipPopUpType receives whether the session user already is a VIP.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("access_control_bean", accessControlBean);
                    DialogActivity.Builder builder = new DialogActivity.Builder(activity)
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .withExtras(bundle)
                            .dimBackground(true)
                            .enableCloseButton(true);
                    builder.show();
                }
                return false;
            // plain VIP pop-up
            case 2:
            case 8:

                // Unlike types 4 and 7, this pop-up gets no extras, so it opens without any item
                // details.
                if (activity.checkGuestUserWithWarning()) {
                    DialogActivity.Builder builder = new DialogActivity.Builder(activity)
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .dimBackground(true)
                            .enableCloseButton(true);
                    builder.show();

                }
                return false;
            // VIP subscription not started yet
            case 9:
                if (activity.checkGuestUserWithWarning()) {
                    // The start date is joined into the message exactly as the client's
                    // subscription controls return it.
                    SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setMessage("Your VIP Subscription will begin on " + subscriptionControlBean.getFixed_price_start_date()).setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            })
                            .create();
                    dialog.show();

                    // The dialog's buttons can only be fetched after show(), so the neutral button
                    // is recolored to the CMS primary color here; the null check guards a missing
                    // button.
                    Button nBtn = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    if (nBtn != null) {
                        nBtn.setTextColor(AppUtils.getObvomexPrimaryColorCms(activity));
                    }

                }

                return false;
        }
        // Any unlock type without a case, or one whose case returns nothing earlier, means the
        // item is open.
        return true;
    }

    /**
     * Returns true only when checkGuestUserWithWarning passes and the event is not both locked by
     * digital purchase and unpurchased; a locked, unpurchased event opens the purchase pop-up and
     * returns false, and a failed check returns false with no pop-up.
     */
    public static boolean userHasAccess(final BaseActivity activity, ScheduleItemModel viewEventData) {
        boolean hasAccess = true;
        if (activity.checkGuestUserWithWarning()) {
            if (viewEventData.isLockedByDigitalPurchase() && !viewEventData.isPurchased()) {
                openVipPopUpForInAppPurchase(activity, AccessControlBean.from(viewEventData));
                hasAccess = false;
            }

        } else {
            hasAccess = false;
        }
        return hasAccess;
    }

    /**
     * Opens CoinAndStatusLevelVipFragment in a dimmed DialogActivity with a close button, passing
     * the bean under "access_control_bean"; any Context that DialogActivity.Builder accepts works.
     */
    public static void unlockCoinCard(Context activity, AccessControlBean accessControlBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("access_control_bean", accessControlBean);
        DialogActivity.Builder builder = new DialogActivity.Builder(activity)
                .fragmentClass(CoinAndStatusLevelVipFragment.class)
                .dimBackground(true)
                .withExtras(bundle)
                .enableCloseButton(true);
        builder.show();
    }

    /**
     * Builds the same dialog as unlockCoinCard, with the same fragment and the same extras key.
     */
    public static void unlockUserLevelCard(Context activity, AccessControlBean accessControlBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("access_control_bean", accessControlBean);
        DialogActivity.Builder builder = new DialogActivity.Builder(activity)
                .fragmentClass(CoinAndStatusLevelVipFragment.class)
                .dimBackground(true)
                .withExtras(bundle)
                .enableCloseButton(true);
        builder.show();
    }

    /**
     * Shows the same fragment and bean key as the two card helpers above.
     */
    public static void openVipPopUpForInAppPurchase(Context activity, AccessControlBean accessControlBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("access_control_bean", accessControlBean);
        DialogActivity.Builder builder = new DialogActivity.Builder(activity)
                .fragmentClass(CoinAndStatusLevelVipFragment.class)
                .dimBackground(true)
                .withExtras(bundle)
                .enableCloseButton(true);
        builder.show();

    }

    /**
     * The caller's bundle is merged after the bean, so any key it shares, including
     * "access_control_bean", replaces the value put first.
     */
    public static void openVipPopUpForInAppPurchase(Context activity, AccessControlBean accessControlBean, Bundle bundle) {
        Bundle newBundle = new Bundle();
        newBundle.putParcelable("access_control_bean", accessControlBean);
        newBundle.putAll(bundle);
        DialogActivity.Builder builder = new DialogActivity.Builder(activity)
                .fragmentClass(CoinAndStatusLevelVipFragment.class)
                .dimBackground(true)
                .withExtras(newBundle)
                .enableCloseButton(true);
        builder.show();

    }

    /**
     * The progress dialog is dismissed first in the callback so it closes on both outcomes; only a
     * successful balance decrement unlocks the id, and a failure shows the response error instead.
     */
    private static void requestUnlockCard(final ParentBaseActivity activity, final String id, double coinCost) {
        activity.showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(coinCost, new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                activity.dismissProgressDialog();
                if (result.isSuccess()) {
                    addToUnlockContent(id);
                } else {
                    activity.showResponseError(result);
                }
            }
        });
    }

    /**
     * A null id returns before anything changes. Otherwise the id is added to the session user
     * first, so the content counts as unlocked locally even before the request, whose result is
     * not read here, completes.
     */
    public static void addToUnlockContent(String contentId) {
        if (contentId == null) {
            return;
        }

        MainUser user = AppSession.getInstance().getMainUser();
        user.addUnlockedContent(contentId);

        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(user.getId(), contentId);

        AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
    }

    /**
     * With a null bean the request carries only the user and content path ids. With a bean, a
     * non-empty package plan id on its digital purchase sets that id with the package option true;
     * otherwise an empty package id goes with the option false. Purchase id, device type, feed id
     * and purchase type are set in both cases.
     */
    public static void addToUnlockContent(String contentId, AccessControlBean accessControlBean) {
        if (contentId == null) {
            return;
        }

        MainUser user = AppSession.getInstance().getMainUser();
        user.addUnlockedContent(contentId);

        RequestBuilder.UnlockContentRequestBuilder builder = RequestBuilder.getUnlockRequestBuilder();
        builder.setPathIds(user.getId(), contentId);
        if (accessControlBean != null) {
            if (accessControlBean.getDigitalPurchase() != null && !TextUtils.isEmpty(accessControlBean.getDigitalPurchase().getPackage_plan_id())) {
                builder.setPackageId(accessControlBean.getDigitalPurchase().getPackage_plan_id());
                builder.setPackageOpt(true);
            } else {
                builder.setPackageOpt(false);
                builder.setPackageId("");
            }
            builder.setPurchaseId(contentId);
            builder.setDeviceType("android");
            builder.setFeedId(accessControlBean.getItemId());
            builder.setPurchaseType("IAP Digital Purchase");


        }

        AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
    }

    /**
     * Tiers are checked in the order bronze, silver, gold, platinum and only the first true one
     * adds an entry, named after supporter level 0 to 3 in that order; no tier flag adds nothing.
     * The client's supporter-level list must hold enough levels for the index that is chosen.
     */
    public static void addUserStatusLevels(Context context, AccessControlBean accessControlBean, List<CustomSku> esimPlanList) {
        if (accessControlBean.isBronzeAccess()) {
            esimPlanList.add(new CustomSku("user_level_status", context.getString(R.string.or_higher_status_level, AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(0).getName())));

        } else if (accessControlBean.isSilverAccess()) {
            esimPlanList.add(new CustomSku("user_level_status", context.getString(R.string.or_higher_status_level, AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(1).getName())));

        } else if (accessControlBean.isGoldAccess()) {
            esimPlanList.add(new CustomSku("user_level_status", context.getString(R.string.or_higher_status_level, AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(2).getName())));

        } else if (accessControlBean.isPlatinumAccess()) {
            esimPlanList.add(new CustomSku("user_level_status", context.getString(R.string.or_higher_status_level, AppSession.getInstance().getObvoMexClient().getClient_supporter_levels().get(3).getName())));

        }
    }

    /**
     * Adds one "web_purchase" entry only when the bean, list and context are present and the
     * digital purchase has a non-empty web product id; otherwise the list is unchanged.
     */
    public static void addWebPurchase(Context context, AccessControlBean accessControlBean, List<CustomSku> esimPlanList) {
        if (accessControlBean != null && esimPlanList != null && context != null && accessControlBean.getDigitalPurchase() != null && !TextUtils.isEmpty(accessControlBean.getDigitalPurchase().getWeb_product_id())) {
            CustomSku sku = new CustomSku();
            DigitalPurchase digitalPurchase = accessControlBean.getDigitalPurchase();
            String price = String.valueOf(digitalPurchase.getCost());
            // The cost is formatted only when its text parses as a whole number; on failure the
            // exception is logged and the raw cost text stays as the price.
            try {
                price = StringUtils.formatRelativeNumber(Long.parseLong(price));
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
            // Trimmed CTA text takes priority; only when it is empty does the title use the
            // or_purchase string with the formatted price.
            String title = !TextUtils.isEmpty(accessControlBean.getDigitalPurchase().getCta_text()) ? accessControlBean.getDigitalPurchase().getCta_text().trim() : context.getString(R.string.or_purchase, AppUtils.formatPrice(Float.parseFloat(price)));
            esimPlanList.add(new CustomSku("web_purchase", title, digitalPurchase, digitalPurchase.getPurchase_name()));
        }
    }


    /**
     * Receives the item's SKU when an in-app purchase unlock is chosen; the caller starts the
     * purchase itself.
     */
    public interface IapUnlockCallback {
        void onIapUnlock(CustomSku sku);
    }
}
