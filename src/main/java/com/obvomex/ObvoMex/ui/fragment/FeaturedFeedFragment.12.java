package com.obvomex.ObvoMex.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.DealDetailBean;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.VerifyDetailBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.GoLiveButtonOptionEnum;
import com.obvomex.ObvoMex.enums.LiveButtonShowOnEnum;
import com.obvomex.ObvoMex.listeners.OnDismissListener;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.ui.activity.DealsDetailActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.concert.ConcertActivity;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.dialogs.SelfPublishTypeDialog;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;

import java.net.HttpURLConnection;

/**
 * Feed screen that redraws single visible cards in place and drives the self-publish button. Many
 * of the callbacks it implements are left empty here.
 */
public class FeaturedFeedFragment extends BaseFragment implements SearchView.OnQueryTextListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, NewsFeedAdapter.SongChangeProgress, OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener, IDialogListener, ContentAccessUtil.IapUnlockCallback, GroupClickListener {

    private ListView listView;
    private ImageView fab;
    private boolean isFabOpen;
    boolean isImpressionEventTriggered;
    private AudioPlayerInterface audioPlayerInterface;
    private ManualAdCardsProvider cardProvider;
    private Activity mActivity;
    private NewsFeedAdapter adapter;
    private NewsFeedItem currentPlayingSong;
    private int currentPlayingSongIndex;
    private SaleTimerTask customRunnable = null;

    /**
     * Requested together before the self-publish dialog. The same set is shown again when an
     * explanation is needed.
     */
    private String[] permissions1 = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};

    /**
     * Static, so every instance shares it. onGroupEnabledForNextClick sets it and onGroupOpen
     * clears it.
     */
    public static boolean commentClicked = false;

    /**
     * Redraws the on-screen row whose id matches the given item. It does nothing for null or when
     * that item is scrolled out of view.
     */
    private void refreshChild(NewsFeedItem newsFeedItem) {
        if (newsFeedItem == null) {
            return;
        }
        // getChildAt counts from the first visible row, hence i - first. For example, with first 5
        // and item at 7, the child index is 2.
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        for (int i = first; i <= last; i++) {
            try {
                NewsFeedItem item = (NewsFeedItem) listView.getItemAtPosition(i);
                if (item != null && newsFeedItem.getId().equals(item.getId())) {
                    // Cleared before the rebind below, so the adapter already sees the flag off
                    // when it redraws this row.
                    item.setDoRefreshImages(false);
                    View view = listView.getChildAt(i - first);

                    // Each view update sits in its own try, so a failure on the play icon still
                    // lets the progress ring update.
                    try {
                        if (!newsFeedItem.getContent().isPlaying()) {
                            ((ImageView) view.findViewById(R.id.ivAudioPlayerState)).setImageResource(R.drawable.media_play_icon);
                        } else {
                            ((ImageView) view.findViewById(R.id.ivAudioPlayerState)).setImageResource(R.drawable.media_pause_icon);
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }
                    try {
                        // While media is running the ring follows the item's own progress.
                        // Otherwise it shows the player's paused position, and it is left alone
                        // when there is no player.
                        if (newsFeedItem.getContent().isRunningMediaState()) {
                            RoundProgress roundProgress = view.findViewById(R.id.blue_progress_bar);
                            roundProgress.setMax(newsFeedItem.getContent().getProgressMaxTime());
                            roundProgress.setProgress(newsFeedItem.getContent().getProgressTimeChanged());
                        } else {
                            if (audioPlayerInterface != null) {
                                RoundProgress roundProgress = view.findViewById(R.id.blue_progress_bar);
                                roundProgress.setMax(newsFeedItem.getContent().getProgressMaxTime());
                                roundProgress.setProgress(audioPlayerInterface.getPausedSongCurrentDuration());
                            }
                        }
                    } catch (Exception e) {
                        AndroidLogger.logException(e.getMessage());
                    }

                    // Passing the existing child as the convert view rebinds only this row in
                    // place. The break relies on ids being unique and stops at the first match.
                    listView.getAdapter().getView(i, view, listView);
                    break;
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * Updates one visible card's state and rebinds just that row. A null id returns at once.
     */
    private void refreshSingleFeedCard(final String feedId, final NewsFeedFragment.RefreshType refreshType) {
        if (feedId == null) {
            return;
        }

        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();

        // Stays true only when the loop body never runs, that is when the last visible position is
        // below the first, such as first 0 and last -1.
        boolean isUpdateCommentCount = true;

        for (int i = first; i <= last; i++) {
            // The count is refreshed through the adapter only when no card is visible
            isUpdateCommentCount = false;
            try {
                NewsFeedItem item = (NewsFeedItem) listView.getItemAtPosition(i);
                if (item != null && feedId.equals(item.getId())) {
                    View view = listView.getChildAt(i - first);

                    // With no refresh type the card is only rebound and its state is left
                    // unchanged.
                    if (refreshType == null) {
                        // do nothing
                    } else {
                        // State is changed on the item before the rebind at 175 so the redrawn
                        // view reflects it.
                        switch (refreshType) {
                            case LIVE_CHAT_COMPLETE:
                                item.getContent().setStatus(false);
                                break;
                            case DEAL_EXPIRED:
                                item.getContent().setDealExpired(true);
                                break;
                            case DEAL_SOLD_OUT:
                                item.getContent().setIs_sold_out(true);
                                break;
                            case REFRESH_LIKE_COMMENT_COUNT:
                                updateLikeCommentCount(item);
                                break;
                            default:
                                break;
                        }
                    }

                    listView.getAdapter().getView(i, view, listView);
                    break;
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
        if (isUpdateCommentCount && adapter != null) {
            updateLikeCommentCount(adapter.getItem(feedId));
        }
    }

    /**
     * Rebinds the row of the song now playing. It does nothing when no song is set or when that
     * row is off screen.
     */
    private void refreshChild(updateType type) {
        if (currentPlayingSong == null) {
            return;
        }
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        for (int i = first; i <= last; i++) {
            try {
                NewsFeedItem item = (NewsFeedItem) listView.getItemAtPosition(i);
                if (item != null && currentPlayingSong.getId().equals(item.getId())) {
                    View view = listView.getChildAt(i - first);
                    listView.getAdapter().getView(i, view, listView);
                    break;
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    enum updateType {
        UPDTAE_PLAY_PAUSE, UPDATE_TIME, UPDATE_PROGRESS;
    }

    /**
     * Stops feed audio and clears ad cards on a tab switch. The impression flag is reset only when
     * the host holds no feed item, so the impression can fire again. The cast requires the host to
     * be FeaturedFeedActivity.
     */
    public void onTabChanged() {
        killFeedAudioPlayer();

        cardProvider.clear();

        if (((FeaturedFeedActivity) mActivity).getFeedItem() == null) {
            isImpressionEventTriggered = false;
        }
    }

    @Override
    public void onGroupOpen() {
        commentClicked = false;
    }

    @Override
    public void onGroupEnabledForNextClick() {
        commentClicked = true;
    }

    @Override
    public void onIapUnlock(CustomSku sku) {
        // A null SKU means the product could not be fetched. Otherwise an access bean carrying the
        // SKU opens the purchase popup.
        if (sku == null) {
            showErrorIAPFetch();
        } else {
            AccessControlBean accessControlBean = new AccessControlBean();
            accessControlBean.setUnlockType(6);
            accessControlBean.setProductSku(sku);
            ContentAccessUtil.openVipPopUpForInAppPurchase(getLifecycleActivity(), accessControlBean);

        }
    }

    private void openProductScreen(NewsFeedItem newsFeedItem) {
        // The category is compared ignoring case. A null item, an empty category or any other
        // category opens nothing.
        if (newsFeedItem != null && !TextUtils.isEmpty(newsFeedItem.getContent().getCategory())) {
            if (newsFeedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item"))
                ProductVariantActivity.start(getLifecycleActivity(), newsFeedItem);
            else if (newsFeedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket"))
                ConcertActivity.start(getLifecycleActivity(), newsFeedItem);
        }
    }


    @Override
    protected void killFeedAudioPlayer() {
        super.killFeedAudioPlayer();
        // With IS_AAP_ENABLED the playing song and index survive the player being killed.
        // Otherwise -1 and null mark that nothing is playing.
        if (!Constants.IS_AAP_ENABLED) {
            currentPlayingSongIndex = -1;
            currentPlayingSong = null;
        }
    }

    /**
     * Returns without navigating when the user lacks access. The type is lowercased, so matching
     * ignores case, and unknown types do nothing.
     */
    public void openRelevantScreenForMoviesAndSeries(NewsFeedItem feedItem, Fragment fragment) {
        if (feedItem != null) {
            if (!ContentAccessUtil.userHasAccess(getBaseActivity(), feedItem, null)) {
                return;
            }
            switch (feedItem.getType().toLowerCase()) {
                case "series":
                    try {
                        boolean isSeasonPageEnabled = AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled();
                        // The client setting decides between the shows list and starting playback
                        // at once.
                        if (isSeasonPageEnabled) {

                            Bundle bundle = new Bundle();
                            bundle.putLong("id", feedItem.getContent().getId());
                            bundle.putString("series_title", feedItem.getContent().getTitle());
                            Bundle bundleTheme = ConversionHelper.bundleFromObject(null);
                            bundle.putBundle("movie_theme", bundleTheme);
                            ShowsListActivity.start(getBaseActivity(), 11, feedItem);
                        } else {
                            // Each playing branch shows the wait dialog before handing off to
                            // AppUtils.
                            showProgressDialog(R.string.dialog_msg_wait);
                            NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                            newsFeedResponse.setCard(feedItem);
                            AppUtils.playVideoForMoviesAndSeries("shows", feedItem.getContent().getId(), 0, newsFeedResponse, getBaseActivity(), fragment, feedItem.getSlug() + "", null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "seasonextra":
                case "episode":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(feedItem, getBaseActivity(), fragment);
                    break;
                case "movie":
                    showProgressDialog(R.string.dialog_msg_wait);
                    try {
                        AppUtils.playVideoForMoviesFeed(0, feedItem, getBaseActivity(), fragment, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "movieextra":
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoForMoviesFeed(0, feedItem, getBaseActivity(), fragment, null);
                    break;
            }
        } else {
            Log.e(FeaturedFeedFragment.class.getSimpleName(), " News Feed item is BLANK =" + feedItem);
        }
    }

    /**
     * Runs on a new thread because RestContext.GetDealDetail returns its Response directly rather
     * than through a callback. The progress dialog is dismissed on every path, including a null
     * response, which shows no message.
     */
    private void getDealDetail(final NewsFeedItem item) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = RestContext.GetDealDetail(item.getContent().getId() + "");
                if (response != null && response.isSuccess()) {
                    DealDetailBean bean = (DealDetailBean) response;
                    // A sold-out deal stops here with the server's text, and the detail screen is
                    // not opened.
                    if (bean.isIs_sold_out()) {
                        dismissProgressDialog();
                        showWarningDialog(bean.getSold_out_text());
                        return;
                    }
                    item.setDealDetailBean(bean);
                    Intent dealsDetailActivity = new Intent(getLifecycleActivity(), DealsDetailActivity.class);
                    // The item, now carrying its deal detail, travels to the detail screen as
                    // JSON, not as a reference.
                    dealsDetailActivity.putExtra("extra_quiz_feed_item", ConversionHelper.objectToJson(item));
                    dismissProgressDialog();
                    startActivity(dealsDetailActivity);
                } else {
                    dismissProgressDialog();
                    if (response != null) {
                        switch (response.getHttpStatusCode()) {
                            // HTTP 406 means the deal has expired and shows the card's own expiry
                            // text. Any other failure shows a generic message.
                            case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                                showWarningDialog(item.getContent().getDeal_expired_text());
                                break;
                            default:
                                showWarningDialog(getString(R.string.message_reset_password_fail));
                                break;
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Runs only for a verified main user. The detail is cached in AppDelegate and reused on later
     * calls. A null or failed result leaves the cache empty, so the next call asks again.
     */
    private void requestVerifiedSelfPublishDetail() {
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (mainUser == null) {
            return;
        }
        if (!mainUser.isVarifieduser()) {
            return;
        }
        if (AppDelegate.getInstance().getUserSelfPublishDetail() == null) {
            RestContext.requestSelfPublishVerifiedUSerdDetail(mainUser.getId(), new OnResultListener<Response>() {
                @Override
                public void onResult(Response resObject) {
                    if (resObject == null) {
                        return;
                    }
                    if (!resObject.isSuccess()) {
                        return;
                    }

                    VerifyDetailBean detailBean = (VerifyDetailBean) resObject;
                    AppDelegate.getInstance().setUserSelfPublishDetail(detailBean);
                    setVisiblityOfSelfPublishButton();
                }
            });
        } else {
            setVisiblityOfSelfPublishButton();
        }
    }

    public void hideFab() {
        // Moves the fab down by its own height plus the bottom margin so it leaves the screen
        // entirely. For example, 56px height plus 16px margin gives 72px.
        int marginBottom = getResources().getDimensionPixelSize(R.dimen.self_publish_margin_bottom);
        fab.animate().translationY(fab.getHeight() + marginBottom).setInterpolator(new AccelerateInterpolator(2.0f));
    }

    public void showFab() {
        fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2.0f));
    }

    /* Utility methods for Self Publish Button*/

    private void animateFAB() {
        // Toggles the self-publish state. The add and minus icons are swapped only for the DEFAULT
        // button option, so a custom image stays as it is.
        if (isFabOpen) {
            if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT)
                fab.setImageResource(R.drawable.add);
            isFabOpen = false;
        } else {

            PermissionHelper permissionHelper = PermissionHelper.getInstance(getLifecycleActivity(), new OnPermissionCallback() {
                // Limits the explanation dialog to once per helper instance.
                private boolean hasAskedFor;

                @Override
                public void onPermissionGranted(String[] permissionName) {
                    if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT)
                        fab.setImageResource(R.drawable.minus);
                    showSelfPublishDialog();
                    isFabOpen = true;
                }

                @Override
                public void onPermissionDeclined(String[] permissionName) {
                    getBaseActivity().showAlertDialog(getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissionName);
                }

                @Override
                public void onPermissionNeedExplanation(String[] permissionName) {
                    if (!hasAskedFor) {
                        getBaseActivity().showAlertDialog(getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissions1);
                        hasAskedFor = true;
                    }
                }

                @Override
                public void onPermissionPermanentlyDeclined(String permissionName) {
                    PermissionHelper.showAlertDialog(getLifecycleActivity(), getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissionName);
                }
            });
            // All four permissions must be granted before the dialog opens. The granted branch
            // repeats what onPermissionGranted does.
            if (!permissionHelper.isPermissionGranted(permissions1)) {
                permissionHelper.request(permissions1);
            } else {
                if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT)
                    fab.setImageResource(R.drawable.minus);
                showSelfPublishDialog();
                isFabOpen = true;
            }
        }
    }

    private void showSelfPublishDialog() {
        // An unverified email resets the fab to closed and opens the verify-email reminder instead
        // of the dialog.
        boolean isVerified = AppSession.getInstance().getMainUser().isEmailVerified();
        if (!isVerified) {
            isFabOpen = false;
            if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT)
                fab.setImageResource(R.drawable.add);
            startActivity(new Intent(getLifecycleActivity(), ReminderVerifyEmailActivity.class));
        } else {
            SelfPublishTypeDialog selfPublishTypeDialog = new SelfPublishTypeDialog(getLifecycleActivity());
            // Dismissing the dialog calls animateFAB, which with isFabOpen true returns the fab to
            // closed.
            selfPublishTypeDialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogFragment dialogFragment) {
                    animateFAB();
                }
            });
            selfPublishTypeDialog.show(getLifecycleActivity().getSupportFragmentManager(), SelfPublishTypeDialog.TAG);
        }
    }

    private void setVisiblityOfSelfPublishButton() {
        // Can be reached from a network callback after the fragment is gone, so it stops when
        // detached or not alive.
        if (getLifecycleActivity() == null || !isAlive()) {
            return;
        }
        VerifyDetailBean verifyDetailBean = AppDelegate.getInstance().getUserSelfPublishDetail();
        // The button appears only when the user may publish and the setting shows it on FEED or
        // BOTH.
        if (verifyDetailBean != null && verifyDetailBean.isCan_publish_content()) {
            if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveButtonShowOn() == LiveButtonShowOnEnum.FEED || AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveButtonShowOn() == LiveButtonShowOnEnum.BOTH) {
                // A custom button needs a non-empty image link. The fab becomes visible only once
                // that bitmap has loaded, at 100dp square and cropped to a circle, with padding
                // cleared so the image fills it.
                if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.CUSTOM_BUTTON && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveImageButtonLink())) {
                    int size = AppUtils.dpToPx(getContext(), 100);
                    fab.setPadding(0, 0, 0, 0);
                    Glide.with(getBaseActivity()).load(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveImageButtonLink())
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (resource != null) {
                                fab.getLayoutParams().height = size;
                                fab.getLayoutParams().width = size;
                                fab.setImageBitmap(AppUtils.createCircleBitmap(resource));
                                fab.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    // Without a custom image, the fab is shown at once with its current icon.
                    fab.setVisibility(View.VISIBLE);
                }
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        animateFAB();
                    }
                });
            }
        } else {
            return;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SaleTimerTask customRunnable = this.customRunnable;
    }

    @Override
    public void onConectionError() {

    }

    @Override
    public void onPurchaseConsumed(Purchase purchase) {

    }

    @Override
    public void onPurchaseConsumeError(int responseCode) {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onGroupReadyForTracker(NewsFeedItem feedItem) {
    }

    @Override
    public void resetPlayerInfo(int cardType) {

    }

    @Override
    public boolean doHandleLockAudio() {
        return false;
    }

    @Override
    public void onSongProgressSetZero(View currentView) {

    }

    @Override
    public void onShowProgress() {

    }

    private enum RefreshType {
        LIVE_CHAT_COMPLETE, COMPLETE_ITEM, DEAL_EXPIRED;

    }

    protected void startRefreshing(boolean autoRefresh) {
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onError(String errorText) {
    }

    @Override
    public void onAutoResume() {

    }

    @Override
    public void onDownloadCompletion() {

    }

    @Override
    public void onStartDownload() {

    }

    @Override
    public void showDownloadingOptions() {

    }
}
