package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import com.customgooglevr.activities.CardBoardInfoActivity;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.FCMUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements
        SearchView.OnQueryTextListener, BillingStateListener,
        OnMerchandiseClick, BaseActivity.BackButtonListener,
        OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

    private Activity mActivity;
    private BaseActivity mBaseActivity;

    /**
     * The fragment's identity hash serves as its request token, so purchase results from the
     * shared billing object can be told apart from other requesters.
     */
    private int billingManagerRequestToken = hashCode();

    private void onCardClicked(NewsFeedItem feedItem) {
        // A LandingPage card opens before the access check below, so it never goes through
        // userHasAccess. Type names are matched without regard to case throughout this method.
        if (feedItem != null && feedItem.getType().equalsIgnoreCase("LandingPage")) {
            openScheduleLandingPage(feedItem);
        } else {
            // Every other card type must pass the access check first; a refusal ends the click
            // here with nothing opened.
            if (!userHasAccess(feedItem)) return;
            if (feedItem.getType().toLowerCase().equals("video")) {
                playVideo(feedItem);
            } else if (feedItem.getType().toLowerCase().equals("episode")) {// open video player
                try {
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(feedItem, getBaseActivity(), this);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            } else if (feedItem.getType().toLowerCase().equals("movieextra")) {
                try {
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoForMoviesFeed(0, feedItem, getBaseActivity(), this, null);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            } else if (feedItem.getType().toLowerCase().equals("seasonextra")) {
                try {
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(feedItem, getBaseActivity(), this);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            } else if (feedItem.getType().toLowerCase().equals("movie")) {// open video player
                try {
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoForMoviesFeed(0, feedItem, getBaseActivity(), this, null);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            } else if (feedItem.getType().toLowerCase().equals("series")) {// open video player
                try {
                    // When the client setting enables the season intermediate page, the series
                    // opens in ShowsListActivity with request code 11. Otherwise the card is
                    // wrapped in a NewsFeedResponse and played straight away.
                    if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                        Bundle mBundle = new Bundle();
                        mBundle.putLong("id", feedItem.getContent().getId());
                        mBundle.putString("series_title", feedItem.getContent().getTitle());
                        mBundle.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
                        ShowsListActivity.start(getBaseActivity(), 11, feedItem);
                    } else {
                        showProgressDialog(R.string.dialog_msg_wait);
                        NewsFeedResponse mDataSet = new NewsFeedResponse();
                        mDataSet.setCard(feedItem);
                        AppUtils.playVideoForMoviesAndSeries("shows", feedItem.getContent().getId(), 0, mDataSet, getBaseActivity(), this, "" + feedItem.getSlug(), null);
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            } else if (feedItem.getType().toLowerCase().equals("article")) {// open article
                openArticle(feedItem);
            } else if (feedItem.getType().toLowerCase().equals("comic")) {// open comic book
                // A URL wins over internal HTML. Read coins are granted only when the client
                // defines coin_earned, and before the page opens. A comic with neither goes to the
                // feed detail screen.
                if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getUrl())) {
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), feedItem.getType(), "");
                    }
                    AppUtils.openUrl(mBaseActivity, feedItem.getContent().isUse_restricted_internal_browser(), feedItem.getContent().getUrl(), !feedItem.getContent().isOpen_externally_on_android(), true, null);
                } else if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getInternalContent())) {
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), feedItem.getType(), "");
                    }
                    ApplicationPager.openWebView(mBaseActivity, feedItem.getContent().getInternalContent(), "comic",feedItem.getContent().getIc_title());
                } else {
                    openFeedActivity(feedItem);
                }
            } else if (feedItem.getType().toLowerCase().equals("socialitem")) {// open social item
                if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getUrl())) {
                    AppUtils.openUrl(mBaseActivity, feedItem.getContent().isUse_restricted_internal_browser(), feedItem.getContent().getUrl(), !feedItem.getContent().isOpen_externally_on_android(), true, null);
                } else if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getInternalContent())) {
                    ApplicationPager.openWebView(mBaseActivity, feedItem.getContent().getInternalContent(), "socialitem",feedItem.getContent().getIc_title());
                } else {
                    openFeedActivity(feedItem);
                }
            } else if (feedItem.getType().toLowerCase().equals("product")) {// open product detail
                FeedFilter mFeedfilter = AppSession.getInstance().getFeedsFilterByCardType(feedItem.getType());
                // A product whose filter does not lock the photo to its content opens in the image
                // viewer, ahead of the category, URL and internal-content checks. A missing filter
                // skips this branch.
                if (mFeedfilter != null && !mFeedfilter.isLockPhotoToContent()) {
                    Intent intentImageView = new Intent(getLifecycleActivity(), ImageViewActivity.class);
                    // Child card type 1 shows the card image; any other child type shows the large
                    // photo URL.
                    intentImageView.setData(Uri.parse(feedItem.getContent().getChild_card_type() == 1 ? feedItem.getContent().getCard_image() : feedItem.getAftyDiscussionImageUrlForLargePhoto()));
                    startActivity(intentImageView);
                } else if (feedItem != null && !TextUtils.isEmpty(feedItem.getContent().getCategory()) && feedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item")) {// open product detail
                    openFeedActivity(feedItem);
                } else if (feedItem != null && !TextUtils.isEmpty(feedItem.getContent().getCategory()) && feedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {// open product detail
                    openFeedActivity(feedItem);
                } else if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getUrl())) {
                    AppUtils.attachAmplitudeAnalyticsBuy(feedItem);
                    AppUtils.openUrl(mBaseActivity, feedItem.getContent().isUse_restricted_internal_browser(), feedItem.getContent().getUrl(), !feedItem.getContent().isOpen_externally_on_android(), true, null);
                } else if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getInternalContent())) {
                    AppUtils.attachAmplitudeAnalyticsBuy(feedItem);
                    ApplicationPager.openWebView(mBaseActivity, feedItem.getContent().getInternalContent(), "product",feedItem.getContent().getIc_title());
                } else {
                    openFeedActivity(feedItem);
                }
            } else if (feedItem.getType().toLowerCase().equals("audiotrack")) {
                // A track with a Google Play URL opens that link and grants listen coins. Without
                // one, the in-app player is used only when IS_AAP_ENABLED is set, otherwise the
                // feed detail screen.
                String urlToPlay = feedItem.getContent().getGooglePlayUrl();
                if (!StringUtils.isBlank(urlToPlay)) {
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), feedItem.getType(), "");
                    }
                    AppUtils.openUrl(mBaseActivity, feedItem.getContent().isUse_restricted_internal_browser(), urlToPlay, false, false, null);
                } else if (com.obvomex.ObvoMex.Constants.IS_AAP_ENABLED) {
                    // Albums and playlists need a live host activity and are skipped silently
                    // without one. Single tracks go to the advanced player with the item as a
                    // bundle.
                    if (feedItem.isAudioAlbum()) {
                        if (getLifecycleActivity() != null) {
                            ((BaseActivity) getLifecycleActivity()).openPlayerForAlbum(feedItem, getLifecycleActivity());
                        }
                    } else if (feedItem.isAudioPlaylist()) {
                        if (getLifecycleActivity() != null) {
                            ((BaseActivity) getLifecycleActivity()).openPlayerForPlaylist(feedItem, getLifecycleActivity());
                        }
                    } else {
                        ApplicationPager.openAdvancedAudioPlayer(getLifecycleActivity(), feedItem.toBundle());
                    }
                } else {
                    openFeedActivity(feedItem);
                }
            } else if (feedItem.getType().toLowerCase().equals("photo") && feedItem.getContent().getChild_card_type() != 1) {
                // VR photos open the cardboard viewer. The theme and alert extras are added only
                // when the client config is loaded.
                if (feedItem.getContent().isVr_photo()) {
                    Intent mIntent = new Intent(getLifecycleActivity(), CardBoardInfoActivity.class);
                    mIntent.putExtra("is_vr_image_enabled", true);
                    mIntent.putExtra("extra_card_id", feedItem.getId());
                    mIntent.putExtra("vr_video_file_title", feedItem.getContent().getTitle());
                    mIntent.putExtra("vr_pano_image_url", feedItem.getAftyDiscussionImageUrlForLargePhoto());
                    AppUtils.setExtraIntentInVR(mIntent, getContext());
                    ObvoMexClient responseEX = AppSession.getInstance().getObvoMexClient();
                    if (responseEX != null) {
                        mIntent.putExtra("app_theme_color", responseEX.getAppThemeColor());
                        mIntent.putExtra("vr_alert_icon", responseEX.getVr_alert_icon());
                        mIntent.putExtra("vr_alert_description", responseEX.getVr_alert_description());
                        mIntent.putExtra("extra_avtar_image_shape", responseEX.getShape().toString());
                    }
                    startActivity(mIntent);
                } else {
                    Intent intentImageView = new Intent(getLifecycleActivity(), ImageViewActivity.class);
                    intentImageView.setData(Uri.parse(feedItem.getAftyDiscussionImageUrlForLargePhoto()));
                    startActivity(intentImageView);
                }
            } else if (feedItem.getType().toLowerCase().equals("clientchallenge")) {// open challenge
                // Guests get a warning and stop here.
                if (!mBaseActivity.checkGuestUserWithWarning()) {
                    return;
                } else if (feedItem.getContent().getChild_card_type() == 1) {
                    Intent mIntent = new Intent(getLifecycleActivity(), ReferralDetailActivity.class);
                    mIntent.putExtra("referral_feed_item", ConversionHelper.objectToJson(feedItem));
                    startActivity(mIntent);
                } else if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(feedItem.getId())) && feedItem.getContent().getInstantReward() == null) {
                    String DEFAULT_CHALLENGE_MESSAGE = getString(R.string.message_challenge_already_completed);
                    if (feedItem.getContent().getAlert_description() != null && feedItem.getContent().getAlert_description().length() > 0) {
                        DEFAULT_CHALLENGE_MESSAGE = feedItem.getContent().getAlert_description();
                    }
                    String DEFAULT_CHALLENGE_BTN_TITLE = "";
                    if (feedItem.getContent().getAlert_button_title() != null && feedItem.getContent().getAlert_button_title().length() > 0) {
                        DEFAULT_CHALLENGE_BTN_TITLE = feedItem.getContent().getAlert_button_title();
                    }
                    mBaseActivity.showWarningDialog(DEFAULT_CHALLENGE_MESSAGE);
                } else {
                    openFeedActivity(feedItem);
                }
            } else if (feedItem.getType().toLowerCase().equals("featuredfeed") && Constants.IS_TAB_BAR_ENABLED) {
                AppUtils.sendFeedTopicViewEvent(feedItem.getThemeInfo().getName());
                launchFeedTopic(feedItem.getThemeInfo().getId(), feedItem.getThemeInfo().getName());
            } else {
                openFeedActivity(feedItem);
            }
        }
    }

    private void requestFetchPurchases() {
        // Only in-app product purchases are requested, tagged with this fragment's token.
        mBaseActivity.getBilling().requestGetPurchases(billingManagerRequestToken, "inapp");
    }

    private void launchFeedTopic(int featuredFeedId, String featuredFeedName) {
        // The featured feed must still be known to the session. An id missing there means the CMS
        // has disabled it, so a warning is shown instead.
        if (AppSession.getInstance().getFeaturedFeedByID(featuredFeedId) != null) {
            Intent mintent = new Intent(mActivity, FeaturedFeedActivity.class);
            mintent.putExtra("selected_featured_feed_id", featuredFeedId);
            mintent.putExtra("selected_featured_feed_name", featuredFeedName);
            mintent.putExtra("extra_from_class", HomeActivity.class.getName());
            mintent.setFlags(android.R.id.background);
            startActivity(mintent);
        } else {
            showWarning(R.string.error_disable_from_cms);
        }
    }

    private void launchAAPTopic(int position) {
        // Positions 0, 2 and 4 open album lists with modes 0, 2 and 1. Position 1 opens playlists,
        // and 3 opens the player with downloads. Any other value opens the plain advanced player.
        switch (position) {
            case 0:
                AppUtils.openAlbumActivity(getLifecycleActivity(), 0);
                break;
            case 1:
                AppUtils.openPlaylistActivity(getLifecycleActivity(), 1);
                break;
            case 2: {
                AppUtils.openAlbumActivity(getLifecycleActivity(), 2);
            }
            break;
            case 3: {
                ApplicationPager.openAdvancedAudioPlayerWithDownloads(getLifecycleActivity(), false);
            }
            break;
            case 4: {
                AppUtils.openAlbumActivity(getLifecycleActivity(), 1);
            }
            break;
            default: {
                ApplicationPager.openAdvancedAudioPlayer(getLifecycleActivity());
            }
        }
    }

    /**
     * This is the public entry for playable movie and series cards. callingObj is the fragment
     * handed to the player helpers. Types other than the five listed do nothing after the access
     * check.
     */
    public void openRelevantScreenForMoviesAndSeries(NewsFeedItem feedItem, Fragment callingObj) {
        if (feedItem != null) {
            // The access check reports back to this fragment through IapUnlockCallback, whichever
            // callingObj is passed.
            if (!ContentAccessUtil.userHasAccess(getBaseActivity(), feedItem, this)) {
                return;
            }
            switch (feedItem.getType().toLowerCase()) {
                case "episode": {// open video player
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(feedItem, getBaseActivity(), callingObj);
                }
                break;
                case "series": {// open video player
                    try {
                        if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                            Bundle mBundle = new Bundle();
                            mBundle.putLong("id", feedItem.getContent().getId());
                            mBundle.putString("series_title", feedItem.getContent().getTitle());
                            mBundle.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
                            ShowsListActivity.start(getBaseActivity(), 11, feedItem);
                        } else {
                            showProgressDialog(R.string.dialog_msg_wait);
                            NewsFeedResponse mDataSet = new NewsFeedResponse();
                            mDataSet.setCard(feedItem);
                            AppUtils.playVideoForMoviesAndSeries("shows", feedItem.getContent().getId(), 0, mDataSet, getBaseActivity(), callingObj, "" + feedItem.getSlug(), null);
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
                break;
                case "seasonextra": {
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoPlayerForSeriesFromFeed(feedItem, getBaseActivity(), callingObj);
                }
                break;
                case "movie": {
                    showProgressDialog(R.string.dialog_msg_wait);
                    try {
                        AppUtils.playVideoForMoviesFeed(0, feedItem, getBaseActivity(), callingObj, null);
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
                break;
                case "movieextra": {
                    showProgressDialog(R.string.dialog_msg_wait);
                    AppUtils.playVideoForMoviesFeed(0, feedItem, getBaseActivity(), callingObj, null);
                }
                break;
            }
        } else {
            // A null item is only logged; nothing opens.
            AndroidLogger.logErrorMessage(" News Feed item is BLANK =" + feedItem);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent mIntent) {
        super.onActivityResult(requestCode, responseCode, mIntent);
        // Only request 23 with RESULT_OK starts a login; cancels and other requests are ignored
        // here.
        if (requestCode == 23 && responseCode == Activity.RESULT_OK) {
            loginUser(mIntent);
        }
    }

    /**
     * The authorization code comes from the "code" extra of the result intent. A notification
     * token is sent only when GCM is enabled. A missing field in the builder raises ErrorFilling,
     * which is shown to the user.
     */
    private void loginUser(Intent mIntentData) {
        showProgressDialog(R.string.dialog_msg_wait);
        try {
            RequestBuilder.FBUserBuilder mBuilder = RequestBuilder.getFBUserBuilder();
            JSONObject accessJsonObj = new JSONObject();
            accessJsonObj.put("provider_name", getString(R.string.OAUTH_PROVIDER));
            mBuilder.setProviderName(getString(R.string.OAUTH_PROVIDER));
            mBuilder.setAuthorizationCode(mIntentData.getStringExtra("code"));
            mBuilder.setDeviceId(AppDelegate.getUserManager().getUDID());
            mBuilder.setDeviceType("android");
            if (AppDelegate.getInstance().isGCMEnabled()) {
                mBuilder.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
            }
            APIRequest params = mBuilder.build();
            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getLifecycleActivity());
            RestContext.loginUserWithOpenIdAsync(params, new OnResultListener<com.obvomex.ObvoMex.api.model.response.Response>() {
                @Override
                public void onResult(com.obvomex.ObvoMex.api.model.response.Response responseEX) {
                    // The reply can arrive after the fragment is gone, so its UI is not touched
                    // then.
                    if (!isAlive()) {
                        return;
                    }
                    onResponseRegister(responseEX);
                }
            });
        } catch (ErrorFilling errorFilling) {
            getBaseActivity().showErrorMessage(errorFilling);
        } catch (JSONException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    private void onResponseRegister(com.obvomex.ObvoMex.api.model.response.Response response) {
        // The wait dialog is closed before branching, so it goes away on success and on failure
        // alike.
        dismissProgressDialog();
        if (response.isSuccess()) {
            // A successful reply is a MainUser. The same user is stored in the delegate, the user
            // manager and the session so all three stay in step.
            AppDelegate.getInstance().setMainUser((MainUser) response);
            AppDelegate.getUserManager().setUser((MainUser) response);
            AppSession.getInstance().setMainUser((MainUser) response);
            // The status bar view is shown only when every level of the client config is present
            // and the bar is enabled.
            if (AppSession.getInstance().getObvoMexClient() != null
                    && AppSession.getInstance().getObvoMexClient().getHome_screen() != null
                    && AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar() != null
                    && AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar().isEnable_user_status_bar()) {
                showRequriedView();
            }
        } else {
            // 422 means a blocked user and 404 an unknown username. Any other error shows the
            // general login warning.
            if (response.getRestError().getErrorCode() == 422) {
                checkIfUserIsBlock(response);
            } else if (response.getRestError().getErrorCode() == 404) {
                checkIfUsernameNotFound(response);
            } else {
                showWarningDialog(R.string.warning_msg_login_general_error);
            }
        }
    }

    //refresh home fiagement
    private void refreshPage() {
        try {
            if (getFragmentManager() != null) {
                // Detaching and re-attaching rebuilds the fragment's view. A commit after the
                // state is saved throws, and that is only logged.
                getFragmentManager()
                        .beginTransaction()
                        .detach(this)
                        .attach(this)
                        .commit();
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    private void checkIfUsernameNotFound(Response response) {
        try {
            // The error body is read as JSON of the form {"username": {"message": ...}}. A body
            // without a username key shows nothing. An unparsable body shows the general login
            // warning.
            String mErrorBody = response.getHttpStatusMsg();
            JSONObject mJsonObject = new JSONObject(mErrorBody);
            if (mJsonObject.has("username")) {
                JSONObject mSubJsonObject = mJsonObject.getJSONObject("username");
                if (!(mSubJsonObject == null) && mSubJsonObject.has("message")) {
                    showWarningDialog(mSubJsonObject.optString("message"));
                }
            }
        } catch (Exception exp) {
            showWarningDialog(R.string.warning_msg_login_general_error);
        }
    }
}
