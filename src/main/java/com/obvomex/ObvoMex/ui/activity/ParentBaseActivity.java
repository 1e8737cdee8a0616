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

    public void showProgressDialog(int messageId) {
        if (isShowingProgress() || isFinishing() || getSupportFragmentManager().isStateSaved()) return;
        ProgressDialogFragment dialog = ProgressDialogFragment.newInstance(getString(messageId));
        try {
            dialog.showNow(getSupportFragmentManager(), ProgressDialogFragment.TAG);
        } catch (IllegalStateException inTransaction) {
            // asked from a fragment being created (inside a transaction): shown right after it
            dialog.show(getSupportFragmentManager(), ProgressDialogFragment.TAG);
        }
    }

    public void dismissProgressDialog() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
        if (dialog instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    public boolean isShowingProgress() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
        return dialog != null && dialog.isAdded() && !dialog.isRemoving();
    }

    public void showDialogWithOneButton(String title, String message, IDialogListener listener) {
        new ButtonDialogFragment.Builder(title, message)
                .addButton("ok", getString(R.string.button_ok))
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
        String message = error.getErrorCode() == RestError.NO_CONNECTION || StringUtils.isBlank(error.getErrorMsg())
                ? getString(R.string.warning_msg_no_reception) : error.getErrorMsg();
        showDialogWithOneButton(getString(R.string.client_name), message, null);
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
        showDialogWithOneButton(getString(R.string.client_name), getString(R.string.warning_msg_guest_user), null);
        return false;
    }
}
