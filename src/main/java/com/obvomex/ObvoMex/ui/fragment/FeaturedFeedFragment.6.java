package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import androidx.appcompat.widget.SearchView;
import com.customgooglevr.activities.CardBoardInfoActivity;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.PhotoGalleryDetailActivity;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.activity.WhoWatchedActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Feed list screen that also serves as the listener for the adapter, the audio player, billing,
 * downloads, dialogs, IAP unlocks and group clicks. onClick below is the single entry point for
 * taps on any sub-view of a feed row. The row's sub-view id picks the action.
 */
public class FeaturedFeedFragment extends BaseFragment implements
        SearchView.OnQueryTextListener,
        AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, NewsFeedAdapter.SongChangeProgress, OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener, IDialogListener, ContentAccessUtil.IapUnlockCallback, GroupClickListener {
    private ListView listView;
    private Activity mActivity;

    private NewsFeedAdapter adapter;
    private RoundProgress roundProgress;
    private BaseActivity mBaseActivity;
    private boolean hasVideoPlayed;
    private NewsFeedItem tempVideoItem;


    @Override
    public void onClick(View view, Response response, int pos) {
        NewsFeedItem feed = (NewsFeedItem) response;
        if (feed.isAdCard() && feed.handleAdCardClick(
                getBaseActivity(), view
        )) {
            return;
        }

        switch (view.getId()) {
            case R.id.socialItemLayout:
            case R.id.tvTitlesocial:
            case R.id.tvCaptionsocial:
            case R.id.btnBuy:
            case R.id.merchandiseLayout:
            case R.id.tvTitleMerchandise:
            case R.id.tvCaptionMerchandise:
            case R.id.videoLayout:
                // The last tapped video is recorded before the access check, so it is kept even
                // when access is then denied.
                hasVideoPlayed = feed.getType().toLowerCase().equals("video");
                if (hasVideoPlayed)
                    tempVideoItem = feed;
                // Video and audiotrack cards get no Google Analytics event here. The engaged event
                // below is sent for all types.
                if (!feed.getType().toLowerCase().equals("video") &&
                        !feed.getType().toLowerCase().equals("audiotrack"))
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                            getContext(), null, feed
                    );

                AppUtils.sendEngagedevent(
                        getLifecycleActivity(), null, feed
                );

                // The analytics calls above run before this access check, so a tap that is then
                // denied still counts as an interaction. Moving the check earlier would drop those
                // events.
                if (!userHasAccess(feed)) return;
                // Internal merchandise bought through btnBuy opens the in-app product screen
                // instead of a link. A guest gets the warning and nothing opens. Returning here
                // keeps the link below from opening too.
                if (view.getId() == R.id.btnBuy && feed.getContent().getProductType() != null && feed.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") && feed.getType().toLowerCase().equals("product")) {
                    if (getBaseActivity().checkGuestUserWithWarning())
                        openProductScreen(feed);

                    return;
                }
                // Audiotracks link to the Google Play URL and all other types to the content URL.
                // A blank URL opens nothing and sends no Amplitude event.
                String url = feed.getType().toLowerCase().equals("audiotrack") ?
                        feed.getContent().getGooglePlayUrl() : feed.getContent().getUrl();

                if (StringUtils.isBlank(url)) {
                    return;
                }
                // The third argument is the negation of the open-externally flag.
                openLink(getBaseActivity(), url, !feed.getContent().isOpen_externally_on_android(), true);
                // Amplitude events are attached only after the link has been opened.
                if (feed.getType().toLowerCase().equals("audiotrack")) {
                    AppUtils.attachAmplitudeAnalyticsAudio(feed);
                } else if (view.getId() == R.id.btnBuy && feed.getType().toLowerCase().equals("product")) {
                    AppUtils.attachAmplitudeAnalyticsBuy(feed);
                    break;
                } else if (view.getId() == R.id.articleLayout && feed.getType().toLowerCase().equals("article")) {
                    // Coins are rewarded only when the client config has a coin_earned block. The
                    // amount comes from its read_article value.
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                        rewardCoins(
                                AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                feed.getType(),
                                "",
                                false,
                                false,
                                7
                        );
                    break;
                }
                break;

            case R.id.audioImageLayout:
            case R.id.audioImageLayoutAAP:
            case R.id.btnPlayNow:

                if (!userHasAccess(feed)) return;

                // With IS_AAP_ENABLED on, every branch returns. The engaged event and
                // playFeedAudio below therefore run only when the flag is off.
                if (Constants.IS_AAP_ENABLED) {
                    if (feed.isAudioAlbum()) {
                        if (getLifecycleActivity() != null)
                            ((BaseActivity) getBaseActivity()).openPlayerForAlbum(feed,
                                    getLifecycleActivity());
                        return;
                    } else if (feed.isAudioPlaylist()) {
                        if (getLifecycleActivity() != null)
                            ((BaseActivity) getBaseActivity()).openPlayerForPlaylist(feed,
                                    getLifecycleActivity());
                        return;
                    } else {
                        // The clicked view's tag must be a RoundProgress or null, or this cast
                        // throws.
                        roundProgress = (RoundProgress) view.getTag();
                        // Every adapter item is passed to setAllSongPause before this card is
                        // flagged playing. The flags set on the next lines therefore come after
                        // that reset.
                        setAllSongPause(adapter.getAllItems());
                        feed.getContent().setPlaying(true);
                        feed.getContent().setRunningMediaState(true);
                        ApplicationPager.openAdvancedAudioPlayer(
                                getLifecycleActivity(), feed.toBundle()
                        );
                        return;
                    }
                }

                AppUtils.sendEngagedevent(
                        mActivity, null, feed
                );

                playFeedAudio(feed, view, pos);

                break;

            case R.id.btnvote:
                AppUtils.sendEngagedevent(
                        getLifecycleActivity(), null, feed
                );

                // The guest check runs before the access check, so a guest sees the guest warning
                // rather than an access prompt.
                if (!getBaseActivity().checkGuestUserWithWarning())
                    return;

                if (!userHasAccess(feed)) return;

                // -1 means no poll option is chosen yet, so the vote is not sent.
                if (feed.getContent().getChoosen_poll_option_id() != -1)
                    requestPollsVote(feed);
                else
                    getBaseActivity().showWarningDialog(R.string.message_poll_option_not_selected);

                break;

            case R.id.tv_comment:
            case R.id.ivComment:
            case R.id.btnJoinLiveChat:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                        getContext(), null, feed
                );

                AppUtils.sendEngagedevent(
                        getLifecycleActivity(),
                        null, feed
                );

                if (!userHasAccess(feed)) return;
                checkStatusForLiveChat(feed);
                break;

            case R.id.btnviewDetail:
                // The progress dialog is shown before any check, and every early exit dismisses
                // it. On the getDealDetail path this method leaves it showing.
                showProgressDialog(R.string.dialog_msg_wait);
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                        getContext(), null, feed
                );

                AppUtils.sendEngagedevent(
                        mActivity,
                        null, feed
                );

                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    dismissProgressDialog();
                    return;
                }

                if (!userHasAccess(feed)) {
                    dismissProgressDialog();
                    return;
                }

                // Expiry is checked before sold-out, so a deal that is both expired and sold out
                // shows the expired text.
                if (feed.getContent().isDealExpired()) {
                    dismissProgressDialog();
                    showWarningDialog(feed.getContent().getDeal_expired_text());
                    return;
                }

                if (feed.getContent().isIs_sold_out()) {
                    dismissProgressDialog();
                    showWarningDialog(feed.getContent().getSold_out_text());
                    return;
                }

                getDealDetail(feed);
                break;

            case R.id.ivImage_thumb:
            case R.id.ivImage:
            case R.id.ivVideoPlayerState:
            case R.id.video_layout:
                // Unlike the link case above, tempVideoItem is set for every card type here.
                // hasVideoPlayed is true only for video.
                hasVideoPlayed = feed.getType().toLowerCase().equals("video");
                tempVideoItem = feed;

                // The video-like types (video, seasonextra, episode, movieextra, movie) skip both
                // analytics calls here.
                if (!feed.getType().toLowerCase().equals("video") && !feed.getType().toLowerCase().equals("seasonextra") && !feed.getType().toLowerCase().equals("episode") && !feed.getType().toLowerCase().equals("movieextra") && !feed.getType().toLowerCase().equals("movie")) {

                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                            getContext(), null, feed
                    );

                    AppUtils.sendEngagedevent(
                            getLifecycleActivity(),
                            null, feed
                    );
                }

                if (!userHasAccess(feed)) return;

                // The VR flag is checked before the card type, so a VR photo opens the cardboard
                // viewer whatever its type.
                if (feed.getContent().isVr_photo()) {
                    Intent i = new Intent(
                            getLifecycleActivity(),
                            CardBoardInfoActivity.class
                    );
                    i.putExtra("is_vr_image_enabled", true);
                    i.putExtra("extra_card_id", feed.getId());
                    i.putExtra("vr_video_file_title", feed.getContent().getTitle());
                    i.putExtra("vr_pano_image_url", feed.getAftyDiscussionImageUrlForLargePhoto());
                    AppUtils.setExtraIntentInVR(i, getContext());

                    ObvoMexClient obvoMexClient = AppSession.getInstance().getObvoMexClient();

                    // Theme extras are added only when a client is loaded. getShape() must then be
                    // non-null, because toString() is called on it.
                    if (obvoMexClient != null) {
                        i.putExtra(
                                "app_theme_color",
                                obvoMexClient.getAppThemeColor()
                        );

                        i.putExtra(
                                "vr_alert_icon",
                                obvoMexClient.getVr_alert_icon()
                        );

                        i.putExtra(
                                "vr_alert_description",
                                obvoMexClient.getVr_alert_description()
                        );

                        i.putExtra(
                                "extra_avtar_image_shape",
                                obvoMexClient.getShape().toString()
                        );
                    }

                    startActivity(i);
                    return;
                }

                // Movies start playback at position 0.
                if (feed.getType().toLowerCase().equals("movie")) {
                    AppUtils.playVideoForMovies(
                            0, feed,
                            getLifecycleActivity(),
                            this, null
                    );
                    return;
                }

                if (feed.getType().toLowerCase().equals("video")) {
                    playVideo(feed);
                    return;
                }

                if (feed.getType().toLowerCase().equals("socialitem")) {
                    playVideoSocial(feed);
                    return;
                }

                // When a filter exists for this card type and does not lock photos to content, the
                // image viewer opens for any type not handled above. In that case the comic,
                // article and product branches below are never reached.
                FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(
                        feed.getType()
                );

                if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
                    Intent intent = new Intent(getLifecycleActivity(), ImageViewActivity.class);
                    // Child card type 1 shows the card image. Any other value shows the large
                    // photo URL.
                    intent.setData(Uri.parse(feed.getContent().getChild_card_type() == 1 ? feed.getContent().getCard_image() : feed.getAftyDiscussionImageUrlForLargePhoto()));
                    startActivity(intent);
                    break;
                } else if (feed.getType().toLowerCase().equals("comic") || feed.getType().toLowerCase().equals("article")) {
                    if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getUrl())) {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && feed.getType().toLowerCase().equals("article"))
                            rewardCoins(
                                    AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                    feed.getType(),
                                    "",
                                    false,
                                    false,
                                    7
                            );
                        openLink(getBaseActivity(), feed.getContent().getUrl(), !feed.getContent().isOpen_externally_on_android(), true);
                    } else if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getInternalContent())) {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && feed.getType().toLowerCase().equals("article"))
                            rewardCoins(
                                    AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                    feed.getType(),
                                    "",
                                    false,
                                    false,
                                    7
                            );
                        Bundle mBun = new Bundle();
                        mBun.putBundle("newsfeeditem", feed.toBundle());
                        ApplicationPager.openWebViewWithCard(getBaseActivity(), mBun);
                        return;
                    }
                    break;
                } else if (feed.getType().toLowerCase().equals("product") && feed.getContent().getProductType() != null && (feed.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") || feed.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise"))) {
                    if (feed.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise"))
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                                getContext(), null, feed
                        );
                    if (getBaseActivity().checkGuestUserWithWarning())
                        openProductScreen(feed);
                    break;
                } else if (feed.getType().toLowerCase().equals("product") && feed.getContent().getCategory() != null && (feed.getContent().getCategory().equalsIgnoreCase("merchandise_item") || feed.getContent().getCategory().equalsIgnoreCase("concert_ticket"))) {
                    if (getBaseActivity().checkGuestUserWithWarning())
                        openProductScreen(feed);
                    break;
                }
                // Any remaining type opens its content URL if one is set. Otherwise the tap does
                // nothing further.
                if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getUrl()))
                    openLink(getBaseActivity(), feed.getContent().getUrl(), !feed.getContent().isOpen_externally_on_android(), true);
                break;


            case R.id.btnCallToActionGallery:
            case R.id.btnCallToActionGIF:
            case R.id.btnCallToActionPhoto:
            case R.id.btnCallToActionVideo:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                        getContext(), null, feed
                );

                AppUtils.sendEngagedevent(
                        getLifecycleActivity(),
                        null, feed
                );

                if (!userHasAccess(feed)) return;

                AppUtils.openUrlOnCtaClick(mActivity, feed);
                break;

            case R.id.btnViewGallery:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                        getContext(), null, feed
                );

                AppUtils.sendEngagedevent(
                        getLifecycleActivity(),
                        null, feed
                );

                if (!userHasAccess(feed)) return;

                // The gallery theme is built from the card's own colours. The gallery id is set
                // separately below.
                GalleryDetailTheme theme = new GalleryDetailTheme(
                        feed.getContent().getGallery_header_title(),
                        feed.getContent().getBackground_color(),
                        feed.getContent().getText_color(),
                        feed.getContent().getHeader_background_color(),
                        feed.getContent().getGrid_button_pressed_color(),
                        feed.getContent().getHeader_text_color(),
                        feed.getContent().getList_seperator_color(),
                        feed.getContent().getMessage_bubble_color(),
                        feed.getContent().getMessage_text_color()
                );

                theme.set_id(feed.getContent().getId());

                Intent intent = new Intent(getLifecycleActivity(), PhotoGalleryDetailActivity.class);
                intent.putExtra("GALLERY_THEME", theme.toBundle());
                intent.putExtra("is_commenting_enabled", feed.isCommentingOn());
                getLifecycleActivity().startActivity(intent);
                break;

            case R.id.gifiImage_blur:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                        getContext(), null, feed
                );

                AppUtils.sendEngagedevent(
                        getLifecycleActivity(),
                        null, feed
                );

                // For blurred GIFs this case sends only analytics and checks access. It takes no
                // further action.
                if (!userHasAccess(feed)) return;
                break;

            case R.id.btn_download:
                if (userHasAccess(feed))
                    downloadSong(feed);
                break;

            // Like and favorite require a non-guest user but skip userHasAccess.
            case R.id.ivLike:
                if (getBaseActivity().checkGuestUserWithWarning())
                    requestLike(feed);
                break;

            case R.id.ivFavorite:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    // Favorite acts as a toggle based on the card's current is_favorite state.
                    if (!feed.is_favorite())
                        requestFavorite(getLifecycleActivity(), feed);
                    else
                        requestUnFavorite(feed);
                }
                break;

            // The card menu opens without guest or access checks.
            case R.id.ivCardActionMenu:
                getBaseActivity().showCardMenu(feed, listView, view);
                break;

            case R.id.btnReward:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                        getContext(), null, feed
                );

                AppUtils.sendEngagedevent(
                        getLifecycleActivity(),
                        null, feed
                );

                if (getBaseActivity().checkGuestUserWithWarning())
                    unlockRewardCard(feed);
                break;

            case R.id.btnCallToActionViewSeries:
                if (!userHasAccess(feed)) return;
                // getSeries_setting() must be non-null. Without the intermediate page, playback
                // starts directly at position 0.
                if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled())
                    ShowsListActivity.start(
                            getLifecycleActivity(), 11, feed
                    );
                else
                    try {
                        AppUtils.playVideoForMoviesAndSeries(
                                "shows",
                                feed.getContent().getId(),
                                0,
                                null,
                                getLifecycleActivity(),
                                this,
                                feed.getDisplayTitle(getContext()),
                                null
                        );
                    } catch (Exception e) {
                        // Any failure in starting playback is only printed, so the tap has no
                        // visible effect.
                        e.printStackTrace();
                    }
                break;

            case R.id.btnAddToPlaylist:
                if (!getBaseActivity().checkGuestUserWithWarning())
                    return;

                if (!userHasAccess(feed)) return;
                AppUtils.openPopupAddToPlaylist(getLifecycleActivity(), feed, false, null);
                break;

            case R.id.btnCompleteQuiz:
                // The unlock state is read before analytics are sent. This case only warns about
                // an already completed quiz; otherwise nothing opens from here.
                boolean isQuizUnlocked = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(feed.getId()));

                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                        getContext(), null, feed
                );

                AppUtils.sendEngagedevent(
                        getLifecycleActivity(),
                        null, feed
                );

                if (isQuizUnlocked && feed.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                    return;
                }
                break;

            case R.id.btnListenToPlaylist:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                        getContext(), null, feed
                );

                if (!userHasAccess(feed)) return;

                if (feed.isAudioAlbum()) {
                    if (getLifecycleActivity() != null)
                        ((BaseActivity) getBaseActivity()).openPlayerForAlbum(feed,
                                getLifecycleActivity());
                    return;
                } else if (feed.isAudioPlaylist()) {
                    if (getLifecycleActivity() != null)
                        ((BaseActivity) getBaseActivity()).openPlayerForPlaylist(feed,
                                getLifecycleActivity());
                    return;
                }
                break;

            case R.id.btnStartQuiz:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                        getContext(), null, feed
                );

                AppUtils.sendEngagedevent(
                        getLifecycleActivity(),
                        null, feed
                );

                if (!getBaseActivity().checkGuestUserWithWarning())
                    return;

                if (!userHasAccess(feed)) return;

                //If card is already unlock then we need to block go further
                boolean isLock = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(feed.getId()));

                if (isLock && feed.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                    return;
                }

                Intent startQuiz = new Intent(
                        getLifecycleActivity(),
                        QuizFlowActivity.class
                );

                // The feed is passed as a JSON string, so QuizFlowActivity works on its own copy.
                // Changes made there do not reach this object.
                startQuiz.putExtra(
                        "extra_quiz_feed_item", ConversionHelper.objectToJson(feed)
                );

                startActivity(startQuiz);
                break;

            case R.id.layout_who_view:
                WhoWatchedActivity.start(
                        getLifecycleActivity(), feed
                );
                break;

            case R.id.cardLayout:
            case R.id.articleLayout:
            case R.id.btnCallToAction:
            case R.id.tvTitleArticle:
            case R.id.tvCaptionArticle:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(
                        getContext(), null, feed
                );

                AppUtils.sendEngagedevent(
                        getLifecycleActivity(),
                        null, feed
                );

                // The guest check applies only to client challenges. Other types go straight to
                // the access check.
                if (feed.getType().toLowerCase().equals("clientchallenge") && !getBaseActivity().checkGuestUserWithWarning())
                    return;

                if (!userHasAccess(feed)) return;

                if (feed.getType().toLowerCase().equals("clientchallenge")) {
                    boolean isUnlockChallenge = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(feed.getId()));
                    // Only results 2 and 1 block the challenge, and only once it is unlocked. 2
                    // shows the per-day warning. 1 shows the already-completed warning unless
                    // instant reward is enabled. Any other result opens the challenge.
                    int challengeType = AppSession.getInstance().getMainUser().hasUserHaveAttempts(feed.getId(),
                            feed.getContent().getPer_user_daily_participation_cap(),
                            feed.getContent().getPer_user_participation_cap());

                    if (isUnlockChallenge && challengeType == 2) {
                        String warning = getString(R.string.warning_challenge_complete_per_day);
                        getBaseActivity().showWarningDialog(warning);
                        return;
                    } else if (isUnlockChallenge && challengeType == 1 && !feed.getContent().isInstantRewardEnable()) {
                        String warning = getString(R.string.message_challenge_already_completed);
                        // A non-blank alert description replaces the default completed text.
                        if (!StringUtils.isBlank(feed.getContent().getAlert_description()))
                            warning = feed.getContent().getAlert_description();
                        getBaseActivity().showWarningDialog(warning);
                        return;
                    }

                    Intent startChallenge = new Intent(
                            getLifecycleActivity(),
                            ChallengeDetailActivity.class
                    );

                    startChallenge.putExtra(
                            "challenge_detail_fragment_challenge",
                            ConversionHelper.objectToJson(feed)
                    );

                    startActivity(startChallenge);
                } else if (view.getId() == R.id.btnCallToAction && feed.getType().toLowerCase().equals("article")) {
                    ApplicationPager.openArticle(mBaseActivity, feed);
                } else if (feed.getType().toLowerCase().equals("comic") || feed.getType().toLowerCase().equals("article")) {
                    if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getUrl())) {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && feed.getType().toLowerCase().equals("article"))
                            getBaseActivity().rewardCoins(
                                    AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                    feed.getType(),
                                    "",
                                    false,
                                    false,
                                    7
                            );
                        openLink(getBaseActivity(), feed.getContent().getUrl(), !feed.getContent().isOpen_externally_on_android(), true);
                        // A comic or article with neither a URL nor internal content does nothing.
                        break;
                    } else if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getInternalContent())) {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null && feed.getType().toLowerCase().equals("article"))
                            rewardCoins(
                                    AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(),
                                    feed.getType(),
                                    "",
                                    false,
                                    false,
                                    7
                            );
                        Bundle mBun = new Bundle();
                        mBun.putBundle("newsfeeditem", feed.toBundle());
                        ApplicationPager.openWebViewWithCard(getBaseActivity(), mBun);
                        return;
                    }
                } else {
                    // All other card types open the discussion screen.
                    openDiscussion(feed, false);
                }
                break;
        }
    }
}
