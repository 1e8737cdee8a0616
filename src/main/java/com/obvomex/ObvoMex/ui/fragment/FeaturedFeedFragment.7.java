package com.obvomex.ObvoMex.ui.fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.widget.SearchView;
import com.customgooglevr.activities.VrDetailsActivity;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.LiveChatStatusResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOption;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOptionContent;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.listeners.OnEmojiLikeSelectedListener;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import java.util.ArrayList;
import java.util.HashMap;

public class FeaturedFeedFragment extends BaseFragment implements
        SearchView.OnQueryTextListener,
        AudioPlayerInterface.AudioPlayerCallback,
        BillingStateListener,
        NewsFeedAdapter.SongChangeProgress,
        OnSubItemClickListener<Response>,
        OnSubItemLongClickListener<Response>,
        BaseFragment.DownloaderListener,
        IDialogListener,
        ContentAccessUtil.IapUnlockCallback,
        GroupClickListener {

    private Handler videoPlayHandler;
    private boolean isVideoPlayerAlreadyOpen;
    private FeaturedFeeds mFeaturedFeed;
    private NewsFeedAdapter adapter;


    // Releases the guard that keeps the video player from being opened twice in a row
    private Runnable videoPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            isVideoPlayerAlreadyOpen = false;
        }
    };
    private boolean hasVideoPlayed;
    /**
     * Tags billing requests from this fragment with the instance's hash code.
     */
    private int billingManagerRequestToken = hashCode();
    private boolean isFetchingSkuDetailAgain;
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();

    private enum RefreshType {
        LIVE_CHAT_COMPLETE,
        COMPLETE_ITEM,
        DEAL_EXPIRED
    }


    @Override
    public boolean onLongClick(View v, Response response, int position) {
        if (getContext() == null) {
            return false;
        }

        // Long press opens the emoji like popup only when improvised likes are enabled. Returning
        // false leaves the normal click handling in place.
        if (!AppSession.getInstance().getObvoMexClient().isImprovisedLikes()) {
            return false;
        }

        switch (v.getId()) {
            case R.id.ivLike:
                MainUser mainUser = AppSession.getInstance().getMainUser();

                // When feed comments are limited to VIPs, a non-VIP user gets the VIP upsell
                // instead of the popup.
                if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null && AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip()
                        && mainUser != null && !mainUser.isObvoMexVip()) {
                    new DialogActivity.Builder(getLifecycleActivity())
                            .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                } else if(getBaseActivity().checkGuestUserWithWarning() && response instanceof NewsFeedItem){
                    showLikePopup(v, (NewsFeedItem) response);
                }
                // The long press is consumed on the like button even when no popup was shown.
                return true;
            default:
                return false;
        }
    }

    private void showLikePopup(final View anchorView, final NewsFeedItem item) {

        // The popup needs a live activity to attach to.
        if (getLifecycleActivity() == null || getLifecycleActivity().isDestroyed()) {
            return;
        }

        AppUtils.showLikePopup(getContext(), anchorView, new OnEmojiLikeSelectedListener() {
            @Override
            public void onLikeSelected(LikeType likeType) {
                // The anchor icon is updated before the like state is checked, so it shows the
                // picked type even when no request follows.
                if (anchorView instanceof ImageView) {
                    ((ImageView) anchorView).clearColorFilter();
                    ((ImageView) anchorView).setImageResource(likeType.getIconRes());
                }

                LikeType currentType = item.getLikeType();
                // A first like (has_liked not 1) sets the type and adds one to it. Changing an
                // existing like moves one count from the old type to the new one, so "love" to
                // "wow" gives love -1 and wow +1 with the total unchanged. Picking the same type
                // again changes no counts and sends no request.
                if (item.getHas_liked() != 1) {
                    item.setLikeType(likeType);
                    item.getLikeFrequency().increaseLikeCount(likeType.getTypeName());
                    requestLike(item);
                } else if (currentType != likeType) {
                    item.getLikeFrequency().reduceLikeCount(item.getLikeType().getTypeName());
                    item.setLikeType(likeType);
                    item.getLikeFrequency().increaseLikeCount(likeType.getTypeName());
                    requestLike(item);
                }
            }
        });
    }





    /**
     * The activity performs the request, and the callback redraws just this card.
     */
    private void requestFavorite(Context context, final NewsFeedItem item) {
        getBaseActivity().requestFavorite(context, item, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem item) {
                FeaturedFeedFragment.this.refreshChild(item);
            }
        });
    }

    private void requestUnFavorite(final NewsFeedItem item) {
        getBaseActivity().requestUnFavorite(item, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem item) {
                FeaturedFeedFragment.this.refreshChild(item);
            }
        });
    }

    /**
     * Static, so the flag is shared by every instance. While it is set, no path here opens a
     * discussion.
     */
    public static boolean commentClicked;

    private void checkStatusForLiveChat(final NewsFeedItem item) {
        // A chat that was created and is still flagged active is checked with the server. One
        // created but already inactive shows the ended dialog straight away. Items without a chat
        // open the discussion directly.
        if (item.getContent().isLive_chat_created()) {
            if (item.getContent().isStatus()) {
                showProgressDialog(R.string.dialog_msg_wait);
                // The status request runs on a worker thread. Adapter updates are posted back with
                // runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                        if (accessToken == null) {
                            dismissProgressDialog();
                            showWarningDialog(getString(R.string.warning_access_token));
                            return;
                        }
                        // The content id is sent as a string.
                        final Response response = RestContext.checkLiveChatStatus(accessToken.getAccessToken(), item.getContent().getId() + "");
                        if (!response.isSuccess()) {
                            dismissProgressDialog();
                            showWarningDialog(getString(R.string.live_chat_msg));
                            return;
                        }
                        LiveChatStatusResponse liveChatStatusResponse = (LiveChatStatusResponse) response;
                        if (liveChatStatusResponse != null) {
                            boolean isStillActive = liveChatStatusResponse.getStatus();
                            if (isStillActive) {
                                // The return skips the dismiss at the end of this runnable.
                                // endChat dismisses the progress dialog once its request finishes,
                                // then runs this status check again.
                                if (AppUtils.isSameUser(getGroup(item))) {
                                    endChat(item);
                                    return;
                                } else {
                                    if (!commentClicked)
                                        openDiscussion(item, isStillActive);
                                }
                            } else {
                                // Kept so the dialog's OK button in onDialogAction can open the
                                // discussion for this item.
                                mChatItem = item;
                                item.getContent().setTitle(liveChatStatusResponse.getTitle());
                                item.getContent().setStatus(false);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                                showDialog(getString(R.string.msg_live_chat_end));
                            }
                        }
                        dismissProgressDialog();
                    }
                }).start();
            } else {
                mChatItem = item;
                showDialog(getString(R.string.msg_live_chat_end));
            }
        } else {
            if (!commentClicked)
                openDiscussion(item, false);
        }
    }

    private Group getGroup(NewsFeedItem item) {
        // Null when the fragment is no longer alive.
        if (isAlive()) {
            return getBaseActivity().getGroup(item, this);
        }
        return null;
    }

    private void openDiscussion(final NewsFeedItem item, boolean isStillActive) {

        // When the client has guest settings and isShow_comment is true, no discussion is opened.
        if (AppDelegate.getInstance().getObvomexClient().getGuestUserSettings() != null) {
            if (AppSession.getInstance().getObvoMexClient().getGuestUserSettings().isShow_comment()) {
                return;
            }
        }
        // The discussion opens only while the fragment is alive. The refresh callback redraws the
        // card afterwards.
        if (isAlive()) {
            getBaseActivity().openDiscussion(item, isStillActive, this, new OnItemRefreshListener() {
                @Override
                public void onItemRefresh(NewsFeedItem item) {
                    refreshChild(item);
                }
            });
        }
    }

    @Override
    public void onGroupLiveChat(Bundle bundle) {
        startLiveVideoChat(bundle);
    }

    private void startLiveVideoChat(Bundle bundle) {
        ApplicationPager.openVideoLiveChat(getLifecycleActivity(), bundle);
    }

    private NewsFeedItem mChatItem;

    /**
     * Button ids "cancel" and "ok" are what onDialogAction compares against.
     */
    private void showDialog(String message) {
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), message, ButtonDialogFragment.class.getSimpleName());
        builder.addButton("cancel", getString(R.string.cancel_btn_text));
        builder.addButton("ok", getString(R.string.button_ok));
        builder.setListener(this);
        builder.showDialog(getLifecycleActivity());
    }

    @Override
    public void onDialogAction(String dialogTag, String buttonId) {
        // Only the "ok" id added in showDialog triggers an action. Blank and "cancel" ids do
        // nothing.
        if (StringUtils.isBlank(buttonId))
            return;

        if (!buttonId.equals("cancel")) {
            if (buttonId.equals("ok")) {
                AppDelegate.getInstance().getGoogleAnalyticsProvider().
                        sendInteractionEvent(getContext(), null, mChatItem);
                AppUtils.sendEngagedevent(getLifecycleActivity(), null, mChatItem);
                if (!commentClicked)
                    openDiscussion(mChatItem, false);
            }
        }
    }

    private void endChat(final NewsFeedItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                if (accessToken == null) {
                    showWarningDialog(getString(R.string.warning_access_token));
                    return;
                }
                Response response = RestContext.endChat(accessToken.getAccessToken(), "0", item.getContent().getId() + "", false, false, false, false, false, false, 0, -1, item.getContent().isLiveVideoChat() ? 5 : 4);
                if (!response.isSuccess()) {
                    showResponseError(response);
                    dismissProgressDialog();
                } else {
                    dismissProgressDialog();
                    checkStatusForLiveChat(item);
                }
            }
        }).start();
    }

    private void playVideo(final NewsFeedItem item) {
        // Reset for every play request.
        hasVideoPlayed = false;
        // Coins are granted only to non-guest users, and only when the client defines coin
        // rewards.
        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), item.getType(), "", false, false, 6);
        }

        AppUtils.attachAmplitudeAnalyticsVideo(item);

        String videoUrl = item.getContent().getUrl();
        // Videos with live commenting open the discussion instead of a player. VR videos go to
        // VrDetailsActivity, and all others go to the regular player.
        if (item.getContent().isLive_commentingEnable()) {
            openDiscussion(item, false);
        } else if (!item.getContent().isVREnabled()) {
            if (!isVideoPlayerAlreadyOpen) {
                isVideoPlayerAlreadyOpen = true;
                // The one-second delayed runnable clears the open-player guard, so repeat taps
                // within a second of a launch are ignored rather than opening the player twice.
                videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                showProgressDialog(R.string.dialog_msg_wait);
                AppUtils.playVideo(item, getLifecycleActivity(), this);
            }
        } else {
            String category = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;

            AppDelegate.getInstance().getGoogleAnalyticsProvider().
                    sendGAEvent(category, GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START, "V_" + item.getContent().getId());
            AppUtils.sendEngagedevent(getLifecycleActivity(), null, item);
            ObvoMexClient client = AppDelegate.getInstance().getObvomexClient();
            boolean isVideoLiveStreaming = item.getContent().isEnable_live_streaming();
            final Intent intent;
            intent = new Intent(getLifecycleActivity(), VrDetailsActivity.class);
            intent.putExtra("extra_vr_video_url", videoUrl);
            intent.putExtra("vr_thumbnail_url", item.getContent().getImages().getThumbnail().getOriginalUrl());

            intent.putExtra("vr_video_file_title", item.getContent().getTitle());
            intent.putExtra("extra_card_id", item.getId());
            intent.putExtra("extra_stereoscopic_url", item.getContent().getStereoscopic_url());
            intent.putExtra("vr_description", item.getContent().getCaption());
            intent.putExtra("is_live_streaming", isVideoLiveStreaming);
            // Falls back to black when no featured feed is set.
            intent.putExtra("primary_color", mFeaturedFeed != null?mFeaturedFeed.getHeader_theme_color():"#000000");
            intent.putExtra("extra_avtar_image_shape", AppSession.getInstance().getObvoMexClient().getShape().toString());
            intent.putExtra("obvomex_primary_color_cms", AppUtils.getObvomexPrimaryColorCms(getContext()));
            intent.putExtra("client_name", getString(R.string.client_name));
            intent.putExtra("aap_enable_vr", Constants.IS_AAP_ENABLED);
            AppUtils.setExtraIntentInVR(intent, getContext());
            // The audio card extra is always present, as 0 when there is no linking card or it has
            // no audio card.
            if (item.getVr_linking_card() == null || item.getVr_linking_card().getAudio_card() == 0) {
                intent.putExtra("audio_card_id", 0);
            } else {
                intent.putExtra("audio_card_id", item.getVr_linking_card().getAudio_card());
            }
            // Logo and topic id are sent together, and only when the theme has a logo image.
            if (item.getThemeInfo() != null && item.getThemeInfo().getLogo_image() != null) {
                intent.putExtra("extra_app_avtar_icon", item.getThemeInfo().getLogo_image());
                intent.putExtra("extra_feed_topic_id", item.getThemeInfo().getId());
            }
            if (client != null) {
                intent.putExtra("live_streaming_icon", client.getLive_streaming_icon());
                intent.putExtra("vr_alert_icon", client.getVr_alert_icon());
                intent.putExtra("vr_alert_description", client.getVr_alert_description());
            }
            // The theme color extra is added only when the session client provides one.
            if(AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getAppThemeColor() != null){
                intent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
            }

            startActivity(intent);
        }
    }

    private void requestPollsVote(final NewsFeedItem item) {


        // The chosen option id is both the vote sent here and the value saved to prefs once
        // completion succeeds.
        final long contentId = item.getContent().getChoosen_poll_option_id();

        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

        RestContext.pollsVotyeAsync(contentId, AppSession.getInstance().getMainUser().getId(), item, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // The callback can arrive after the fragment has gone, so nothing is touched
                // unless it is still alive.
                if (!isAlive()) return;
                if (!response.isSuccess()) {
                    dismissProgressDialog();
                    getBaseActivity().showResponseError(response);
                    return;
                } else {
                    final PollsOption pollsOptionResponse = (PollsOption) response;
                    // Copy the updated vote percentages onto the card's own options
                    HashMap<String, Integer> tempMap = new HashMap();
                    for (int iterator = 0; iterator < pollsOptionResponse.getOptions().size(); iterator++) {
                        tempMap.put(((PollsOptionContent) pollsOptionResponse.getOptions().get(iterator)).get_id(), ((PollsOptionContent) pollsOptionResponse.getOptions().get(iterator)).getPercentage());
                    }
                    for (int iterator = 0; iterator < item.getContent().getOptions().size(); iterator++) {
                        if (tempMap.containsKey(((PollsOptionContent) item.getContent().getOptions().get(iterator)).get_id())) {
                            ((PollsOptionContent) item.getContent().getOptions().get(iterator)).setPercentage(tempMap.get(((PollsOptionContent) item.getContent().getOptions().get(iterator)).get_id()));
                        }
                    }
                    final MainUser mainUser = AppSession.getInstance().getMainUser();
                    // The card is recorded as unlocked before the completion request, so it stays
                    // unlocked even if that request fails.
                    mainUser.addUnlockedContent(String.valueOf(item.getId()));

                    RestContext.feedCompletionAsync(item.getId(), item.getType(), new OnResultListener<Response>() {
                        @Override
                        public void onResult(Response response) {
                            if (!response.isSuccess()) {
                                dismissProgressDialog();
                                showResponseError(response);
                                return;
                            }
                            FeedCompletionResponse feedCompletionResponse = (FeedCompletionResponse) response;
                            mainUser.setUser_attempts(feedCompletionResponse.getUser_attempts());
                            AppSession.getInstance().setMainUser(mainUser);
                            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.CATEGORY_POLL, item.getContent().getTitle(), GoogleAnalyticsProvider.QUIZ_POLL_LABEL_COMPLETE);
                            ObvomexPrefs.getAppPrefs(getLifecycleActivity()).setChoosenPollOptionId(AppDelegate.getUserManager().getUser().getId(), item.getId(), contentId);
                            dismissProgressDialog();
                            // Uses NewsFeedFragment's RefreshType rather than the enum declared in
                            // this class.
                            refreshSingleFeedCard(item.getId(), NewsFeedFragment.RefreshType.COMPLETE_ITEM);
                        }
                    });
                }
            }
        });


    }

    /**
     * Returns true only for unlock types not listed in the switch. Every listed type returns false
     * whether or not a popup was shown, so the caller must not open the card.
     */
    private boolean userHasAccess(NewsFeedItem item) {
        if(item == null){
            return false;}
        // A guest on an age- or gender-restricted card gets the result of the guest check, and the
        // unlock-type switch is skipped.
        if (AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()) {
            return getBaseActivity().checkGuestUserWithWarning();
        }

        // The saved item is cleared before any unlock flow starts.
        SharedPref.getInstance(getLifecycleActivity()).removeSavedNewsFeedItem();
        int unlockType = item.getUnlockType();
        switch (unlockType) {
            case 4:
            case 7:
            case 10:
                // Membership popup carrying the card's access details
                if(getBaseActivity().checkGuestUserWithWarning()) {
                    Bundle bundle = new Bundle();
                    AccessControlBean cardPrice = AccessControlBean.from(item);
                    bundle.putParcelable("access_control_bean", cardPrice);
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
                if(getBaseActivity().checkGuestUserWithWarning()) {
                    new DialogActivity.Builder(getLifecycleActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
                return false;
            case 1:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(item));
                }
                return false;
            case 3:
                if(getBaseActivity().checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockUserLevelCard(getLifecycleActivity(), AccessControlBean.from(item));
                }
                return false;
            case 6:
                if(getBaseActivity().checkGuestUserWithWarning()) {
                    // Without a SKU the in-app popup cannot be shown, so the SKU details are
                    // queried again instead.
                    if (item.getSku() == null) {
                        fetchSkuDetailAgain();
                    } else {
                        ContentAccessUtil.openVipPopUpForInAppPurchase(getLifecycleActivity(),AccessControlBean.from(item));
                    }
                }
                return false;
            case 11:
                if(getBaseActivity().checkGuestUserWithWarning()) {
                    ContentAccessUtil.openVipPopUpForInAppPurchase(getBaseActivity(), AccessControlBean.from(item));
                }
                return false;
            default:
                return true;
        }
    }

    private void fetchSkuDetailAgain() {
        // Marks that a retry query is pending so its billing result can be told apart. The query
        // uses the "inapp" product type.
        isFetchingSkuDetailAgain = true;
        ((BaseActivity) getBaseActivity()).getBilling().querySkuDetails(billingManagerRequestToken, arrayListProductIdNotHavingSku, "inapp", AppSession.getInstance().getObvoMexClient().getSubscription_controls().isFixed_price_enabled());
    }

}
