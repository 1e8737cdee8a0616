package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.widget.SearchView;
import com.customgooglevr.activities.CardBoardInfoActivity;
import com.customgooglevr.activities.VrDetailsActivity;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Home mosaic screen that routes a tapped feed card to its player, web page, image viewer, feed
 * screen or topic screen by card type, after access and guest checks.
 */
public class MosaicHomeFragment extends BaseFragment implements
		SearchView.OnQueryTextListener, BillingStateListener,
		OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

	private Activity mActivity;
	private BaseActivity mBaseActivity;

	/**
	 * Returns true only when the card may open now. A guest on an age- or gender-restricted item
	 * gets the guest check's result and skips the unlock-type checks. Unlock types 1, 2, 3, 4 and
	 * 8 always return false, even after a popup or unlock flow is shown, so the click stops here.
	 */
	private boolean userHasAccess(FeaturedFeeds item) {
		if (AppSession.getInstance().getMainUser().isGuest()
				&& item.isRestrictedByAgeOrGender())
			return mBaseActivity.checkGuestUserWithWarning();

		int unlockActionType = item.getUnlockType();
		if (unlockActionType == 4) {
			if (mBaseActivity.checkGuestUserWithWarning()) {
				Bundle bundle = new Bundle();
				// Only type 4 passes the item's access data to the dialog; types 2 and 8 show the
				// VIP popup without extras.
				bundle.putParcelable("access_control_bean", AccessControlBean.from(item));
				new DialogActivity.Builder(getLifecycleActivity())
						.vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
						.withExtras(bundle)
						.dimBackground(true)
						.enableCloseButton(true)
						.show();
			}
			return false;
		} else if (unlockActionType == 2 || unlockActionType == 8) {
			if (mBaseActivity.checkGuestUserWithWarning()) {
				new DialogActivity.Builder(getLifecycleActivity())
						.vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
						.dimBackground(true)
						.enableCloseButton(true)
						.show();
			}
			return false;
		} else if (unlockActionType == 1) {
			if (mBaseActivity.checkGuestUserWithWarning()) {
				ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(item));
			}
			return false;
		} else if (unlockActionType == 3) {
			if (mBaseActivity.checkGuestUserWithWarning()) {
				ContentAccessUtil.unlockUserLevelCard(getLifecycleActivity(), AccessControlBean.from(item));
			}
			return false;
		}

		return true;
	}

	private void openScheduleLandingPage(NewsFeedItem newsFeedItem) {
		this.showProgressDialog(R.string.dialog_msg_wait);
		RestContext.getScheduleFromFeedId(newsFeedItem.getId(), response -> {
			// Dismissed before branching so both the error and success paths clear it. A
			// successful response that is not a ScheduleModel opens nothing.
			dismissProgressDialog();

			if (!response.isSuccess()) {
				showResponseError(response);
				return;
			}

			if (response instanceof ScheduleModel) {
				ScheduleModel scheduleModel = (ScheduleModel) response;
				ApplicationPager.openScheduleEventActivity(getBaseActivity(), scheduleModel.getId());
			}
		});
	}

	private void onCardClicked(NewsFeedItem card) {
		// Landing pages are routed before userHasAccess, so they never go through the unlock
		// checks. A null card does nothing.
		if (card != null && card.getType().equalsIgnoreCase("LandingPage")) {
			openScheduleLandingPage(card);
			return;
		}

		if (card != null) {

			if(!userHasAccess(card)) {
				return;
			}
			// Types are compared lower-cased, so "Video" and "VIDEO" both match. Anything
			// unmatched falls to openFeedActivity at the end.
			if (card.getType().toLowerCase().equals("video")) {
				playVideo(card);
			} else if (card.getType().toLowerCase().equals("episode")) {
				// Episode and season-extra cards use the same series player path. Movie and
				// movie-extra cards use the movie path with index 0. Exceptions here are only
				// printed.
				try {
					showProgressDialog(R.string.dialog_msg_wait);
					AppUtils.playVideoPlayerForSeriesFromFeed(card, getBaseActivity(), this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (card.getType().toLowerCase().equals("movieextra")) {
				try {
					showProgressDialog(R.string.dialog_msg_wait);
					AppUtils.playVideoForMoviesFeed(0, card, getBaseActivity(), this,null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (card.getType().toLowerCase().equals("seasonextra")) {
				try {
					showProgressDialog(R.string.dialog_msg_wait);
					AppUtils.playVideoPlayerForSeriesFromFeed(card, getBaseActivity(), this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (card.getType().toLowerCase().equals("movie")) {
				try {
					showProgressDialog(R.string.dialog_msg_wait);
					AppUtils.playVideoForMoviesFeed(0, card, getBaseActivity(), this, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (card.getType().toLowerCase().equals("series")) {
				try {
					// The series setting decides between the intermediate shows list and direct
					// playback.
					boolean isOpenInIntermediateScreen = AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled();
					if (isOpenInIntermediateScreen) {
						Bundle bundle = new Bundle();
						bundle.putLong("id", card.getContent().getId());
						bundle.putString("series_title", card.getContent().getTitle());
						bundle.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
						ShowsListActivity.start(getBaseActivity(), 11, card);
					} else {
						showProgressDialog(R.string.dialog_msg_wait);
						NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
						newsFeedResponse.setCard(card);
						AppUtils.playVideoForMoviesAndSeries("shows", card.getContent().getId (), 0, newsFeedResponse, getBaseActivity(), this, "" + card.getSlug(),null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (card.getType().toLowerCase().equals("article")) {
				openArticle(card);
			} else if (card.getType().toLowerCase().equals("comic")) {
				if (card.getContent() != null && !StringUtils.isBlank (card.getContent().getUrl ())) {
					// Coins for reading are granted only when the client defines coin_earned. A
					// URL takes priority over internal content, and the feed screen is the last
					// fallback.
					if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
						rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), card.getType(), "");
					}

					// The fourth argument is the negation of open_externally_on_android.
					AppUtils.openUrl(mBaseActivity, card.getContent().isUse_restricted_internal_browser(), card.getContent().getUrl(), !card.getContent().isOpen_externally_on_android(), true,null);

				} else if (card.getContent() != null && !StringUtils.isBlank (card.getContent().getInternalContent())) {
					if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
						rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), card.getType(), "");
					}
					ApplicationPager.openWebView(mBaseActivity, card.getContent().getInternalContent(),"comic",card.getContent().getIc_title());
				} else {
					openFeedActivity(card);
				}
			} else if (card.getType().toLowerCase().equals("socialitem")) {
				if (card.getContent() != null && !StringUtils.isBlank(card.getContent().getUrl())) {
					AppUtils.openUrl(mBaseActivity, card.getContent().isUse_restricted_internal_browser(), card.getContent().getUrl(), !card.getContent().isOpen_externally_on_android(), true,null);
				} else if (card.getContent() != null && !StringUtils.isBlank(card.getContent().getInternalContent())) {
					ApplicationPager.openWebView(mBaseActivity, card.getContent().getInternalContent(),"socialitem",card.getContent().getIc_title());
				} else {
					openFeedActivity(card);
				}
			} else if (card.getType().toLowerCase().equals("product")) {
				FeedFilter feedsFilter = AppSession.getInstance().getFeedsFilterByCardType(card.getType());
				// When a filter exists and does not lock the photo to content, the image viewer
				// opens whatever the category is. Child card type 1 shows the card image, other
				// types the large discussion photo.
				if (feedsFilter != null && !feedsFilter.isLockPhotoToContent()) {
					Intent imageIntent = new Intent(getLifecycleActivity(), ImageViewActivity.class);
					imageIntent.setData(Uri.parse(card.getContent().getChild_card_type() == 1 ? card.getContent().getCard_image() : card.getAftyDiscussionImageUrlForLargePhoto()));
					startActivity(imageIntent);
				} else if (card != null && !TextUtils.isEmpty(card.getContent().getCategory()) && card.getContent().getCategory().equalsIgnoreCase("merchandise_item")){
					openFeedActivity(card);
				} else if (card != null && !TextUtils.isEmpty(card.getContent().getCategory()) && card.getContent().getCategory().equalsIgnoreCase("concert_ticket")){
					openFeedActivity(card);
				} else if (card.getContent() != null && !StringUtils.isBlank (card.getContent().getUrl())) {
					AppUtils.attachAmplitudeAnalyticsBuy(card);
					AppUtils.openUrl(mBaseActivity, card.getContent().isUse_restricted_internal_browser(), card.getContent().getUrl(), !card.getContent().isOpen_externally_on_android(), true,null);
				} else if (card.getContent() != null && !StringUtils.isBlank(card.getContent().getInternalContent())) {
					AppUtils.attachAmplitudeAnalyticsBuy(card);
					ApplicationPager.openWebView(mBaseActivity, card.getContent().getInternalContent(),"product",card.getContent().getIc_title());
				} else {
					openFeedActivity(card);
				}
			} else if (card.getType().toLowerCase().equals("audiotrack")) {
				String googlePlayUrl = card.getContent().getGooglePlayUrl();
				// A Google Play URL takes priority over the in-app player and is always opened
				// with false for the fourth argument.
				if (!StringUtils.isBlank(googlePlayUrl)) {
					if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
						rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), card.getType(), "");
					}
					AppUtils.openUrl(mBaseActivity, card.getContent().isUse_restricted_internal_browser(), googlePlayUrl, false, true,null);

				} else {
					// advanced audio player
					if (Constants.IS_AAP_ENABLED) {
						if (card.isAudioAlbum()) {
							// Album and playlist playback need an attached activity; with none,
							// the click is dropped.
							if (getLifecycleActivity() != null) {
								BaseActivity activity = (BaseActivity) getLifecycleActivity();
								activity.openPlayerForAlbum(card, getLifecycleActivity());
							}
						} else if (card.isAudioPlaylist()) {
							if (getLifecycleActivity() != null) {
								BaseActivity activity = (BaseActivity) getLifecycleActivity();
								activity.openPlayerForPlaylist(card, getLifecycleActivity());
							}
						} else {
							ApplicationPager.openAdvancedAudioPlayer(getLifecycleActivity(), card.toBundle());
						}
					} else {
						openFeedActivity(card);
					}
				}
			} else if (card.getType().toLowerCase().equals("photo") && card.getContent().getChild_card_type() != 1) {
				if (card.getContent().isVr_photo()) {
					Intent intent = new Intent(getLifecycleActivity(), CardBoardInfoActivity.class);

					intent.putExtra("is_vr_image_enabled", true);
					intent.putExtra("extra_card_id", card.getId());
					intent.putExtra("vr_video_file_title", card.getContent().getTitle());
					intent.putExtra("vr_pano_image_url", card.getAftyDiscussionImageUrlForLargePhoto());
					AppUtils.setExtraIntentInVR(intent, getContext());
					ObvoMexClient obvoMexClient = AppSession.getInstance().getObvoMexClient();
					if (obvoMexClient != null) {
						intent.putExtra("app_theme_color", obvoMexClient.getAppThemeColor());
						intent.putExtra("vr_alert_icon", obvoMexClient.getVr_alert_icon());
						intent.putExtra("vr_alert_description", obvoMexClient.getVr_alert_description());
					}

					startActivity(intent);
				} else {
					Intent imageIntent = new Intent(getLifecycleActivity(), ImageViewActivity.class);
					imageIntent.setData(Uri.parse(card.getAftyDiscussionImageUrlForLargePhoto()));
					startActivity(imageIntent);
				}

			} else if (card.getType().toLowerCase().equals("clientchallenge")) {
				// Challenges need the guest check to pass. Child card type 1 opens the referral
				// screen with the card passed as JSON.
				if (!mBaseActivity.checkGuestUserWithWarning()) {
					return;
				}

				if (card.getContent().getChild_card_type() == 1) {
					Intent intent = new Intent(getLifecycleActivity(), ReferralDetailActivity.class);
					intent.putExtra("referral_feed_item", ConversionHelper.objectToJson(card));
					startActivity(intent);
					return;
				}

				final boolean isAlreadyAnswered = AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(card.getId()));
				// An answered challenge reopens only when it has an instant reward. Otherwise the
				// card's alert description, when non-empty, replaces the default message.
				if (isAlreadyAnswered && card.getContent().getInstantReward() == null) {
					String warningMessage = getString (R.string.message_challenge_already_completed);
					if (card.getContent().getAlert_description() != null && card.getContent().getAlert_description().length() > 0) {
						warningMessage = card.getContent().getAlert_description();
					}
					if (card.getContent().getAlert_button_title() != null && card.getContent().getAlert_button_title().length() > 0) {
						card.getContent().getAlert_button_title();
					}

					mBaseActivity.showWarningDialog(warningMessage);
				} else {
					openFeedActivity(card);
				}
			} else if (card.getType().toLowerCase().equals("featuredfeed") && Constants.IS_TAB_BAR_ENABLED){
				AppUtils.sendFeedTopicViewEvent(card.getThemeInfo().getName());
				launchFeedTopic(card.getThemeInfo().getId(), card.getThemeInfo().getName());
			} else {
				openFeedActivity(card);
			}
		}

	}

	private void openArticle(NewsFeedItem card) {
		// open web page
		if (card.getContent() != null && !StringUtils.isBlank (card.getContent().getUrl())) {
			if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
				rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), card.getType(), "");
			}

			AppUtils.openUrl(mBaseActivity, card.getContent().isUse_restricted_internal_browser(), card.getContent().getUrl(), !card.getContent().isOpen_externally_on_android(), true, null);

		} else if (card.getContent() != null && !StringUtils.isBlank (card.getContent().getInternalContent())) {
			if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
				rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), card.getType(), "");
			}
			Bundle bundle = new Bundle();
			bundle.putBundle ("newsfeeditem", card.toBundle());

			ApplicationPager.openWebViewWithCard(getBaseActivity (), bundle);
		} else {
			openFeedActivity(card);
		}
	}

	private void playVideo(NewsFeedItem card) {
		// Guests never receive coins for watching.
		if (!AppSession.getInstance().getMainUser().isGuest()) {
			if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
				rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), card.getType(), "");
			}
		}
		// play video
		String videoUrl = card.getContent().getUrl();
		// Live commenting takes priority over both VR and normal playback.
		if (card.getContent().isLive_commentingEnable()) {
			getBaseActivity().openDiscussion(card, false, null,null);
		} else if (!card.getContent().isVREnabled()) {
			showProgressDialog(R.string.dialog_msg_wait);
			AppUtils.playVideo(card, mActivity, this);
		} else {
			ObvoMexClient obvomexClient = AppDelegate.getInstance().getObvomexClient();
			boolean is_live_streaming = card.getContent().isEnable_live_streaming();
			Intent intent = new Intent(getLifecycleActivity(), VrDetailsActivity.class);
			intent.putExtra("extra_vr_video_url", Uri.parse(videoUrl).toString());
			intent.putExtra("vr_thumbnail_url", card.getContent().getImages().getThumbnail().getOriginalUrl());
			intent.putExtra("vr_video_file_title", card.getContent().getTitle());
			intent.putExtra("extra_card_id", card.getId());
			intent.putExtra("extra_stereoscopic_url", card.getContent().getStereoscopic_url());
			AppUtils.setExtraIntentInVR(intent, getContext());
			FeaturedFeeds headerFeedTheme = SharedPref.getInstance(getLifecycleActivity()).getMainThemeInfoObject();
			if (headerFeedTheme != null) {
				intent.putExtra("primary_color", headerFeedTheme.getHeader_theme_color());
			}
			if (card.getThemeInfo() != null && card.getThemeInfo().getLogo_image() != null) {
				intent.putExtra("extra_app_avtar_icon", card.getThemeInfo().getLogo_image());
				// The topic id is passed only when no header theme is stored or the card's theme
				// name differs from it, ignoring case; a header "Music" and card theme "music"
				// give -1. This extra is set only when the theme has a logo image.
				if ((headerFeedTheme == null && card.getThemeInfo() != null) || (headerFeedTheme != null && card.getThemeInfo() != null && !StringUtils.isBlank(card.getThemeInfo().getName()) && !card.getThemeInfo().getName().equalsIgnoreCase(headerFeedTheme.getName()))) {
					intent.putExtra("extra_feed_topic_id", card.getThemeInfo().getId());
				} else {
					intent.putExtra("extra_feed_topic_id", -1);
				}
			}
			if (obvomexClient != null) {

				intent.putExtra("live_streaming_icon", obvomexClient.getLive_streaming_icon());
				intent.putExtra("vr_alert_icon", obvomexClient.getVr_alert_icon());
				intent.putExtra("vr_alert_description", obvomexClient.getVr_alert_description());
			}
			if (AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getAppThemeColor() != null) {
					intent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
			}
			if (AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getAppThemeColor() != null){
					intent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
			}

			intent.putExtra("vr_description", card.getContent().getCaption());
			intent.putExtra("is_live_streaming", is_live_streaming);
			startActivity(intent);
		}
	}


	private void openFeedActivity(NewsFeedItem card) {
		// With the tab bar disabled this method does nothing, so every card routed here is then
		// ignored.
		if (Constants.IS_TAB_BAR_ENABLED) {
			//Launch new Activity if contains feed topic
			if(AppUtils.shouldOpenInFeedtopicScreen(card)) {
				FeaturedFeeds subTabTheme = AppSession.getInstance().getFeaturedFeedByID(card.getThemeInfo().getId());
				if (subTabTheme != null) {
					// Access is checked against the topic's FeaturedFeeds, not the card. If the
					// topic id is not found in the session, nothing opens.
					if (!userHasAccess(subTabTheme)) {
						return;
					}

					Intent intentMsg = new Intent(mBaseActivity , FeaturedFeedActivity.class);
					intentMsg.putExtra("TAB_NAME", String.valueOf(card.getType()));
					intentMsg.putExtra("CARD_DATA", card.toBundle());
					intentMsg.putExtra("selected_featured_feed_id", card.getThemeInfo().getId());
					intentMsg.putExtra("selected_featured_feed_name", card.getThemeInfo().getName());

					intentMsg.putExtra("newsfeed_show_logo_or_title", subTabTheme.getLogo_title_toggle());
					intentMsg.putExtra("newsfeed_show_logo_url", subTabTheme.getLogo_image());
					intentMsg.putExtra("extra_from_class", NewsFeedFragment.class.getName());
					// REORDER_TO_FRONT brings an existing FeaturedFeedActivity to the front
					// instead of stacking a new one.
					intentMsg.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
					setGetTimeIfRequired(intentMsg, card);
					startActivity(intentMsg);
				}
			} else {
				Intent intentMsg = new Intent(mBaseActivity, FeedActivity.class);
				intentMsg.putExtra("TAB_NAME", String.valueOf(card.getType()));
				intentMsg.putExtra("CARD_DATA", card.toBundle());
				setGetTimeIfRequired(intentMsg, card);
				startActivity(intentMsg);
			}
		}
	}

	private void setGetTimeIfRequired(Intent intentMsg, NewsFeedItem card) {
		// && binds tighter than ||, so this reads as (merchandise_item) or (concert_ticket), each
		// compared ignoring case. Other categories add no GET_TIME extra.
		boolean shouldGetTimeOfNext =
				card != null && !TextUtils.isEmpty(card.getContent().getCategory()) && card.getContent().getCategory().equalsIgnoreCase("merchandise_item")
						|| card != null && !TextUtils.isEmpty(card.getContent().getCategory()) && card
						.getContent().getCategory().equalsIgnoreCase("concert_ticket");
		if (shouldGetTimeOfNext) {
			intentMsg.putExtra("GET_TIME", true);
		}
	}

	private void launchFeedTopic(int id, String name) {
		FeaturedFeeds details = AppSession.getInstance().getFeaturedFeedByID(id);
		// A topic missing from the session shows the CMS-disabled warning instead of opening.
		if (details == null) {
			showWarning(R.string.error_disable_from_cms);
			return;
		}

		Intent intent = new Intent(mActivity, FeaturedFeedActivity.class);
		intent.putExtra("selected_featured_feed_id", id);
		intent.putExtra("selected_featured_feed_name", name);
		// Names HomeActivity as the source, while openFeedActivity passes NewsFeedFragment for the
		// same screen.
		intent.putExtra("extra_from_class", HomeActivity.class.getName());
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		startActivity(intent);
	}

}
