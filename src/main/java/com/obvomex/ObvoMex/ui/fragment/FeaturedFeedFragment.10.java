package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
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
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import com.customgooglevr.activities.CardBoardInfoActivity;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.sharelocation.ShareLocationActivity;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.Tab;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.spotifyservice.SpotifyService;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that handles clicks on CTA buttons and feed cards within a featured feed, routing each
 * to a screen, link, player or dialog.
 */
public class FeaturedFeedFragment extends BaseFragment
        implements SearchView.OnQueryTextListener,
            AudioPlayerInterface.AudioPlayerCallback,
            BillingStateListener,
            NewsFeedAdapter.SongChangeProgress,
            OnSubItemClickListener<Response>,
            OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener,
            IDialogListener,
            ContentAccessUtil.IapUnlockCallback,
            GroupClickListener {

    private Activity mActivity;
    /**
     * Id of the feed this screen shows; launchFeedTopic compares against it so the current feed is
     * not relaunched.
     */
    private int featuredFeedId;
    private List<CTAButtonBean> list;
    private FeaturedFeedActivity featuredFeedActivity;
    private BaseActivity mBaseActivity;

    /**
     * Dispatches on the button type code. A null item or an empty type does nothing. Unknown codes
     * fall to the default case and are ignored.
     */
    private void performOperationWhenCtaClicked(CTAButtonBean itemBean) {
        // The analytics call comes after this check, so only buttons with a type are counted.
        if (itemBean == null || TextUtils.isEmpty(itemBean.getButton_type())) return;
        TammAnalyticsManager.callCtaInteractionAnalytics(itemBean.getId());
        switch (itemBean.getButton_type()) {
            case "rl":
                // Guests are blocked only when the item is restricted by age or gender. The
                // warning's return value is ignored and the click ends here. The same guard
                // repeats in most cases below.
                if (AppSession.getInstance().getMainUser().isGuest() && itemBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                mBaseActivity.showLocationDialog();
                break;

            case "ek":
                if (AppSession.getInstance().getMainUser().isGuest() && itemBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                showEmojiKeyBoardPopup();
                break;

            case "ct":
                if (AppSession.getInstance().getMainUser().isGuest() && itemBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                // Switches tabs only with the tab bar enabled and a tab matching the content type;
                // otherwise the click does nothing.
                if (Constants.IS_TAB_BAR_ENABLED) {
                    String cardType = itemBean.getContent_type();
                    Tab mTab = featuredFeedActivity.getTabOfSelectedCardType(cardType);
                    if (mTab != null) {
                        if (featuredFeedActivity != null) {
                            featuredFeedActivity.moveToSelectedPosition(cardType);
                            featuredFeedActivity.onTabSelected(mTab);
                        }
                    }
                }
                break;

            case "el":
                if (AppSession.getInstance().getMainUser().isGuest() && itemBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                // Links starting with "mailto:" go to the mail client. Anything else, including a
                // blank URL, goes through openUrl.
                if (!StringUtils.isBlank(itemBean.getExternal_link_url()) && itemBean.getExternal_link_url().startsWith("mailto:")) {

                    AppUtils.openMailClient(mActivity, itemBean.getExternal_link_url());

                } else {
                    // Stays null unless the button has a custom header, so openUrl gets extra
                    // headers only in that case.
                    Bundle bundle = null;
                    if (itemBean.isCustom_header()) {
                        bundle = new Bundle();
                        bundle.putString("header_key", itemBean.getCustom_header_setting().getHeader_key());
                        bundle.putString("header_value", itemBean.getCustom_header_setting().getHeader_value());
                        bundle.putString("user_header_key", itemBean.getCustom_header_setting().getHeader_user_filed());
                    }
                    // The in-app flag is the inverse of use_external_browser.
                    AppUtils.openUrl(getLifecycleActivity(), itemBean.getExternal_link_url(), !itemBean.isUse_external_browser(), true, bundle);
                }
                break;

            case "mp":
                if (AppSession.getInstance().getMainUser().isGuest() && itemBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("extra_page_title", itemBean.getIc_title());
                bundle.putInt("extra_css_type", 0);
                bundle.putString("extra_bg_color", itemBean.getIc_background_color());
                bundle.putString("extra_font_color", itemBean.getIc_text_color());
                // The markdown content is passed in the URL slot, with CSS type 0 and the button's
                // colours in the bundle.
                AppUtils.openUrl(mActivity, itemBean.getMarkdown_content(), true, false, bundle);
                break;

            case "card":
                onCardClicked(itemBean.getCard());
                break;

            case "ft":
                if (itemBean.getFeatured_feed() != null) {
                    // The view event is sent before the access check, so it is recorded even when
                    // access is refused below.
                    AppUtils.sendFeedTopicViewEvent( itemBean.getFeatured_feed().getName());
                }
                if (!userHasAccess(itemBean.getFeatured_feed())) {
                    return;
                }
                if (itemBean.getFeatured_feed() != null)
                    launchFeedTopic(itemBean.getFeatured_feed().get_id(),  itemBean.getFeatured_feed().getName());
                break;

            case "la":
            if (Constants.IS_AAP_ENABLED) {
                if (AppSession.getInstance().getMainUser().isGuest() && itemBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                AppUtils.launchAAPTopic(itemBean.getAap_screen(), getLifecycleActivity());
            } else {
                showWarningDialog(R.string.alert_for_cta_aap_not_enable);
            }
            break;

            case "sl":
                try {
                    // A feed item id of 0 opens the shows list; otherwise the attached card is
                    // opened. "sl", "se" and "ep" pass 1 to ShowsListActivity, while "ml" and "me"
                    // pass 2. Exceptions are printed so a failure does not leave the click
                    // handler.
                    if (itemBean.getFeed_item_id() != 0) {
                        if(itemBean.getCard() != null){
                            openRelevantScreenForMoviesAndSeries(itemBean.getCard(),this);
                        }
                    } else {
                        ShowsListActivity.start(getLifecycleActivity(), 1);
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                break;
            case "ml":
                try {
                    if (itemBean.getFeed_item_id() != 0) {
                        if(itemBean.getCard() != null){
                            openRelevantScreenForMoviesAndSeries(itemBean.getCard(),this);
                        }
                    } else {
                        ShowsListActivity.start(getLifecycleActivity(), 2);
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                break;
            case "subs":
                AppUtils.showSubscription(getBaseActivity());
                break;
            case "me":
                try {
                    if (itemBean.getFeed_item_id() != 0) {
                        if (itemBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(itemBean.getCard(), this);
                        } else {
                            Log.e("Card not prasent", "card not " + itemBean.getCard());
                        }
                    } else {
                        ShowsListActivity.start(getLifecycleActivity(), 2);
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                break;
            case "se":
                try {
                    if (itemBean.getFeed_item_id() != 0) {
                        if (itemBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(itemBean.getCard(), this);
                        } else {
                            Log.e("Card not prasent", "card not " + itemBean.getCard());
                        }
                    } else {
                        ShowsListActivity.start(getLifecycleActivity(), 1);
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                break;
            case "ep":
                try {
                    if (itemBean.getFeed_item_id() != 0) {
                        if (itemBean.getCard() != null) {
                            openRelevantScreenForMoviesAndSeries(itemBean.getCard(), this);
                        } else {
                            Log.e("Card not prasent", "card not " + itemBean.getCard());
                        }
                    } else {
                        ShowsListActivity.start(getLifecycleActivity(), 1);
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }


                break;
            case "sml":
                ShareLocationActivity.start(getLifecycleActivity(), itemBean.getTitle(), itemBean.getLocationAccuracy());

                break;
            case "us":
                try {
                    // Search opens only when the guest check returns true.
                    if (mBaseActivity.checkGuestUserWithWarning()) {
                        ApplicationPager.openSearchActivity(mBaseActivity);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            case "forum":
                // The forum opens only when the lock check returns true.
                if (AppUtils.checkIfEntireForumIsLocked(getLifecycleActivity(), mBaseActivity)) {
                    AppUtils.openForumScreen(mBaseActivity);
                }
                break;
            case "feed_all":
                AppUtils.openFeedScreen(mBaseActivity);
                break;

                
                case "spotify_single":
                if (AppSession.getInstance().getMainUser().isGuest() && itemBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                // Without a network connection the Spotify click does nothing here.
                if (SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                    // This local list shadows the field of the same name.
                    ArrayList<String> list = new ArrayList<>();
                    if (!TextUtils.isEmpty(itemBean.getPlaylistId())) {
                        list.add(itemBean.getPlaylistId());
                        // The first argument is 0 for a single playlist and 1 for several.
                        SpotifyService.INSTANCE.authenticateSpotify(0, list);
                    } else {
                        showWarningDialog("No playlist is added yet.");
                    }
                }
                break;
            case "spotify_multiple":
                if (AppSession.getInstance().getMainUser().isGuest() && itemBean.isRestrictedByAgeOrGender()) {
                    mBaseActivity.checkGuestUserWithWarning();
                    return;
                }
                if (SpotifyService.INSTANCE.isNetworkConnectionAvailable(getBaseActivity())) {
                    ArrayList<String> list = new ArrayList<>();
                    if (itemBean.getSpotify_playlists() != null && itemBean.getSpotify_playlists().size() > 0) {
                        list.addAll(itemBean.getSpotify_playlists());
                        SpotifyService.INSTANCE.authenticateSpotify(1, list);
                    } else {
                        showWarningDialog("No playlist is added yet.");
                    }
                }
                break;
            // "ar" is accepted but has no action.
            case "ar":
                break;
            default:
                break;
        }
    }

    /**
     * Full-screen dialog that sends the user to the system input method settings.
     */
    public void showEmojiKeyBoardPopup() {
        final Dialog dialog = new Dialog(mBaseActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_emojikeyboard);
        // make the dialog cover the whole screen
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // Copying the current attributes keeps the window's other settings while only width and
        // height change.
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        // With a transparent background, only the layout's own content is drawn over the screen.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        TextView tvEmojiKeyboardDescription = (TextView) dialog.findViewById(R.id.emoji_pop_up_text);

        LinearLayout rootLayout = (LinearLayout) dialog.findViewById(R.id.emoji_root_layout);
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        // Half the screen width in pixels, taken from system display metrics; for example, 1080 px
        // wide gives 540.
        params.height = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
        tvEmojiKeyboardDescription.setText(getString(R.string.enable_makemoji_keyboard, AppSession.getInstance().getObvoMexClient().getName()));


        Button okButton = (Button) dialog
                .findViewById(R.id.button_activate_emoji_keyboard);

        // if button is clicked, navigate to keyboard settings, also close the dialog
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first so it is not left open behind the settings screen.
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                startActivity(intent);
            }
        });

    }


    /**
     * Relaunches the featured feed activity for another feed. A request for the feed already shown
     * is ignored.
     */
    private void launchFeedTopic(int featuredFeedId, String selectedFeaturedFeedName) {
        if (featuredFeedId != this.featuredFeedId) {
            AppUtils.sendFeedTopicViewEvent(selectedFeaturedFeedName);
            // A feed counts as disabled when the session has no feed with this id.
            boolean isCurrentFeatureTopicDisabled = AppSession.getInstance().getFeaturedFeedByID(featuredFeedId) == null;
            if (isCurrentFeatureTopicDisabled) {
                showWarning(R.string.error_disable_from_cms);
            } else {
                // The current activity's intent is reused, so its other extras carry over. Only
                // the feed id and name are replaced before the activity finishes and restarts.
                Intent intent = featuredFeedActivity.getIntent();
                intent.putExtra("selected_featured_feed_id", featuredFeedId);
                intent.putExtra("selected_featured_feed_name", selectedFeaturedFeedName);
                featuredFeedActivity.finish();
                startActivity(intent);
            }
        }
    }

    /**
     * Routes a feed card by its lower-cased type. Null cards, cards the user cannot access and
     * cards unavailable to the user stop here. Any type not matched falls through to
     * openFeedActivity.
     */
    private void onCardClicked(NewsFeedItem feedItem) {
        if (feedItem == null) return;
        if (!userHasAccess(feedItem)) {
            return;
        }

        if (!AppUtils.isAvailableToUser(getBaseActivity(), feedItem)) {
            return;
        }
        if (feedItem.getType().toLowerCase().equals("video")) {
            playVideo(feedItem);
        } else if (feedItem.getType().toLowerCase().equals("article")) {
            openArticle(feedItem);
        } else if (feedItem.getType().toLowerCase().equals("comic")) {
            if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getUrl())) {
                // Coins are rewarded only when the client has coin settings, and before the link
                // opens.
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), feedItem.getType(), "");
                openLink(mBaseActivity, feedItem.getContent().getUrl(), !feedItem.getContent().isOpen_externally_on_android(), true);
            } else if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getInternalContent())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), feedItem.getType(), "");
                ApplicationPager.openWebView(mBaseActivity, feedItem.getContent().getInternalContent(),
                        "comic", feedItem.getContent().getIc_title());
            } else {
                openFeedActivity(feedItem);
            }
        } else if (feedItem.getType().toLowerCase().equals("socialitem")) {
            if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getUrl())) {
                openLink(mBaseActivity, feedItem.getContent().getUrl(), !feedItem.getContent().isOpen_externally_on_android(), true);
            } else if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getInternalContent())) {
                ApplicationPager.openWebView(mBaseActivity, feedItem.getContent().getInternalContent(),
                        "socialitem", feedItem.getContent().getIc_title());
            } else {
                openFeedActivity(feedItem);
            }
        } else if (feedItem.getType().toLowerCase().equals("product")) {
            if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getUrl())) {
                AppUtils.attachAmplitudeAnalyticsBuy(feedItem);
                openLink(mBaseActivity, feedItem.getContent().getUrl(), !feedItem.getContent().isOpen_externally_on_android(), true);
            } else if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getInternalContent())) {
                AppUtils.attachAmplitudeAnalyticsBuy(feedItem);
                ApplicationPager.openWebView(mBaseActivity, feedItem.getContent().getInternalContent(),
                        "product", feedItem.getContent().getIc_title());
            } else {
                openFeedActivity(feedItem);
            }
        } else if (feedItem.getType().toLowerCase().equals("audiotrack")) {
            // A Google Play URL wins over the in-app audio player.
            String googlePlayUrl = feedItem.getContent().getGooglePlayUrl();
            if (!StringUtils.isBlank(googlePlayUrl)) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), feedItem.getType(), "");
                openLink(mBaseActivity, googlePlayUrl, !feedItem.getContent().isOpen_externally_on_android(), true);
            } else if (Constants.IS_AAP_ENABLED) {
                if (feedItem.isAudioAlbum()) {
                    // Albums and playlists need the host activity to be a BaseActivity; with no
                    // activity attached, nothing happens.
                    if (getLifecycleActivity() != null)
                        ((BaseActivity) getLifecycleActivity()).openPlayerForAlbum(feedItem, getLifecycleActivity());
                } else if (feedItem.isAudioPlaylist()) {
                    if (getLifecycleActivity() != null)
                        ((BaseActivity) getLifecycleActivity()).openPlayerForPlaylist(feedItem, getLifecycleActivity());
                } else {
                    ApplicationPager.openAdvancedAudioPlayer(getLifecycleActivity(), feedItem.toBundle());
                }
            } else {
                openFeedActivity(feedItem);
            }
        } else if (feedItem.getType().toLowerCase().equals("photo") && feedItem.getContent().getChild_card_type() != 1) {
            FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(feedItem.getType());
            // VR photos open the cardboard viewer and return, skipping the filter logic below.
            if (feedItem.getContent().isVr_photo()) {
                Intent intent = new Intent(getLifecycleActivity(), CardBoardInfoActivity.class);
                intent.putExtra("is_vr_image_enabled", true);
                intent.putExtra("extra_card_id", feedItem.getId());
                intent.putExtra("vr_video_file_title", feedItem.getContent().getTitle());
                intent.putExtra("vr_pano_image_url", feedItem.getAftyDiscussionImageUrlForLargePhoto());
                AppUtils.setExtraIntentInVR(intent, getContext());


                ObvoMexClient obvoMexClient = AppSession.getInstance().getObvoMexClient();
                if (obvoMexClient != null) {
                    intent.putExtra("app_theme_color", obvoMexClient.getAppThemeColor());
                    intent.putExtra("vr_alert_icon", obvoMexClient.getVr_alert_icon());
                    intent.putExtra("vr_alert_description", obvoMexClient.getVr_alert_description());
                }
                startActivity(intent);
                return;
            }

            // The full-screen image opens only when a filter exists for the type and does not lock
            // photos to content. Otherwise the content URL opens if present, else nothing happens.
            if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
                Intent intent = new Intent(getLifecycleActivity(), ImageViewActivity.class);
                intent.setData(Uri.parse(feedItem.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(intent);
            } else if (feedItem.getContent() != null && !StringUtils.isBlank(feedItem.getContent().getUrl())) {
                openLink(mBaseActivity, feedItem.getContent().getUrl(), !feedItem.getContent().isOpen_externally_on_android(), true);
            }
        } else if (feedItem.getType().toLowerCase().equals("clientchallenge") && (feedItem.getContent().getChild_card_type() == 1) == Constants.IS_TAB_BAR_ENABLED) {
            // A false result from the guest check ends the click.
            if (!mBaseActivity.checkGuestUserWithWarning()) {
                return;
            }

            if (feedItem.getContent().getChild_card_type() == 1) {
                Intent intent = new Intent(getLifecycleActivity(), ReferralDetailActivity.class);
                intent.putExtra("referral_feed_item", ConversionHelper.objectToJson(feedItem));
                startActivity(intent);
            } else {
                // A challenge already unlocked and without an instant reward shows an alert
                // instead of details. The card's own non-empty alert description replaces the
                // default message.
                if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(feedItem.getId())) && feedItem.getContent().getInstantReward() == null) {
                    String message = getString(R.string.message_challenge_already_completed);
                    if (feedItem.getContent().getAlert_description() != null && feedItem.getContent().getAlert_description().length() > 0) {
                        message = feedItem.getContent().getAlert_description();
                    }
                    mBaseActivity.showWarningDialog(message);
                } else {
                    Intent intent = new Intent(getLifecycleActivity(), ChallengeDetailActivity.class);
                    intent.putExtra("challenge_detail_fragment_challenge", ConversionHelper.objectToJson(feedItem));
                    startActivity(intent);
                }
            }


        } else if (feedItem.getType().toLowerCase().equals("featuredfeed") && Constants.IS_TAB_BAR_ENABLED) {

            launchFeedTopic(feedItem.getThemeInfo().getId(), feedItem.getThemeInfo().getName());

        }
        else {
            openFeedActivity(feedItem);
        }
    }

    /**
     * An external URL is tried first, then internal content shown as a web card, then the feed
     * activity. Coins are rewarded only on the first two paths.
     */
    private void openArticle(NewsFeedItem newsFeedItemlong) {
        if (newsFeedItemlong.getContent() != null && !StringUtils.isBlank(newsFeedItemlong.getContent().getUrl())) {
            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItemlong.getType(), "");
            openLink(mBaseActivity, newsFeedItemlong.getContent().getUrl(), !newsFeedItemlong.getContent().isOpen_externally_on_android(), true);
        } else if (newsFeedItemlong.getContent() != null && !StringUtils.isBlank(newsFeedItemlong.getContent().getInternalContent())) {
            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null)
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), newsFeedItemlong.getType(), "");
            Bundle bundle = new Bundle();
            bundle.putBundle("newsfeeditem", newsFeedItemlong.toBundle());
            ApplicationPager.openWebViewWithCard(getBaseActivity(), bundle);
        } else {
            openFeedActivity(newsFeedItemlong);
        }
    }

}
