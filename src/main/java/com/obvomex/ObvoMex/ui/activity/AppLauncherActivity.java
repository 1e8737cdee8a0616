/*
 * Routes the app's start. Without Constants.IS_HOME_ENABLED it forwards straight to FeedActivity.
 * Otherwise it shows a centred spinner, starts the session through AppDelegate and reacts to its
 * SessionListener callbacks. sessionReady opens HomeActivity, and loginRequired opens
 * SplashActivity unless login may be skipped. A blocked user ends the session, and an API error
 * shows a maintenance message or a retry dialog. Each forward finishes this activity and passes
 * the launch Intent's extras on.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * The app's start: the feed, which starts the session itself, or, when Constants.IS_HOME_ENABLED,
 * the home screen once the session is started here (without a signed-in user, the splash). A
 * failed start offers to try again; a blocked user is told and the app closes.
 */
public class AppLauncherActivity extends BaseActivity implements AppDelegate.SessionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Constants.IS_HOME_ENABLED) {
            openApp();
            return;
        }
        FrameLayout frame = new FrameLayout(this);
        ProgressBar progress = new ProgressBar(this);
        AppUtils.changeIndeterminateProgressColor(this, progress);
        frame.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(frame);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        // This activity is the listener, so the callbacks below decide where the app goes next.
        AppDelegate.getInstance().startSession(this);
    }

    @Override
    public void sessionReady() {
        openApp();
    }

    @Override
    public void loginRequired() {
        // When skipping sign-in is allowed, the app opens without a user instead of showing the
        // splash.
        if (Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION) {
            openApp();
            return;
        }
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    private void openApp() {
        Intent intent = new Intent(this, Constants.IS_HOME_ENABLED ? HomeActivity.class : FeedActivity.class);
        // Copies the launch Intent's extras, so whatever the app was started with reaches the home
        // or feed screen.
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    @Override
    public void userReady(MainUser user) {
    }

    @Override
    public void communityReady(Community community) {
    }

    @Override
    public void checkHandleOfflineSupport() {
    }

    /** The user is blocked: the server's message, and the app closes when it is read. */
    @Override
    public void userBlocked(MainUser mainUser) {
        AppDelegate.getInstance().endSession(false);
        showMsgServerError(getString(R.string.warning_msg_user_blocked), true);
    }

    @Override
    public void onApiError(Response response) {
        // An activity that is already finishing shows no dialog.
        if (isFinishing()) return;
        RestError error = response.getRestError();
        // Error code 522 gets the maintenance message, with no retry offered.
        if (error != null && error.getErrorCode() == 522) {
            showMsgServerError(getString(R.string.msg_under_maintenance), true);
            return;
        }
        // A missing error or RestError.NO_CONNECTION reads as no reception, and any other code as
        // an unidentified server error.
        String message = error == null || error.getErrorCode() == RestError.NO_CONNECTION
                ? getString(R.string.warning_msg_no_reception) : getString(R.string.warning_msg_unidentified_server_error);
        new ButtonDialogFragment.Builder(getString(R.string.client_name), message, "launcher_error")
                .addButton("try_again", getString(R.string.text_try_again))
                .addButton("cancel", getString(R.string.button_cancel))
                .setListener((tag, button) -> {
                    // Try again restarts the session with this activity as listener again, and
                    // cancel finishes it. setCancelable(false) leaves these two buttons as the
                    // only way out.
                    if ("try_again".equals(button)) AppDelegate.getInstance().startSession(this);
                    else finish();
                })
                .showDialog(this).setCancelable(false);
    }
}
