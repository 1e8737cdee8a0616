package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.filter.Filters;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.sharelocation.ShareLocationActivity;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.CScrollView;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleBuilderHomeActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.spotifyservice.SpotifyService;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONException;

/**
 * Mosaic Layout Based Home Screen
 */
public class MosaicHomeFragment extends BaseFragment implements SearchView.OnQueryTextListener, BillingStateListener, OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

    private boolean isOpenUrl;
    private CScrollView mScrollView;
    private CarousalView mCarousalView;
    private ProgressBar carousalProgressBar;
    private View carousalViewLayout;
    /**
     * Each fragment instance gets its own billing token from its hash code. The same token is
     * passed to both querySkuDetails and requestPurchase below.
     */
    private int billingManagerRequestToken = hashCode();
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();
    private Activity mActivity;
    private boolean isFetchingSkuDetailAgain;
    private BaseActivity mBaseActivity;

    /**
     * Sets the carousel to the full screen width. Its height becomes the smaller of half the
     * screen width and its measured height. For example, a 1080 px wide screen gives a 540 px cap,
     * so a measured 700 becomes 540 while a measured 400 stays 400.
     */
    private void getCarousalView(final View mRView) {
      mCarousalView = mRView.findViewById(R.id.carousal_view_home);
      // Posting defers this until the view has been laid out. Before that, getMeasuredHeight would
      // still be 0.
      mCarousalView.post(new Runnable() {
        @Override
        public void run() {

          int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
          int halfwidth = screenWidth / 2;
          if(halfwidth <= mCarousalView.getMeasuredHeight()) {
            carousalViewLayout.getLayoutParams().height = halfwidth;
            carousalViewLayout.getLayoutParams().width = screenWidth;
          } else {
            carousalViewLayout.getLayoutParams().height = mCarousalView.getMeasuredHeight();
            carousalViewLayout.getLayoutParams().width = screenWidth;
          }
        }
      });

      carousalProgressBar = mRView.findViewById(R.id.carousalpbImageLoading);
      AppUtils.changeIndeterminateProgressColor(getContext(), carousalProgressBar);
      mCarousalView.setOnImageClickListener(MosaicHomeFragment.this);
      mCarousalView.setScrollViewRef(mScrollView);
    }

    /**
     * Does nothing when the bean is null or has an empty button type. A card that is not available
     * to the user is dropped before any analytics are recorded.
     */
    private void performOperationWhenCtaClicked(CTAButtonBean bean) {
      if (bean != null && !TextUtils.isEmpty(bean.getButton_type())) {
        if(bean.getCard() != null) {
          boolean isAvailable = AppUtils.isAvailableToUser(getBaseActivity(), bean.getCard());
          if(!isAvailable) {
            //do  nothing , disable click
            return;
          }
        }
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("Content Type", "CTA Button");
        attributes.put("Post Name CTA Button", AppUtils.checkAndReturenMaxCharaterLimit(bean.getTitle()));
        // This check ignores case, but the switch below matches button types case-sensitively. A
        // type such as "Card" gets the card meta tags here and then falls to the default branch.
        if (bean.getButton_type().equalsIgnoreCase("card")) {
          AppUtils.setCleverTabMetaTags(attributes, AppDelegate.getInstance().getObvomexClient(), bean.getCard());
        }
        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Interactions", attributes);
        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent("CTA Button", "Feed Content Interactions", bean.getTitle());
        Filters filter = new Filters();

        // The gender firewall runs after the analytics events above, so a blocked tap is still
        // recorded. Only the Tamm interaction call below is skipped.
        if (filter.new GenderFireWallFilter().isCardRestrictedByGenderFirewall(bean)) {
          showWarningDialog(getString(R.string.you_can_not_access_this_content));
          return;
        }
        TammAnalyticsManager.callCtaInteractionAnalytics(bean.getId());
        // Button types not listed here do nothing, but the analytics above have already been sent.
        switch (bean.getButton_type()) {
          case "el":
            if (AppSession.getInstance().getMainUser().isGuest() && bean.isRestrictedByAgeOrGender()) {
              mBaseActivity.checkGuestUserWithWarning();
            } else if (!StringUtils.isBlank(bean.getExternal_link_url()) && bean.getExternal_link_url().startsWith("mailto:")) {
              AppUtils.openMailClient(mActivity, bean.getExternal_link_url());
            } else {
              Bundle headerBundle = null;
              // When isCustom_header is true, getCustom_header_setting must be non-null.
              if (bean.isCustom_header()) {
                headerBundle = new Bundle();
                headerBundle.putString("header_key", bean.getCustom_header_setting().getHeader_key());
                headerBundle.putString("header_value", bean.getCustom_header_setting().getHeader_value());
                headerBundle.putString("user_header_key", bean.getCustom_header_setting().getHeader_user_filed());
              }
              AppUtils.openUrl(mActivity, bean.getExternal_link_url(), !bean.isUse_external_browser(), true, headerBundle);
            }
            break;
          case "la":

            // This type only works when the AAP flag is enabled. Otherwise the user sees a
            // warning.
            if (Constants.IS_AAP_ENABLED) {
              if (AppSession.getInstance().getMainUser().isGuest() && bean.isRestrictedByAgeOrGender()) {
                mBaseActivity.checkGuestUserWithWarning();
              } else {
                AppUtils.launchAAPTopic(bean.getAap_screen(), getLifecycleActivity());
              }
            } else {
              showWarningDialog(R.string.alert_for_cta_aap_not_enable);
            }

            break;
          case "ft":
            if(bean.getFeatured_feed() != null ) {
              // The view event is sent before the access check, so locked topics are counted too.
              AppUtils.sendFeedTopicViewEvent(bean.getFeatured_feed().getName());
              if (!userHasAccess(bean.getFeatured_feed())) {
                return;
              }
              launchFeedTopic(bean.getFeatured_feed().get_id(), bean.getFeatured_feed().getName());
            }
            break;


          case "mp":
            if (AppSession.getInstance().getMainUser().isGuest() && bean.isRestrictedByAgeOrGender()) {
              mBaseActivity.checkGuestUserWithWarning();
            } else {
              Bundle bundle = new Bundle();
              bundle.putString("extra_page_title", bean.getIc_title());
              bundle.putInt("extra_css_type", 0);
              bundle.putString("extra_bg_color", bean.getIc_background_color());
              bundle.putString("extra_font_color", bean.getIc_text_color());
              AppUtils.openUrl(mActivity, bean.getMarkdown_content(), true, false, bundle);
            }
            break;
          case "rl":
            if (AppSession.getInstance().getMainUser().isGuest() && bean.isRestrictedByAgeOrGender()) {
              mBaseActivity.checkGuestUserWithWarning();
            } else {
              showLocationDialog();
            }
            break;
          case "ek":
            if (AppSession.getInstance().getMainUser().isGuest() && bean.isRestrictedByAgeOrGender()) {
              mBaseActivity.checkGuestUserWithWarning();
            } else {
              showEmojiKeyBoardPopup();
            }
            break;
          case "card":

            onCardClicked(bean.getCard());
            break;
          case "ct":
            if (AppSession.getInstance().getMainUser().isGuest() && bean.isRestrictedByAgeOrGender()) {
              mBaseActivity.checkGuestUserWithWarning();
            } else {
              // With the tab bar disabled, this branch does nothing and shows no message.
              if (Constants.IS_TAB_BAR_ENABLED) {
                String tabName = bean.getContent_type();
                Intent i = new Intent(mActivity, FeedActivity.class);
                i.putExtra("TAB_NAME", String.valueOf(tabName));
                i.putExtra("extra_from_class", HomeActivity.class.getName());
                i.putExtra("ct_btn_type",true);
                mActivity.startActivity(i);
              }
            }
            break;
          case "subs":
             isOpenUrl = AppUtils.showSubscription(getBaseActivity());
            break;
          case "sml":
            ShareLocationActivity.start(getLifecycleActivity(),
                bean.getTitle(),
                bean.getLocationAccuracy());
            break;
          case "sc":
            startActivity(new Intent(getLifecycleActivity(), ScheduleBuilderHomeActivity.class));
            break;
          case "us":
            // The search screen opens only when the guest check returns true.
            if (mBaseActivity.checkGuestUserWithWarning())
              ApplicationPager.openSearchActivity(mBaseActivity);
            break;

          case "forum":
            boolean isForumLocked = AppUtils.
                checkIfEntireForumIsLocked(getLifecycleActivity(), mBaseActivity);
            // The forum screen opens only when this check returns true.
            if (isForumLocked) {
              AppUtils.openForumScreen(mBaseActivity);
            }
            break;

          case "feed_all":
            AppUtils.openFeedScreen(mBaseActivity);
            break;
          case "favorites":

            if (mBaseActivity.checkGuestUserWithWarning()) {
              // Missing guest settings do not block favorites. Only an explicit false for
              // show_favorite shows the warning.
              if (AppDelegate.getInstance().getObvomexClient().getGuestUserSettings() != null) {
                if (!AppDelegate.getInstance().getObvomexClient().getGuestUserSettings().isShow_favorite()) {

                  showWarningDialog(getString(R.string.warning_msg_for_content_not_available));
                  return;
                }
              }
              ApplicationPager.openMyActivityWithDesiredTab(getLifecycleActivity(), getString(R.string.favorites));
            }
            break;
          case "spotify_single": {
            if (AppSession.getInstance().getMainUser().isGuest() && bean.isRestrictedByAgeOrGender()) {
              mBaseActivity.checkGuestUserWithWarning();
            } else {

              // With no network, nothing more happens here.
              if (SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                ArrayList<String> stringArrayList = new ArrayList<>();
                if (!TextUtils.isEmpty(bean.getPlaylistId())) {
                  stringArrayList.add(bean.getPlaylistId());
                  // Mode 0 is used for a single playlist id and mode 1 (below) for a list of ids.
                  // An empty id or an empty list shows a warning instead.
                  SpotifyService.INSTANCE.authenticateSpotify(0, stringArrayList);
                } else {
                  showWarningDialog("No playlist is added yet.");
                }
              }
            }
            break;
          }
          case "spotify_multiple": {
            if (AppSession.getInstance().getMainUser().isGuest() && bean.isRestrictedByAgeOrGender()) {
              mBaseActivity.checkGuestUserWithWarning();
            } else {
              if (SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                ArrayList<String> stringArrayList = new ArrayList<>();
                if (bean.getSpotify_playlists() != null && bean.getSpotify_playlists().size() > 0) {
                  stringArrayList.addAll(bean.getSpotify_playlists());
                  SpotifyService.INSTANCE.authenticateSpotify(1, stringArrayList);

                } else {
                  showWarningDialog("No playlist is added yet.");
                }
              }
            }
            break;
          }
          case "ar":
            //nothing
            break;
          case "ml":

            try {
              // A zero feed item id opens the show list with 2; "me" below does the same. "sl",
              // "se" and "ep" use 1. A non-zero id with no card opens nothing. Exceptions are
              // printed so a failure here does not leave this method.
              if (bean.getFeed_item_id() != 0) {
                if (bean.getCard() != null) {
                  openRelevantScreenForMoviesAndSeries(bean.getCard(), MosaicHomeFragment.this);
                }
              } else {
                ShowsListActivity.start(getLifecycleActivity(), 2);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }

            break;
          case "sl":
            try {
              if (bean.getFeed_item_id() != 0) {
                if (bean.getCard() != null) {
                  openRelevantScreenForMoviesAndSeries(bean.getCard(), MosaicHomeFragment.this);
                }
              } else {
                ShowsListActivity.start(getLifecycleActivity(), 1);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            break;
          case "me":
            try {
              if (bean.getFeed_item_id() != 0) {
                if (bean.getCard() != null) {
                  openRelevantScreenForMoviesAndSeries(bean.getCard(), MosaicHomeFragment.this);
                } else
                  AndroidLogger.logErrorMessage("card not " + bean.getCard());
              } else {
                ShowsListActivity.start(getLifecycleActivity(), 2);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            break;
          case "se":
            try {
              if (bean.getFeed_item_id() != 0) {
                if (bean.getCard() != null) {
                  openRelevantScreenForMoviesAndSeries(bean.getCard(), MosaicHomeFragment.this);
                } else
                  Log.e("Card not prasent", "card not " + bean.getCard());
              } else {
                ShowsListActivity.start(getLifecycleActivity(), 1);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            break;
          case "ep":
            try {
              if (bean.getFeed_item_id() != 0) {
                if (bean.getCard() != null) {
                  openRelevantScreenForMoviesAndSeries(bean.getCard(), MosaicHomeFragment.this);
                } else
                  Log.e("Card not prasent", "card not " + bean.getCard());
              } else {
                ShowsListActivity.start(getLifecycleActivity(), 1);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            break;
          case "mgs":
            //Guest user
            if (AppSession.getInstance().getMainUser().isGuest() && bean.isRestrictedByAgeOrGender()) {
              mBaseActivity.checkGuestUserWithWarning();
            } else {
              ApplicationPager.openGroupActivity(getLifecycleActivity());
            }
            break;
          case "elp":
            ApplicationPager.openScheduleEventActivity(getBaseActivity(), bean.getScheduleBuilderId());
            break;

          default:
            break;


        }
      }

    }

    private boolean userHasAccess(NewsFeedItem bean) {
      // A restricted guest gets the result of the guest check straight away. The unlock type is
      // never looked at and the saved news feed item is not cleared.
      if (AppSession.getInstance().getMainUser().isGuest() && bean.isRestrictedByAgeOrGender()) {
        return mBaseActivity.checkGuestUserWithWarning();
      }

      SharedPref sharedPref = SharedPref.getInstance(getLifecycleActivity());
      // This clears the saved item on every check that gets past the guest test, even when the
      // content turns out to be unlocked.
      sharedPref.removeSavedNewsFeedItem();

      // Every locked type returns false, so the caller stops. Unlocking then goes through the
      // dialog, coin, level or purchase flow started here. Only types outside these cases count as
      // unlocked.
      switch (bean.getUnlockType()) {
        case 4:
        case 7:
        case 10:
          if (mBaseActivity.checkGuestUserWithWarning()) {
            AccessControlBean accessControlBean = AccessControlBean.from(bean);
            Bundle bundle = new Bundle();
            bundle.putParcelable("access_control_bean", accessControlBean);
            new DialogActivity.Builder(getLifecycleActivity())
                .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                .dimBackground(true)
                .withExtras(bundle)
                .enableCloseButton(true)
                .show();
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
        case 1:
          if (mBaseActivity.checkGuestUserWithWarning()) {
            ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(bean));
          }
          return false;
        case 3:
          if (mBaseActivity.checkGuestUserWithWarning()) {
            ContentAccessUtil.unlockUserLevelCard(getLifecycleActivity(), AccessControlBean.from(bean));
          }
          return false;
        case 6:
          if (mBaseActivity.checkGuestUserWithWarning()) {
            // A missing SKU starts a fresh query instead of the popup, so the user has to tap
            // again once details arrive.
            if (bean.getSku() == null) {
              fetchSkuDetailAgain();
            } else {
              ContentAccessUtil.openVipPopUpForInAppPurchase(getLifecycleActivity(), AccessControlBean.from(bean));
            }
          }
          return false;
        case 11:
          // Unlike case 6, this opens the purchase popup even when the bean has no SKU.
          if (getBaseActivity().checkGuestUserWithWarning()) {
            ContentAccessUtil.openVipPopUpForInAppPurchase(getBaseActivity(), AccessControlBean.from(bean));
          }
          return false;
        default:
          //unlocked
          return true;
      }
    }

    /**
     * The flag is set before the query starts. The query asks for the ids held in
     * arrayListProductIdNotHavingSku as in-app products. getSubscription_controls must be non-null
     * here.
     */
    private void fetchSkuDetailAgain() {
      isFetchingSkuDetailAgain = true;
      mBaseActivity.getBilling().querySkuDetails(billingManagerRequestToken, arrayListProductIdNotHavingSku,
          BillingClient.SkuType.INAPP,
          AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
    }

    /**
     * Shows a full-screen dialog with a transparent background. Its content block is half the
     * screen width tall, for example 540 px on a 1080 px wide screen.
     */
    public void showEmojiKeyBoardPopup() {
      final Dialog dialog = new Dialog(mBaseActivity);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.dialog_emojikeyboard);
      Window window = dialog.getWindow();
      window.setGravity(Gravity.CENTER);
      WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
      lp.copyFrom(window.getAttributes());
      lp.width = WindowManager.LayoutParams.MATCH_PARENT;
      lp.height = WindowManager.LayoutParams.MATCH_PARENT;
      window.setAttributes(lp);
      window.setBackgroundDrawableResource(android.R.color.transparent);
      dialog.show();
      TextView  emojiTitle = dialog.findViewById(R.id.emoji_pop_up_text);
      LinearLayout emojiLayout = dialog.findViewById(R.id.emoji_root_layout);
      ViewGroup.LayoutParams emojiParam = emojiLayout.getLayoutParams();
      emojiParam.height = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
      emojiTitle.setText(getString(R.string.enable_makemoji_keyboard,AppSession.getInstance().getObvoMexClient().getName()));
      Button enableButton = dialog.findViewById(R.id.button_activate_emoji_keyboard);
      enableButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
          // Opens the system input method settings so the user can turn on the keyboard.
          Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
          startActivity(intent);
        }
      });
    }

    /**
     * With a null sku, the title is left unset and the buy button only dismisses the dialog.
     */
    public void showInAppPurchasePopup(CustomSku sku) {
      final Dialog dialog = new Dialog(mBaseActivity);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.dialog_inapp_purchase);
      Window window = dialog.getWindow();
      window.setGravity(Gravity.CENTER);
      WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
      lp.copyFrom(window.getAttributes());
      lp.width = WindowManager.LayoutParams.MATCH_PARENT;
      lp.height = WindowManager.LayoutParams.MATCH_PARENT;
      window.setAttributes(lp);
      window.setBackgroundDrawableResource(android.R.color.transparent);
      dialog.show();
      TextView emojiTitle = dialog.findViewById(R.id.inapp_pop_up_text);

      LinearLayout emojiLayout = dialog.findViewById(R.id.emoji_root_layout);
      // The background takes the primary colour from the CMS instead of the layout's own colour.
      emojiLayout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
      Button enableButton = dialog.findViewById(R.id.button_buy_inapp);
      if (sku != null)
        emojiTitle.setText(mBaseActivity.getString(R.string.inapp_purchase_title, sku.getPrice()));
      enableButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (sku != null) {
            try {
              // SkuDetails is built from the Gson JSON of CustomSku, so CustomSku's serialized
              // field names must match the keys SkuDetails parses. A JSONException is only
              // printed, and the dialog is still dismissed without a purchase.
              SkuDetails mSkuDetail = new SkuDetails(new Gson().toJson(sku));
              mBaseActivity.getBilling().requestPurchase(billingManagerRequestToken, mSkuDetail, BillingClient.SkuType.INAPP);
            } catch (JSONException e) {
              e.printStackTrace();
            }

          }
          dialog.dismiss();

        }
      });

      Button cancelButton = dialog.findViewById(R.id.button_cancel_inapp);
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });
    }

}
