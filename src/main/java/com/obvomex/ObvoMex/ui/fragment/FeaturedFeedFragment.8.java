package com.obvomex.ObvoMex.ui.fragment;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.audioplayer.Audio;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;

public class FeaturedFeedFragment extends BaseFragment implements
    SearchView.OnQueryTextListener,
    AudioPlayerInterface.AudioPlayerCallback,
    BillingStateListener,
    NewsFeedAdapter.SongChangeProgress,
    OnSubItemClickListener<Response>,
    OnSubItemLongClickListener<Response>,
    BaseFragment.DownloaderListener,
    IDialogListener,
    ContentAccessUtil.IapUnlockCallback, GroupClickListener {

  private boolean isSearched = false;

  private int billingManagerRequestToken = this.hashCode();
  private boolean isCallToOnNewsFeedResponsePending;
  private NewsFeedResponse pendingNewsFeedResponse;
  private String pendingSearchQuery;
  private boolean pendingIsTabSelected;
  private boolean isPurchasesFetched;
  private boolean isFetchingSkuDetailAgain;
  private ArrayList<String> listProductId;
  private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();

  private List<CTAButtonBean> list;

  private NewsFeedAdapter adapter;
  private View mLoaderView;
  private MenuItem searchMenuItem;
  private SearchView searchView;
  private String searchQuery;

  /**
   * AAP specific values
   */
  private AudioPlayerInterface audioPlayerInterface;
  private RoundProgress roundProgress;
  private int currentPlayingSongIndex;
  private long currentSongDuration;
  private long songTotalDuration;
  private NewsFeedItem currentPlayingSong;

  public void showInAppPurchasePopup(final CustomSku sku) {
    final Dialog inAppDialog = new Dialog(getBaseActivity());
    inAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    inAppDialog.setContentView(R.layout.dialog_inapp_purchase);

    Window window = inAppDialog.getWindow();

    window.setGravity(Gravity.CENTER);

    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.copyFrom(window.getAttributes());
    //This makes the dialog take up the full width
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes(lp);
    window.setBackgroundDrawableResource(android.R.color.transparent);
    inAppDialog.show();

    TextView inappTitle = inAppDialog.findViewById(R.id.inapp_pop_up_text);
    LinearLayout rootLayout = inAppDialog.findViewById(R.id.emoji_root_layout);
    rootLayout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

    Button buttonBuyInApp = inAppDialog.findViewById(R.id.button_buy_inapp);

    if (null != sku) {
      inappTitle.setText(getBaseActivity().getString(R.string.inapp_purchase_title, sku.getPrice()));
    }
    buttonBuyInApp.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        try {
          if (null != sku) {
            ((BaseActivity)getBaseActivity()).getBilling()
                      .requestPurchase(billingManagerRequestToken,new SkuDetails(new Gson().toJson(sku)), "inapp");
          }

        } catch (JSONException e) {
                e.printStackTrace();
              }
        inAppDialog.dismiss();
      }
    });

    Button buttonCancel = inAppDialog.findViewById(R.id.button_cancel_inapp);
    buttonCancel.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        inAppDialog.dismiss();
      }
    });
  }

  private void rewardCoins(double coins, String contentType, String contentAction,
                           boolean shouldUnblockContent, boolean isAutoReward, int cmsId) {
    rewardCoins(coins, 0, contentType, contentAction, shouldUnblockContent, isAutoReward, cmsId);
  }

  private void rewardCoins(double coins, int cau, String contentType, String contentAction,
                           boolean shouldUnblockContent, boolean isAutoReward, int cmsId) {
    if (AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest()) {
      return;
    }

    String todaysDate = DateUtils.getTodayDate();
    // Product and article rewards are limited to two per day
    if (contentType.toLowerCase().equals("product") || contentType.toLowerCase().equals("article")) {
      if ((SharedPref.getInstance(getLifecycleActivity()).getCurrentDate() != null && todaysDate.equals(SharedPref.getInstance(getLifecycleActivity()).getCurrentDate()))) {
        if (contentType.toLowerCase().equals("product") && SharedPref.getInstance(getLifecycleActivity()).getProductCount() >= 2 || contentType.toLowerCase().equals("article") && SharedPref.getInstance(getLifecycleActivity()).getArticleCount() >= 2) {
          return;
        }
      } else {
        SharedPref.getInstance(getLifecycleActivity()).setCurrentDate(todaysDate);
        SharedPref.getInstance(getLifecycleActivity()).setArticleCount(0);
        SharedPref.getInstance(getLifecycleActivity()).setProductCount(0);
      }
      if (contentType.toLowerCase().equals("product") && SharedPref.getInstance(getLifecycleActivity()).getProductCount() < 2) {
        SharedPref.getInstance(getLifecycleActivity()).setProductCount(SharedPref.getInstance(getLifecycleActivity()).getProductCount() + 1);
      } else if (contentType.toLowerCase().equals("article") && SharedPref.getInstance(getLifecycleActivity()).getArticleCount() < 2) {
        SharedPref.getInstance(getLifecycleActivity()).setArticleCount(SharedPref.getInstance(getLifecycleActivity()).getArticleCount() + 1);
      }


    } else if ((!shouldUnblockContent) && (contentType.toLowerCase().equals("video") ||
        (contentType.toLowerCase().equals("socialitem") && contentAction.equalsIgnoreCase("video")))) {
      if (!AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), SharedPref.getInstance(getLifecycleActivity()).getTimeofVedioReward()))
        return;

      long timeofVideoReward = System.currentTimeMillis();
      SharedPref.getInstance(getLifecycleActivity()).saveTimeofVedioReward(timeofVideoReward);
    }
    CoinManager.incrementUserBalanceAsync(coins, cau, isAutoReward, cmsId, new OnResultListener<com.obvomex.ObvoMex.api.model.response.Response>() {
      @Override
      public void onResult(Response item) {
        if (!isAlive())
          return;
        if (!item.isSuccess()) {
          getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
          return;
        }
      }
    });
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    isSearched = true;
    if (ObvomexPrefs.getAppPrefs(getLifecycleActivity()).isFromOutsideSearch()) {
      MenuItemCompat.expandActionView(searchMenuItem);
      searchView.setQuery(query, false);
      ObvomexPrefs.getAppPrefs(getLifecycleActivity()).removeKeyIsFromOutsideSearch();
    }
    searchView.clearFocus();

    if (adapter != null) {
      adapter.clear();
      killFeedAudioPlayer();
      adapter.setPagination(null);
      adapter.setPageInfo(null);
      adapter.notifyDataSetChanged();
    }
    searchQuery = query;
    if (isAlive()) {
      mLoaderView.setVisibility(View.VISIBLE);
    }
    requestFeaturedFeedsDetails(query, false);
    return true;
  }

  @Override
  public boolean onQueryTextChange(String query) {
    searchQuery = query;
    return false;
  }

  private void playVideoSocial(NewsFeedItem feedItem) {
    FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(feedItem.getType());

    if (feedItem.getContent().getAction().equalsIgnoreCase("link")) {
      if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
        Intent imageIntent = new Intent(getLifecycleActivity(), ImageViewActivity.class);
        imageIntent.setData(Uri.parse(feedItem.getContent().getChild_card_type() == 1 ? feedItem.getContent().getCard_image() : feedItem.getAftyDiscussionImageUrlForLargePhoto()));
        startActivity(imageIntent);
      } else {
        if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getUrl())
            && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
          openLink(getBaseActivity(), feedItem.getContent().getUrl(), !(feedItem.getContent().isOpen_externally_on_android()), true);
        }
      }
    } else if (feedItem.getContent().getAction().equalsIgnoreCase("video")) {
      if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getUrl())) {
        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
          rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), feedItem.getType(), feedItem.getContent().getAction(), false, false, 6);
        }
        openLink(getBaseActivity(), feedItem.getContent().getUrl(), !(feedItem.getContent().isOpen_externally_on_android()), true);
      }

    } else if (feedItem.getContent().getAction().equalsIgnoreCase("photo")) {
      if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
        Intent imageIntent = new Intent(getLifecycleActivity(), ImageViewActivity.class);
        imageIntent.setData(Uri.parse(feedItem.getContent().getChild_card_type() == 1 ? feedItem.getContent().getCard_image() : feedItem.getAftyDiscussionImageUrlForLargePhoto()));
        startActivity(imageIntent);
      } else {
        if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getUrl())
            && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
          openLink(getBaseActivity(), feedItem.getContent().getUrl(), !(feedItem.getContent().isOpen_externally_on_android()), true);
        }
      }
    }
  }

  // Beginning of billing Related implementation.

  @Override
  public void onPurchase(Purchase purchase) {
    if (purchase == null) return;

    ContentAccessUtil.addToUnlockContent(purchase.getSkus().get(0));
    if (purchase != null && adapter != null) {
      String productId = purchase.getSkus().get(0);
      addPurchasedInformationToList(purchase);
      addPurchasedProductInPurchasedList(productId);
    }
  }

  private void addPurchasedProductInPurchasedList(String productId) {
    if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
      HashMap<String, CustomSku> purchasedItems = InAppItemsBean.getInstance().getPurchasedItems();

      if (!purchasedItems.containsKey(productId)) {
        purchasedItems.put(productId, new CustomSku(productId));
      }
    }
  }

  @Override
  public void onPurchaseError(int responseCode) {
    getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_purchase_product_error));
  }

  @Override
  public void onSkuDetails(List<? extends SkuDetails> skuDetailsList) {
    if (isFetchingSkuDetailAgain) {
      isFetchingSkuDetailAgain = false;
      if (skuDetailsList == null) {
        showErrorIAPFetch();
        return;
      } else if (skuDetailsList.size() == 0) {
        showErrorIAPFetch();
        return;
      }

      List<CustomSku> list = AppUtils.getCustomSkuFromSkuDetails((List<SkuDetails>)skuDetailsList);
      updateNewsFeedItems(list);
      return;
    }

    List<CustomSku> list = AppUtils.getCustomSkuFromSkuDetails((List<SkuDetails>)skuDetailsList);
    if (skuDetailsList == null && isCallToOnNewsFeedResponsePending) {
      if (listProductId != null && listProductId.size() > 0) {
        arrayListProductIdNotHavingSku.addAll(listProductId);
      }
      onNewsFeedResponse(pendingNewsFeedResponse, pendingSearchQuery,null);
    } else if (skuDetailsList.size() == 0) {
      if (listProductId != null && listProductId.size() > 0) {
        arrayListProductIdNotHavingSku.addAll(listProductId);
      }
      onNewsFeedResponse(pendingNewsFeedResponse, pendingSearchQuery,null);
    }else {
      HashMap<String, CustomSku> customSkuHashMap = new HashMap<>();
      for (CustomSku customSku : list) {
        customSkuHashMap.put(customSku.getSku(), customSku);
      }
      onNewsFeedResponse(pendingNewsFeedResponse, pendingSearchQuery,customSkuHashMap);
    }
  }

  private void showErrorIAPFetch() {
    getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_fetch_product_error));
  }

  private void updateNewsFeedItems(List<CustomSku> list) {
    if (list == null) return;

    HashMap<String, CustomSku> customSkuHashMap = new HashMap<>();
    for (CustomSku customSku : list) {
      customSkuHashMap.put(customSku.getSku(), customSku);
    }
    List<Response> responses = adapter.getAllItems();
    for (Response response : responses) {
      NewsFeedItem newsFeedItem = (NewsFeedItem)response;
      if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && !newsFeedItem.isPurchased() && customSkuHashMap.containsKey(newsFeedItem.getProductId())) {
        newsFeedItem.setSku(customSkuHashMap.get(newsFeedItem.getProductId()));
      }
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onGetPurchases(HashMap<String, CustomSku> skuHashMap) {
    InAppItemsBean.getInstance().setPurchasedItems(skuHashMap);
    isPurchasesFetched = true;

    requestFeaturedFeedsDetails(pendingSearchQuery, pendingIsTabSelected);
  }

  private void addPurchasedInformationToList(Purchase purchase) {
    String productId = purchase.getSkus().get(0);
    String transactionId = purchase.getOrderId();
    List<Response> responses = adapter.getAllItems();
    for (Response response : responses) {
      NewsFeedItem newsFeedItem = (NewsFeedItem)response;

      if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && newsFeedItem.getProductId().equals(productId)) {

        // analytics
        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_CATEGORY,
                GoogleAnalyticsProvider.PURCHASE_INTENT_LINKS_ACTION_CARD,
                newsFeedItem.getContent().getTitle());

        AppDelegate.getInstance().getAnalyticsProvider().recordChargedEvent(
                AppUtils.getChargedDetail(newsFeedItem.getSku().getPriceAmount(), newsFeedItem.getSku().getPrice_currency_code(), "Android Play Store", transactionId),
                AppUtils.getItemDetail("Feed Card Purchase", newsFeedItem.getDisplayTitle(getContext()), 1, null)
        );

        newsFeedItem.setPurchased(true);
        adapter.notifyDataSetChanged();
        break;
      }
    }
  }

  /**
   * Start of AAP callbacks
   */

  private void setAllSongPause(List<Response> responses) {
    for (int i = 0; i < responses.size(); i++) {
      NewsFeedItemContent content = ((NewsFeedItem)responses.get(i)).getContent();
      content.setPlaying(false);
      content.setRunningMediaState(false);
    }
  }

  @Override public void onDissmissProgress() {
    onSongResume();
  }

  @Override public void onPreparedAudio(Audio audio,int duration) {
      songTotalDuration = (duration/100);
      if (isInvalidIndex()) {
        return;
      }
      adapter.getItem(currentPlayingSongIndex).getContent().setProgressMaxTime(songTotalDuration);
  }

  @Override public void onPlayingNextSong(int newPlayingTrackIndex) {
    if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {
      if (currentPlayingSongIndex != -1) {
        if ( currentPlayingSongIndex > adapter.getCount() - 1){
          return;}
        adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(false);
      }
      try{
        setAllSongPause(adapter.getAllItems());
        currentPlayingSong = ((NewsFeedItem)audioPlayerInterface.getOriginalPlaylist().get(newPlayingTrackIndex));
        currentPlayingSongIndex = adapter.getItemPosition(currentPlayingSong);
        adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(audioPlayerInterface.isPlaying());
        adapter.getItem(currentPlayingSongIndex).getContent().setRunningMediaState(true);
        roundProgress.setProgress(0);
      }catch (Exception e){
        currentPlayingSong = null;
        currentPlayingSongIndex = -1;
      }

      getLifecycleActivity().runOnUiThread(new Runnable() {
        @Override public void run() {
          adapter.notifyDataSetChanged();
        }
      });
    }
  }

  public void refreshSong(){
    if (Constants.IS_AAP_ENABLED && audioPlayerInterface != null && audioPlayerInterface.isStarted() && audioPlayerInterface.getCurrentAudio() != null) {
      onPlayingNextSong(audioPlayerInterface.getCurrentAudio().getPosition());
    }
  }

  private boolean isInvalidIndex(){
    return currentPlayingSongIndex > (adapter.getCount() - 1) || currentPlayingSongIndex < 0;
  }

  @Override public void onSongResume() {
    if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {
      if (isInvalidIndex()) {
        return;
      }
      adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(true);
      getLifecycleActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          adapter.notifyDataSetChanged();
        }
      });
    }
  }

  @Override
  public void onSongPause() {
    if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {
      if (isInvalidIndex()) {
        return;
      }
      adapter.getItem(currentPlayingSongIndex).getContent().setPlaying(false);
      getLifecycleActivity().runOnUiThread(new Runnable() {
        @Override public void run() {
          adapter.notifyDataSetChanged();
        }
      });
    }
  }

  @Override
  public void onTimeChange(long seekPosition) {
      seekPositionChange(seekPosition);
  }

  private void seekPositionChange(long seekPosition) {
    if (audioPlayerInterface.currentScreentype == AudioPlayerFragment.screen_type.CARD) {
      if (isInvalidIndex()) {
        return;
      }
      final NewsFeedItem feedItem = adapter.getItem(currentPlayingSongIndex);
      currentSongDuration = seekPosition / 100;
      if(feedItem.getContent().getProgressMaxTime() == 0) {
        feedItem.getContent().setProgressMaxTime(audioPlayerInterface.getPausedSongTotalDuration()/100);
      }
      feedItem.getContent().setProgressTimeChanged(currentSongDuration);
      getLifecycleActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          refreshChild(feedItem);
        }
      });
    }
  }

}
