package com.obvomex.ObvoMex.ui.activity;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.ui.SegueBuilder;
import com.obvomex.ObvoMex.ui.fragment.WebViewFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * The base of the app's screens: fragment segues into the content frame, the back-button
 * listener, warnings and the shared requests.
 */
public class BaseActivity extends ParentBaseActivity {

    /**
     * A fragment that handles back itself returns true from onBackButtonPressed.
     */
    public interface BackButtonListener {
        boolean onBackButtonPressed();
    }

    private BackButtonListener backButtonListener;

    private android.os.Bundle createdState;
    private boolean activityCreated;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createdState = savedInstanceState;
    }

    @Override
    protected void onStart() {
        if (!activityCreated) {
            activityCreated = true;
            onActivityCreated(createdState);
        }
        super.onStart();
    }

    /**
     * Runs once after the whole onCreate (the subclass's layout and toolbar are set) and before
     * the first onStart.
     */
    protected void onActivityCreated(android.os.Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        onActivityDestroyed();
        endBilling();
        super.onDestroy();
    }

    /** Runs first in onDestroy. */
    protected void onActivityDestroyed() {
    }

    public void setBackButtonListener(BackButtonListener listener) {
        backButtonListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (backButtonListener != null && backButtonListener.onBackButtonPressed()) return;
        super.onBackPressed();
    }

    /**
     * A segue into the screen's content frame (R.id.content_frame when the layout has one, else
     * the window's content).
     */
    public SegueBuilder getSegueBuilderTo(Class<? extends Fragment> fragmentClass) {
        int container = findViewById(R.id.content_frame) != null ? R.id.content_frame : android.R.id.content;
        return new SegueBuilder(getSupportFragmentManager(), container, fragmentClass);
    }

    /** Opens the community's password reset page over the screen. */
    public void onForgotPaswordRequested() {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        String url = client == null || StringUtils.isBlank(client.getForgot_password_url())
                ? getString(R.string.FORGOT_PASSWORD_URL) : client.getForgot_password_url();
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString(WebViewFragment.EXTRA_URL, url);
        bundle.putString(WebViewFragment.EXTRA_TITLE, getString(R.string.forgot_password_title));
        getSegueBuilderTo(WebViewFragment.class).withArgs(bundle).addToBackStack().segueTo();
    }

    /** Told when the fragment shown in the content frame changes. */
    public void onContentFragmentChanged(Fragment fragment) {
    }

    public View getLoaderView() {
        return findViewById(R.id.loaderview);
    }

    public void showWarningDialog(String message) {
        showDialogWithOneButton(message, getString(R.string.button_ok), null);
    }

    public void showWarningDialog(int messageId) {
        showWarningDialog(getString(messageId));
    }

    /**
     * A message with two buttons of the given texts (splash: as its callers use it); the listener
     * hears the pressed button's text.
     */
    public void showWarningDialogWithTwoButton(String message, String positiveText, String negativeText, IDialogListener listener) {
        new ButtonDialogFragment.Builder(getString(R.string.client_name), message, "two_button_dialog")
                .addButton(positiveText, positiveText)
                .addButton(negativeText, negativeText)
                .setListener(listener)
                .showDialog(this);
    }

    /**
     * A server message the user must read; with finish, the screen closes when it is dismissed.
     */
    public void showMsgServerError(String message, final boolean finish) {
        showDialogWithOneButton(message, getString(R.string.button_ok), (tag, buttonId) -> {
            if (finish) finish();
        });
    }

    /** A short message that needs no answer. */
    public void showWarning(int messageId) {
        android.widget.Toast.makeText(this, messageId, android.widget.Toast.LENGTH_SHORT).show();
    }

    public void showMsgServerError(String message) {
        showMsgServerError(message, false);
    }

    /**
     * The cookie-policy prompt (when the community's static pages ask for it): shown until the
     * user accepts; the acceptance is kept on the device.
     */
    public void cookieDialog() {
        final com.obvomex.ObvoMex.utils.SharedPref prefs = com.obvomex.ObvoMex.utils.SharedPref.getInstance(this);
        if (prefs.isCookiePolicyAccepted() || isFinishing()) return;
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.title_cookie_policy)
                .setMessage(R.string.msg_cookie_policy)
                .setCancelable(false)
                .setPositiveButton(R.string.button_accept, (dialog, which) -> prefs.setCookiePolicyAccepted(true))
                .show();
    }

    // purchase: the screen's Play Billing connection, server messages
    private com.obvomex.ObvoMex.billing.Billing billing;

    /**
     * The screen's connection to Play Billing, made on first use and closed with the screen.
     */
    public com.obvomex.ObvoMex.billing.Billing getBilling() {
        if (billing == null) billing = new com.obvomex.ObvoMex.billing.Billing(this);
        return billing;
    }

    /**
     * A message with one button of the given text; the listener hears the button (id "ok").
     */
    public void showDialogWithOneButton(String message, String buttonText, IDialogListener listener, boolean cancelable) {
        com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment dialog = new ButtonDialogFragment.Builder(getString(R.string.client_name), message)
                .addButton("ok", buttonText)
                .setListener(listener)
                .showDialog(this);
        dialog.setCancelable(cancelable);
    }

    /**
     * True for a signed-in member. A guest is offered sign-in instead (the splash over the
     * current screen) and false comes back.
     */
    public boolean checkGuestUserWithWarning() {
        if (!com.obvomex.ObvoMex.utils.AppUtils.isGuestUser()) return true;
        android.content.Intent intent = new android.content.Intent(this, TransparentActivity.class);
        intent.putExtra("SplashContainerFragmentGuestSignIn", true);
        startActivity(intent);
        return false;
    }

    /**
     * A form field that failed its check: its message.
     */
    public void showErrorMessageRegister(com.obvomex.ObvoMex.api.exeption.ErrorFilling e) {
        if (e == null || e.getErrors().isEmpty()) return;
        com.obvomex.ObvoMex.api.exeption.InvalidData first = e.getErrors().get(0);
        String text = first.getMessage() != null ? first.getMessage() : first.getErrorId() != 0 ? getString(first.getErrorId()) : null;
        if (text != null) showWarningDialog(text);
    }

    /**
     * A user tied to a feed topic opens as that topic rather than as a profile: true when the
     * topic was opened (the caller then opens nothing).
     */
    public boolean isUserProfileAttachedToFeedTopic(com.obvomex.ObvoMex.api.model.response.GuestUser user) {
        if (user == null || !user.isNavigateToFeedTopic() || user.getNavigationFeedTopicId() == 0) return false;
        com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds feeds =
                com.obvomex.ObvoMex.AppSession.getInstance().getFeaturedFeedByID(user.getNavigationFeedTopicId());
        if (feeds == null) return false;
        openFeedTopic(feeds);
        return true;
    }

    /** The feed topic the start screen opens on (FeaturedFeeds id). */
    public static final String EXTRA_FEED_TOPIC_ID = "open_feed_topic_id";

    /**
     * Keeps the screen's drawer (R.id.drawerLayout) closed: it cannot be swiped open.
     */
    public void setDrawerCloseState() {
        View drawer = findViewById(R.id.drawerLayout);
        if (drawer instanceof androidx.drawerlayout.widget.DrawerLayout) {
            ((androidx.drawerlayout.widget.DrawerLayout) drawer).closeDrawers();
            ((androidx.drawerlayout.widget.DrawerLayout) drawer).setDrawerLockMode(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Clears what the app keeps for the signed-in user outside the session: the notifications on
     * screen and the cached group lists.
     */
    public static void logout() {
        android.content.Context context = com.obvomex.ObvoMex.AppDelegate.getAppContext();
        android.app.NotificationManager notifications =
                (android.app.NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        if (notifications != null) notifications.cancelAll();
        com.obvomex.ObvoMex.utils.SharedPref prefs = com.obvomex.ObvoMex.utils.SharedPref.getInstance(context);
        prefs.clearGroupList(true);
        prefs.clearGroupList(false);
    }

    /**
     * Permission rationale with a button that asks again.
     */
    public void showAlertDialog(String title, String message, final String[] permissions) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.button_ok, (dialog, which) ->
                        androidx.core.app.ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSIONS))
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    public static final int REQUEST_CODE_PERMISSIONS = 7001;

    // merch: a question with two answers, and a short message from a text
    /**
     * A message with a cancel and an ok button (in that order of the arguments); the listener
     * hears "ok" or "cancel".
     */
    public void showDialog(String message, String cancelText, String okText, IDialogListener listener) {
        new ButtonDialogFragment.Builder(getString(R.string.client_name), message)
                .addButton("ok", okText)
                .addButton("cancel", cancelText)
                .setListener(listener)
                .showDialog(this);
    }

    public void showWarning(String message) {
        if (message != null) android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    // forum
    /**
     * A forum post's card menu at the anchor: report (others' posts), delete (one's own) and copy
     * the link. The listener hears the tapped item as a Constants.PopupId ordinal and the post.
     */
    public void showCardMenu(com.obvomex.ObvoMex.api.model.response.Group group, android.widget.ListView listView, View anchor,
                             com.obvomex.ObvoMex.utils.Popup.DefaultPopupClickListener listener) {
        if (group == null || anchor == null) return;
        java.util.List<com.obvomex.ObvoMex.ui.adapter.PopupItem> items = new java.util.ArrayList<>();
        com.obvomex.ObvoMex.api.model.response.MainUser me = com.obvomex.ObvoMex.AppSession.getInstance().getMainUser();
        boolean own = me != null && group.getCreatedBy() != null && me.getId() != null
                && me.getId().equalsIgnoreCase(group.getCreatedBy().getId());
        if (own) {
            items.add(new com.obvomex.ObvoMex.ui.adapter.PopupItem(com.obvomex.ObvoMex.Constants.PopupId.MENU_DELETE_DISCUSSION.ordinal(), getString(R.string.menu_delete_discussion)));
        } else {
            items.add(new com.obvomex.ObvoMex.ui.adapter.PopupItem(com.obvomex.ObvoMex.Constants.PopupId.MENU_REPORT.ordinal(), getString(R.string.menu_report)));
        }
        items.add(new com.obvomex.ObvoMex.ui.adapter.PopupItem(com.obvomex.ObvoMex.Constants.PopupId.COPYLINK.ordinal(), getString(R.string.menu_copy_link)));
        com.obvomex.ObvoMex.utils.Popup popup = new com.obvomex.ObvoMex.utils.Popup(this);
        popup.setDefaultPopupClickListener(listener);
        popup.setPopupItemClickListener((id, item, callback) -> {
            if (callback != null) callback.onDefaultPopupClick(id, item);
        });
        popup.displayDialog(null, anchor, true, items, group);
    }

    // music
    /** A screen whose layout holds the music mini bar (music_root_layout) hands it to the MusicBar. */
    @Override
    protected void onResume() {
        super.onResume();
        View musicBar = findViewById(R.id.music_root_layout);
        if (musicBar != null) com.obvomex.ObvoMex.audioplayer.MusicBar.getMusicBarInstance(this).attach(musicBar);
    }

    /**
     * Play reports a VIP subscription bought or renewed: the user is VIP from now on and every
     * screen hears of it.
     */
    public void vipSubscriptionCancelOrRenew(com.android.billingclient.api.Purchase purchase) {
        if (purchase == null) return;
        com.obvomex.ObvoMex.api.model.response.MainUser user = com.obvomex.ObvoMex.AppSession.getInstance().getMainUser();
        if (user == null) return;
        user.setIs_obvomex_vip(purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED);
        sendBroadcast(new android.content.Intent("user_vip_purchase_success"));
    }

    // splash: form errors, server messages, the cookie policy and the guest check

    // home: likes and favourites of cards, the card menu, coins for content, the checks and
    // dialogs the home and topic screens ask the screen for
    /**
     * Likes the card, or takes the like back when it is already liked with the same reaction; a
     * changed reaction replaces the old one. The card takes the server's counts, then the listener
     * redraws it.
     */
    public void requestLike(final com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item,
                            final com.obvomex.ObvoMex.utils.OnItemRefreshListener listener) {
        final boolean unlike = item.getHas_liked() == 1 && !item.isLikeTypeChanged();
        final String likeType = item.getLikeType() == null ? "like" : item.getLikeType().getTypeName();
        cardCall(listener, item, () -> unlike
                ? com.obvomex.ObvoMex.data.RestContext.unlikeCard(item.getId())
                : com.obvomex.ObvoMex.data.RestContext.likeCard(item.getId(), likeType));
    }

    /** Adds the card to the user's favourites. */
    public void requestFavorite(android.content.Context context, final com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item,
                                final com.obvomex.ObvoMex.utils.OnItemRefreshListener listener) {
        cardCall(listener, item, () -> com.obvomex.ObvoMex.data.RestContext.favoriteCard(item.getId()));
    }

    /** Takes the card out of the user's favourites. */
    public void requestUnFavorite(final com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item,
                                  final com.obvomex.ObvoMex.utils.OnItemRefreshListener listener) {
        cardCall(listener, item, () -> com.obvomex.ObvoMex.data.RestContext.unFavoriteCard(item.getId()));
    }

    private interface CardCall {
        com.obvomex.ObvoMex.api.model.response.Response run();
    }

    /** Runs a card call off the main thread and copies the card's new state back into it. */
    private void cardCall(final com.obvomex.ObvoMex.utils.OnItemRefreshListener listener,
                          final com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item, final CardCall call) {
        new Thread(() -> {
            final com.obvomex.ObvoMex.api.model.response.Response response = call.run();
            runOnUiThread(() -> {
                if (isFinishing()) return;
                if (!response.isSuccess()) {
                    showResponseError(response);
                } else if (response instanceof com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem) {
                    com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem fresh =
                            (com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem) response;
                    item.setHas_liked(fresh.getHas_liked());
                    item.setLikes_count(fresh.getLikes_count());
                    item.setLikeFrequency(fresh.getLikeFrequency());
                    item.setLikeType(fresh.getLikeType());
                    item.setLikeTypeChanged(false);
                    item.setIs_favorite(fresh.is_favorite());
                }
                if (listener != null) listener.onItemRefresh(item);
            });
        }).start();
    }

    // splash (copied from the splash area)
    /** A form's failed fields: all their messages, one under the other. */
    public void showErrorMessage(com.obvomex.ObvoMex.api.exeption.ErrorFilling e) {
        if (e == null || e.getErrors().isEmpty()) return;
        StringBuilder message = new StringBuilder();
        for (com.obvomex.ObvoMex.api.exeption.InvalidData data : e.getErrors()) {
            String text = data.getMessage() != null ? data.getMessage() : data.getErrorId() != 0 ? getString(data.getErrorId()) : null;
            if (text == null) continue;
            if (message.length() > 0) message.append("\n\n");
            message.append(text);
        }
        showWarningDialog(message.toString());
    }

    // schedule

    /**
     * The share menu of a link: the system's chooser of apps that send text. anchor is the view
     * that was tapped (menus that pop up over it use it).
     */
    public void showCardMenu(String link, Object item, View anchor) {
        android.content.Intent send = new android.content.Intent(android.content.Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(android.content.Intent.EXTRA_TEXT, link);
        startActivity(android.content.Intent.createChooser(send, getString(R.string.title_share)));
    }

    /** The screen's toolbar: the one with the id toolbar, else the first in its layout; null without one. */
    public androidx.appcompat.widget.Toolbar getToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar instanceof androidx.appcompat.widget.Toolbar) return (androidx.appcompat.widget.Toolbar) toolbar;
        return firstToolbar(findViewById(android.R.id.content));
    }

    private static androidx.appcompat.widget.Toolbar firstToolbar(View view) {
        if (view instanceof androidx.appcompat.widget.Toolbar) return (androidx.appcompat.widget.Toolbar) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                androidx.appcompat.widget.Toolbar found = firstToolbar(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    // home (continued)
    /** Closes the screen's Play Billing connection. */
    private void endBilling() {
        if (billing != null) billing.getBillingClient().endConnection();
    }

    /**
     * The device's location helps show content near the user: when it may not be read yet, this
     * explains why it is asked for and asks.
     */
    public void showPermissionAlert(android.content.Context context, String message) {
        String[] permissions = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
        for (String permission : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission)
                    == android.content.pm.PackageManager.PERMISSION_GRANTED) return;
        }
        showAlertDialog(getString(R.string.client_name), message, permissions);
    }

    /** The store locator: the cities with the community's stores. */
    public void showLocationDialog() {
        new com.obvomex.ObvoMex.visit_mobile.ui.dialogs.CityListDialog(this).show();
    }

    /** Ends the session (the server no longer accepts the user) and starts the app again at sign-in. */
    public void logoutAndGoToLoginScreen() {
        com.obvomex.ObvoMex.AppDelegate.getInstance().endSession(true);
        android.content.Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK | android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Coins for using content (reading, watching ...), for signed-in members only; the user's
     * balance then changes on every screen.
     */
    public void rewardCoins(double coins, String contentType, String contentAction, boolean shouldUnblockContent,
                            boolean isAutoReward, int cmsId) {
        com.obvomex.ObvoMex.api.model.response.MainUser user = com.obvomex.ObvoMex.AppSession.getInstance().getMainUser();
        if (user == null || user.isGuest() || coins <= 0) return;
        com.obvomex.ObvoMex.CoinManager.incrementUserBalanceAsync(coins, isAutoReward, cmsId, response -> {
            if (!response.isSuccess()) showResponseError(response);
        });
    }

    /** The card's menu: share its link or title. */
    public void showCardMenu(final com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item,
                             android.widget.ListView listView, View anchor) {
        android.widget.PopupMenu menu = new android.widget.PopupMenu(this, anchor);
        menu.getMenu().add(0, R.id.menu_share_card, 0, R.string.menu_share_card);
        menu.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() != R.id.menu_share_card) return false;
            String link = item.getContent() == null ? null : item.getContent().getUrl();
            String title = item.getDisplayTitle(this);
            android.content.Intent share = new android.content.Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
            share.putExtra(android.content.Intent.EXTRA_TEXT, link == null ? title : title + "\n" + link);
            startActivity(android.content.Intent.createChooser(share, getString(R.string.menu_share_card)));
            return true;
        });
        menu.show();
    }

    /**
     * The card's discussion (its comments), fetched from the server; null when it can't be had.
     * Call it off the main thread.
     */
    public com.obvomex.ObvoMex.api.model.response.Group getGroup(com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item,
                                                                com.obvomex.ObvoMex.utils.GroupClickListener listener) {
        if (item == null || com.obvomex.ObvoMex.utils.StringUtils.isBlank(item.getAftyDiscussionId())) return null;
        com.obvomex.ObvoMex.api.model.response.Response response = com.obvomex.ObvoMex.data.RestContext.getCardDiscussion(item.getAftyDiscussionId());
        return response instanceof com.obvomex.ObvoMex.api.model.response.Group && response.isSuccess()
                ? (com.obvomex.ObvoMex.api.model.response.Group) response : null;
    }

    /**
     * Opens the card's discussion: a live video chat that is on (isStillActive, or the card says
     * so) in the live chat screen, through the listener's onGroupLiveChat when there is one; a
     * video with live commenting in the live-commenting video screen; any other card's comments
     * in the discussion screen. The listener holds further taps from onGroupEnabledForNextClick
     * until onGroupOpen; the refresh listener redraws the card when the user comes back. Callers
     * may call it off the main thread (the topic screen's live chat check does).
     */
    public void openDiscussion(final com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item, final boolean isStillActive,
                               final com.obvomex.ObvoMex.utils.GroupClickListener listener,
                               com.obvomex.ObvoMex.utils.OnItemRefreshListener refreshListener) {
        if (item == null || com.obvomex.ObvoMex.utils.StringUtils.isBlank(item.getAftyDiscussionId())) return;
        if (listener != null) listener.onGroupEnabledForNextClick();
        runOnUiThread(() -> {
            com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent content = item.getContent();
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putBundle("newsfeeditem", item.toBundle());
            if (content != null && content.isLiveVideoChat() && content.isLive_chat_created() && (isStillActive || content.isStatus())) {
                if (listener != null) listener.onGroupLiveChat(bundle);
                else com.obvomex.ObvoMex.ui.ApplicationPager.openVideoLiveChat(this, bundle);
            } else if ("video".equalsIgnoreCase(item.getType()) && content != null && content.isLive_commentingEnable()) {
                LiveCommentingVideoActivity.start(this, item, null);
            } else {
                bundle.putString("group_id", item.getAftyDiscussionId());
                bundle.putBoolean("is_live_chat_active", isStillActive);
                com.obvomex.ObvoMex.ui.ApplicationPager.openDiscussion(this, bundle);
            }
            if (listener != null) listener.onGroupOpen();
        });
    }

    /** An album card opens in the audio player with its tracks. */
    public void openPlayerForAlbum(com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item,
                                   androidx.fragment.app.FragmentActivity activity) {
        com.obvomex.ObvoMex.ui.ApplicationPager.openAdvancedAudioPlayer(activity, item.toBundle());
    }

    /** A playlist card opens in the audio player with its tracks. */
    public void openPlayerForPlaylist(com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem item,
                                      androidx.fragment.app.FragmentActivity activity) {
        com.obvomex.ObvoMex.ui.ApplicationPager.openAdvancedAudioPlayer(activity, item.toBundle());
    }

    // feed: the content gate of the feed topics (filter drawer, topic selection)
    /**
     * True when the user may pick this feed topic. A locked topic opens the unlock its lock asks
     * for (coins, status level, or the VIP popup) and gives false; a guest is asked to sign in
     * first.
     */
    public boolean userHasAccess(com.obvomex.ObvoMex.api.model.response.FeedTopic feedTopic) {
        if (feedTopic == null) return false;
        int unlockType = feedTopic.getUnlockType();
        if (unlockType == 0) return true;
        if (!checkGuestUserWithWarning()) return false;
        com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean bean =
                com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean.from(feedTopic);
        if (unlockType == 1) {
            com.obvomex.ObvoMex.utils.ContentAccessUtil.unlockCoinCard(this, bean);
        } else if (unlockType == 3) {
            com.obvomex.ObvoMex.utils.ContentAccessUtil.unlockUserLevelCard(this, bean);
        } else {
            android.os.Bundle extras = new android.os.Bundle();
            if (unlockType == 4) extras.putParcelable("access_control_bean", bean);
            new DialogActivity.Builder(this)
                    .vipPopUpType(com.obvomex.ObvoMex.AppSession.getInstance().getMainUser().isObvoMexVip())
                    .dimBackground(true)
                    .withExtras(extras)
                    .enableCloseButton(true)
                    .show();
        }
        return false;
    }

    // feed: the main screens' toolbar and drawer
    /**
     * The drawer lists the community's packages or itinerary: the entry is on for the hamburger
     * menu and its page is published.
     */
    public boolean isPackageAndItinerary() {
        com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient client = com.obvomex.ObvoMex.AppSession.getInstance().getObvoMexClient();
        if (client == null) return false;
        boolean packages = client.getPackages() != null && client.getPackages().isEnableOnAppHamburgerMenu()
                && "Published".equalsIgnoreCase(client.getSubscriptionPublished());
        boolean itineraries = client.getItineraries() != null && client.getItineraries().isEnableOnAppHamburgerMenu()
                && "Published".equalsIgnoreCase(client.getItinerariesPublished());
        return packages || itineraries;
    }

    /** The simplified toolbar: only the feed or home item and the live animation stay. */
    public void showFeedOrHomeIconHideOtherIcons(android.view.Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            android.view.MenuItem item = menu.getItem(i);
            if (item.getItemId() != R.id.action_toggle_feed_home && item.getItemId() != R.id.action_video_animation) {
                item.setVisible(false);
            }
        }
    }
}
