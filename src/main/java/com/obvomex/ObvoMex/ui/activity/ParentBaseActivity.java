package com.obvomex.ObvoMex.ui.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.ProgressDialogFragment;
import com.obvomex.ObvoMex.utils.StringUtils;

import net.openid.appauth.AuthState;

/**
 * The base of every screen: progress and message dialogs, and the answer to a failed call.
 */
public class ParentBaseActivity extends AppCompatActivity {

    /** A progress dialog shown while the fragment manager was busy, until it is added. */
    private ProgressDialogFragment pendingProgress;

    public void showProgressDialog(int messageId) {
        if (isShowingProgress() || isFinishing() || getSupportFragmentManager().isStateSaved()) return;
        ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(getString(messageId));
        try {
            dialog.showNow(getSupportFragmentManager(), ProgressDialogFragment.TAG);
        } catch (IllegalStateException busy) {
            // asked from a fragment's lifecycle call, while the fragment manager runs a transaction
            dialog.show(getSupportFragmentManager(), ProgressDialogFragment.TAG);
            pendingProgress = dialog;
        }
    }

    public void dismissProgressDialog() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
        if (dialog instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) dialog).dismissAllowingStateLoss();
        }
        if (pendingProgress != null && pendingProgress != dialog) pendingProgress.dismissAllowingStateLoss();
        pendingProgress = null;
    }

    public boolean isShowingProgress() {
        if (pendingProgress != null && !pendingProgress.isAdded() && !pendingProgress.isRemoving()) return true;
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
        return dialog != null && dialog.isAdded() && !dialog.isRemoving();
    }

    /** A message in the community's name with one button of the given text. */
    public void showDialogWithOneButton(String message, String buttonText, IDialogListener listener) {
        new ButtonDialogFragment.Builder(getString(R.string.client_name), message)
                .addButton("ok", buttonText)
                .setListener(listener)
                .showDialog(this);
    }

    /**
     * Tells the user why a call failed: the server's message, or "no reception" when the server
     * could not be reached. A successful response shows nothing.
     */
    public void showResponseError(Response response) {
        if (response == null || response.isSuccess()) return;
        dismissProgressDialog();
        RestError error = response.getRestError();
        String text = error.getErrorText();
        String message = error.getErrorCode() == RestError.NO_CONNECTION || StringUtils.isBlank(text)
                ? getString(R.string.warning_msg_no_reception) : text;
        showDialogWithOneButton(message, getString(R.string.button_ok), null);
    }

    /** Shown while a sign-in page loads; screens with such a page override it. */
    public void showLoadingLayout() {
    }

    public void hideLoadingLayout() {
    }

    /** The OpenID provider authorised the user; the sign-in screen overrides it. */
    public void onUserAuthorize(AuthState authState) {
    }

    public void onForgotPassWordSuccess(AuthState authState) {
    }

    // purchase
    /**
     * True for a signed-in member. A guest (or no user) is told that the feature needs an account
     * and gets false.
     */
    public boolean checkGuestUserWithWarning() {
        com.obvomex.ObvoMex.api.model.response.MainUser user = com.obvomex.ObvoMex.AppSession.getInstance().getMainUser();
        if (user != null && !user.isGuest()) return true;
        showDialogWithOneButton(getString(R.string.warning_msg_guest_user), getString(R.string.button_ok), null);
        return false;
    }

    // music
    /** A message with the community's name as title and an OK button. */
    public void showDialogWithOneButton(String message) {
        showDialogWithOneButton(message, getString(R.string.button_ok), null);
    }

    // live
    /**
     * A question with two answers; the listener hears "ok" or "cancel" (BaseActivity's dialog).
     */
    public void showDialog(String message, String cancelText, String okText, IDialogListener listener) {
        new ButtonDialogFragment.Builder(getString(R.string.client_name), message)
                .addButton("ok", okText)
                .addButton("cancel", cancelText)
                .setListener(listener)
                .showDialog(this);
    }

    // home
    /**
     * Opens a feed topic's screen (FeaturedFeedActivity); the main feed's topic (id -1) opens the
     * feed itself. A topic the session no longer knows (the CMS disabled it) shows a warning.
     */
    public void openFeedTopic(com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds feeds) {
        if (feeds == null) return;
        if (feeds.get_id() == null || feeds.get_id() == -1 || feeds.isMain_feed()) {
            startActivity(new android.content.Intent(this, FeedActivity.class));
            return;
        }
        if (com.obvomex.ObvoMex.AppSession.getInstance().getFeaturedFeedByID(feeds.get_id()) == null) {
            showDialogWithOneButton(getString(R.string.error_disable_from_cms));
            return;
        }
        android.content.Intent intent = new android.content.Intent(this, FeaturedFeedActivity.class);
        intent.putExtra(FeaturedFeedActivity.EXTRA_FEATURED_FEED_ID, feeds.get_id().intValue());
        intent.putExtra(FeaturedFeedActivity.EXTRA_FEATURED_FEED_NAME, feeds.getName());
        intent.putExtra("extra_from_class", getClass().getName());
        startActivity(intent);
    }
}
