package com.obvomex.ObvoMex.ui.activity;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.SegueBuilder;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;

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

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onActivityCreated(savedInstanceState);
    }

    /** Runs at the end of the base onCreate, before the subclass's own onCreate body. */
    protected void onActivityCreated(android.os.Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        onActivityDestroyed();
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

    /** Told when the fragment shown in the content frame changes. */
    public void onContentFragmentChanged(Fragment fragment) {
    }

    public View getLoaderView() {
        return findViewById(R.id.loaderview);
    }

    public void showWarningDialog(String message) {
        showDialogWithOneButton(getString(R.string.client_name), message, null);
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
        showDialogWithOneButton(getString(R.string.client_name), message, (tag, buttonId) -> {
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
        showWarningDialog(first.getMessage() != null ? first.getMessage() : getString(first.getErrorId()));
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

    /**
     * Shows a feed topic; the feed screen, which holds the topics, shows it itself.
     */
    public void openFeedTopic(com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds feeds) {
        android.content.Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent == null) return;
        intent.putExtra(EXTRA_FEED_TOPIC_ID, feeds.get_id());
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /** The feed topic the start screen opens on (FeaturedFeeds id). */
    public static final String EXTRA_FEED_TOPIC_ID = "open_feed_topic_id";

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
}
