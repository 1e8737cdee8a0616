package com.obvomex.ObvoMex.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.audioplayer.FeedAudioPlayer;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one featured feed as a list of cards. It handles audio playback, download progress, coin
 * rewards and unlocking locked feeds.
 */
public class FeaturedFeedFragment extends BaseFragment implements SearchView.OnQueryTextListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, NewsFeedAdapter.SongChangeProgress, OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener, IDialogListener, ContentAccessUtil.IapUnlockCallback, GroupClickListener {


    private ListView listView;
    private NewsFeedAdapter adapter;
    private SwipeRefreshLayout mSwipeLayout;
    private String searchQuery;
    private List<CTAButtonBean> list;
    private FeaturedFeedActivity featuredFeedActivity;
    private BaseActivity mBaseActivity;
    private NewsFeedItem currentPlayingSong;
    private int currentPlayingSongIndex;
    private int featuredFeedId;
    private boolean doShowView = false;

    enum updateType {
        UPDTAE_PLAY_PAUSE,
        UPDATE_TIME,
        UPDATE_PROGRESS
    }


    private void rewardCoins(double coinValue, String type, String subType) {

        String currentDate = DateUtils.getTodayDate();

        if ((type.toLowerCase().equals("product")) || (type.toLowerCase().equals("article"))) {


            if (SharedPref.getInstance(getLifecycleActivity()).getCurrentDate() != null && currentDate.equals(SharedPref.getInstance(getLifecycleActivity()).getCurrentDate())) {


                if ((type.toLowerCase().equals("product") && SharedPref.getInstance(getLifecycleActivity()).getProductCount() >= 2) || (type.toLowerCase().equals("article") && SharedPref.getInstance(getLifecycleActivity()).getArticleCount() >= 2)) {

                    return;
                }

            } else {

                SharedPref.getInstance(getLifecycleActivity()).setCurrentDate(currentDate);
                SharedPref.getInstance(getLifecycleActivity()).setArticleCount(0);
                SharedPref.getInstance(getLifecycleActivity()).setProductCount(0);

            }

            // The counter is bumped before the server call and is not rolled back if the call
            // fails. Types other than product, article and video have no cap and no cooldown.
            if (type.toLowerCase().equals("product") && SharedPref.getInstance(getLifecycleActivity()).getProductCount() < 2) {

                SharedPref.getInstance(getLifecycleActivity()).setProductCount(1 + SharedPref.getInstance(getLifecycleActivity()).getProductCount());

            } else if (type.toLowerCase().equals("article") && SharedPref.getInstance(getLifecycleActivity()).getArticleCount() < 2) {

                SharedPref.getInstance(getLifecycleActivity()).setArticleCount(1 + SharedPref.getInstance(getLifecycleActivity()).getArticleCount());

            }


        } else if (type.toLowerCase().equals("video") ||
                (type.toLowerCase().equals("socialitem") && subType.equalsIgnoreCase("video"))) {

            // The video reward is skipped unless AppUtils.isTimeIsGreatorThanThreeMinute accepts
            // the gap since the stored reward time. The new time is saved before the coin call, so
            // a failed call still uses up the window.
            if (!AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), SharedPref.getInstance(getLifecycleActivity()).getTimeofVedioReward())) {
                return;
            }

            SharedPref.getInstance(getLifecycleActivity()).saveTimeofVedioReward(System.currentTimeMillis());

        }

        // The default of -1 is sent for any type not listed below. A null type throws on
        // toLowerCase(). subType is only read when type is "socialitem".
        int subtypeCoin = -1;
        if (type.toLowerCase().equals("product")) {

            subtypeCoin = 9;

        } else if (type.toLowerCase().equals("article")) {

            subtypeCoin = 7;


        } else if (type.toLowerCase().equals("video") ||
                (type.toLowerCase().equals("socialitem") && subType.equalsIgnoreCase("video"))) {

            subtypeCoin = 6;

        } else if (type.toLowerCase().equals("audiotrack")) {

            subtypeCoin = 8;

        }

        CoinManager.incrementUserBalanceAsync(coinValue, false, subtypeCoin, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {

                // The fragment may be detached by the time the async result arrives. A failed call
                // only shows an error, since the local counters were already updated.
                if (!isAlive()) return;
                if (response.isSuccess() == false) {
                    mBaseActivity.showMsgServerError(getString(R.string.error_message_coin_api_failed));
                    return;
                }
            }

        });


    }

    private void openFeedActivity(NewsFeedItem cardBean) {
        // When the tab bar is disabled, tapping a card opens nothing.
        if (Constants.IS_TAB_BAR_ENABLED) {

            // A card from the feed this screen already shows is wrapped in a one-card response and
            // shown in place, after switching to its tab, instead of starting a new activity.
            if (this.featuredFeedActivity != null && cardBean.isOfSameFeedTopic(this.featuredFeedId)) {

                NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                ArrayList<NewsFeedItem> cards = new ArrayList<>();
                cards.add(cardBean);
                newsFeedResponse.setCards(cards);
                this.featuredFeedActivity.moveToSelectedPosition(cardBean.getType());
                onNewsFeedResponse(newsFeedResponse, null, null);

            } else if (AppUtils.shouldOpenInFeedtopicScreen(cardBean)) {

                // A feed-topic card opens nothing when its feed is not in the session or
                // userHasAccess denies it.
                FeaturedFeeds featuredFeed = AppSession.getInstance().getFeaturedFeedByID(cardBean.getThemeInfo().getId());
                if (featuredFeed != null) {
                    boolean unlocked = userHasAccess(featuredFeed);
                    if (unlocked == false) {
                        return;
                    }
                    Intent intent = new Intent(mBaseActivity, FeaturedFeedActivity.class);
                    intent.putExtra("TAB_NAME", String.valueOf(cardBean.getType()));
                    intent.putExtra("CARD_DATA", cardBean.toBundle());
                    intent.putExtra("selected_featured_feed_id", cardBean.getThemeInfo().getId());
                    intent.putExtra("selected_featured_feed_name", cardBean.getThemeInfo().getName());
                    intent.putExtra("newsfeed_show_logo_or_title", featuredFeed.getLogo_title_toggle());
                    intent.putExtra("newsfeed_show_logo_url", featuredFeed.getLogo_image());
                    intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());
                    // REORDER_TO_FRONT brings an existing instance of the target activity forward
                    // instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);

                }

            } else {
                Intent intent = new Intent(mBaseActivity, FeedActivity.class);
                intent.putExtra("TAB_NAME", String.valueOf(cardBean.getType()));
                intent.putExtra("CARD_DATA", cardBean.toBundle());
                intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResetUiAfterDeletingFile(NewsFeedItem model) {

        // Clearing the file flags and the token makes the row show as not downloaded again.
        model.isExistingFile = false;
        model.audioToken = 0;
        model.setIsDownloading(false);
        updateDownloadingStatus(model);
    }

    @Override
    public void updateDownloadedItem(NewsFeedItem model) {
        updateDownloadingStatus(model);
    }

    private void updateDownloadingStatus(final NewsFeedItem model) {

        // A null model is ignored. The work then runs on the UI thread because it touches list
        // views.
        if (model == null) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Just update the view that needs to refresh.
                final int start = listView.getFirstVisiblePosition();
                final int end = listView.getLastVisiblePosition();
                for (int index = start; index <= end; index++) {
                    try {
                        NewsFeedItem item = (NewsFeedItem) listView.getItemAtPosition(index);
                        if (item == null) continue;

                        if (model.getId().equals(item.getId())) {
                            // ListView children are indexed from the first visible row, so the
                            // adapter position is shifted by start. Rows that are off screen are
                            // not updated at all.
                            View child = listView.getChildAt(index - start);
                            ProgressBar mProgreesDownload = (ProgressBar) child.findViewById(R.id.progress_download);
                            // A row whose bar is visible and already at 100 is left alone. Once
                            // onDownloadFinished has drawn the full bar, later updates for that
                            // item stop here.
                            if ((mProgreesDownload.getProgress() == 100) && mProgreesDownload.getVisibility() == View.VISIBLE) {
                                return;
                            }
                            // The state is copied onto the item the list holds, which can be a
                            // different object from the model passed in.
                            if (model.isDownloading() == true) {
                                item.setIsDownloading(true);
                                item.setPercent(model.getPercent());
                            } else {
                                item.setIsDownloading(false);
                                item.setPercent(0);
                            }
                            // Rebinding this single row with the existing child as convertView
                            // refreshes it in place, without calling notifyDataSetChanged on the
                            // whole list.
                            listView.getAdapter().getView(index, child, listView);
                            return;
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void onDownloadProcess(long id, NewsFeedItem model, int percent, long fileSize) {
        super.onDownloadProcess(id, model, percent, fileSize);
        model.setPercent(percent);
        model.setIsDownloading(true);
        updateDownloadingStatus(model);
    }

    @Override
    public void onDownloadFinished(long id, NewsFeedItem model) {
        super.onDownloadFinished(id, model);
        model.setPercent(100);
        model.setIsDownloading(true);
        updateDownloadingStatus(model);
    }

    @Override
    public void onDownloadingError(NewsFeedItem model) {
        if (model == null) return;
        model.setPercent(0);
        model.setIsDownloading(false);
        updateDownloadingStatus(model);
    }

    private boolean userHasAccess(FeaturedFeeds feed) {

        // For guests, feeds restricted by age or gender return whatever checkGuestUserWithWarning
        // returns, before the unlock type is looked at.
        if (AppSession.getInstance().getMainUser().isGuest() &&
                feed.isRestrictedByAgeOrGender()) {
            return mBaseActivity.checkGuestUserWithWarning();
        }


        // Each locked unlock type (4, 2/8, 1, 3) returns false right away, even when an unlock
        // flow is started, so the caller does not open the feed. Any other value, including 0,
        // grants access.
        int unlockType = feed.getUnlockType();
        if (unlockType == 4) {
            // show vipDialog
            boolean guestUser = mBaseActivity.checkGuestUserWithWarning();
            if (guestUser) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("access_control_bean", AccessControlBean.from(feed));
                new DialogActivity.Builder(getLifecycleActivity())
                        .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .withExtras(bundle)
                        .dimBackground(true).enableCloseButton(true)
                        .show();
            }
            return false;

        } else if (unlockType == 2 ||
                unlockType == 8) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                new DialogActivity.Builder(getLifecycleActivity())
                        .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true).enableCloseButton(true)
                        .show();
            }
            return false;

        } else if (unlockType == 1) {

            if (mBaseActivity.checkGuestUserWithWarning()) {
                unlockCoinCard(feed);
            }
            return false;

        } else if (unlockType == 3) {
            boolean guestUser = mBaseActivity.checkGuestUserWithWarning();
            if (guestUser) {
                ContentAccessUtil.unlockUserLevelCard(getLifecycleActivity(), AccessControlBean.from(feed));
            }
            return false;

        } else {
            // unlocked. Let user see item.
            return true;
        }
    }

    private void unlockCoinCard(final FeaturedFeeds item) {
        String coinsName = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null
                && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            coinsName = AppSession.getInstance().getObvoMexClient().getCoins_name();
        }

        MainUser user = AppSession.getInstance().getMainUser();
        // The balance is sufficient when it equals the cost; only a cost strictly above the
        // balance leads to the purchase prompt.
        if (item.getAccess().getCoinAccessCost() > user.getCoinBalance()) {

            // This value is captured once, so the OK listener below acts on the state at the time
            // the dialog was built.
            boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
            String body = AppSession.getInstance().getObvoMexClient().canPurchaseCoins() ?
                    getString(R.string.warning_msg_not_enough_coins, coinsName) :
                    getString(R.string.warning_msg_not_enough_coins_purchase_disabled, coinsName, coinsName);

            // purchase coins if no coins
            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity())
                    .setMessage(body)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (canPurchaseCoins) {
                                Intent intent = new Intent(getLifecycleActivity(), ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });
            // The Cancel button is only added when coins can be bought. Otherwise OK is the only
            // way to close the prompt.
            if (canPurchaseCoins) {
                builder.setNegativeButton(R.string.cancel, null);
            }
            AlertDialog dialog = builder.create();
            dialog.show();

            // getButton returns buttons only after show(), so styling must follow show(). The null
            // checks cover buttons that were never added.
            Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neutralButton != null) {
                neutralButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                neutralButton.setAllCaps(false);
            }
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                negativeButton.setAllCaps(false);
            }
        } else {
            // spend coins
            String coins = StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost());
            String body = getString(R.string.warning_msg_spent_coins, coins, coinsName);
            AlertDialog dialog = new AlertDialog.Builder(getLifecycleActivity())
                    .setMessage(body)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestUnlockCard(item);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            dialog.show();

            Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neutralButton != null) {
                neutralButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                neutralButton.setAllCaps(false);
            }
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
                negativeButton.setAllCaps(false);
            }
        }
    }

    private void requestUnlockCard(final FeaturedFeeds item) {
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);

        // The coins are taken first. Only when that succeeds is the unlock recorded locally and
        // sent to the server.
        CoinManager.decrementUserBalanceAsync(
                item.getAccess().getCoinAccessCost(),
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        if (!isAlive()) return;
                        dismissProgressDialog();

                        if (response.isSuccess() == false) {
                            showResponseError(response);
                            return;
                        }

                        MainUser user = AppSession.getInstance().getMainUser();
                        // The local unlock is recorded before the UnlockContent request, and that
                        // request has no result handling. If it fails, the coins are already
                        // spent.
                        user.addUnlockedContent(String.valueOf(item.get_id()));

                        APIRequest.Builder requestBuilder = RequestBuilder.getBuilder();
                        requestBuilder.setPathIds(user.getId(), item.get_id());
                        AppDelegate.getAPIClient().request(RequestType.UnlockContent, requestBuilder.build());
                    }
                }
        );
    }


    public void refreshList() {
        // This may be called before the views or the adapter exist. In that case it does nothing.
        if (adapter == null || mSwipeLayout == null) return;
        mSwipeLayout.setRefreshing(true);
        adapter.clear();
        // Playback is stopped after the items are cleared, so the playing item is not left
        // pointing into the old list. A null pagination makes the request start again from the
        // first page.
        killFeedAudioPlayer();
        adapter.setPagination(null);
        requestFeaturedFeedsDetails(searchQuery, false);
    }

    public void showSearchView(boolean visibility) {
        // This only stores the flag; nothing shown here reads it.
        doShowView = visibility;
    }


    private void playFeedAudio(NewsFeedItem cardItemAdapter, View mView, int position) {

        // The row state only changes when the one-argument playFeedAudio returns true.
        if (playFeedAudio(cardItemAdapter)) {

            // The previous song's row is reset only when a different item starts. Replaying the
            // same id keeps its state.
            if (currentPlayingSong != null && !currentPlayingSong.getId().equals(cardItemAdapter.getId())) {

                currentPlayingSong.getContent().setIsBuffering(false);
                currentPlayingSong.getContent().setPlaying(false);
                currentPlayingSong.getContent().setRunningMediaState(false);
                refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                refreshChild(updateType.UPDATE_PROGRESS);
            }

            this.currentPlayingSong = cardItemAdapter;
            this.currentPlayingSongIndex = position;
            setFeedAudioPlayerListener(feedAudioPlayerListener);


        }
    }


    @Override
    public void setFeedAudioPlayerListener(FeedAudioPlayer.FeedAudioPlayerListener feedAudioPlayerListener) {
        // The argument is ignored. This always installs a listener bound to currentPlayingSong, so
        // it must be set again after currentPlayingSong changes.
        super.setFeedAudioPlayerListener(new FeedAudioPlayer.FeedAudioPlayerListener() {
            @Override
            public void onPreparedAudio(int maxTime) {


                if (currentPlayingSong != null) {

                    currentPlayingSong.getContent().setRunningMediaState(true);
                    currentPlayingSong.getContent().setProgressMaxTime(maxTime);
                    currentPlayingSong.getContent().setPlaying(true);


                }

                // The prepared state is not redrawn on its own here. The only refresh comes from
                // clearing the buffering flag.
                dismissProgressBar();
            }

            @Override
            public void onCompletedAudio() {

                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setRunningMediaState(false);
                    currentPlayingSong.getContent().setIsBuffering(false);
                    currentPlayingSong.getContent().setPlaying(false);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);

                }


            }

            @Override
            public void onConnectionError() {

            }

            @Override
            public void onPaused() {


                if (currentPlayingSong != null) {

                    currentPlayingSong.getContent().setPlaying(false);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);


                }
            }

            @Override
            public void onPlaying() {

                if (currentPlayingSong != null) {

                    currentPlayingSong.getContent().setPlaying(true);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);


                }
            }


            @Override
            public void onTimeChanged(final long time) {

                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setProgressTimeChanged(time);
                    // Only the time callback switches to the UI thread before refreshing; the
                    // other callbacks call refreshChild on whatever thread they arrive on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            refreshChild(updateType.UPDATE_TIME);


                        }
                    });

                }

            }

            @Override
            public void onError(String msg) {
                showAlert(String.format(getString(R.string.msg_error_playing_audio), "audio"), R.string.error, null);

            }

            @Override
            public void onBufferingStatusChanged(boolean isBuffer) {
                if (isBuffer) {
                    showProgressBar();
                } else {
                    dismissProgressBar();
                }

            }


            private void dismissProgressBar() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setIsBuffering(false);
                    refreshChild(updateType.UPDATE_PROGRESS);

                }
            }

            private void showProgressBar() {

                if (currentPlayingSong != null) {

                    currentPlayingSong.getContent().setIsBuffering(true);
                    refreshChild(updateType.UPDATE_PROGRESS);


                }
            }
        });
    }
}
