/*
 * Hosts the reminder fragment without an action bar. On every resume it fetches the signed-in user
 * from the server on a background thread. When the server says the email is verified, it marks the
 * session's user verified and broadcasts ACTION_EMAIL_VERIFIED within the app.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.fragment.ReminderVerifyEmailFragment;

/**
 * Reminds the signed-in user to verify their email (ReminderVerifyEmailFragment). Each time it
 * comes to the front it asks the server whether the address was verified meanwhile, and then
 * sends the EMAIL_VERIFIED broadcast that closes it.
 */
public class ReminderVerifyEmailActivity extends BaseActivity {
    public static final String ACTION_EMAIL_VERIFIED = "com.geekchat.intent.action.EMAIL_VERIFIED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        if (savedInstanceState == null) {
            getSegueBuilderTo(ReminderVerifyEmailFragment.class).withArgs(getIntent().getExtras()).segueTo();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        checkVerified();
    }

    private void checkVerified() {
        final MainUser user = AppSession.getInstance().getMainUser();
        // With no signed-in user or no id there is nothing to check.
        if (user == null || user.getId() == null) return;
        new Thread(() -> {
            // RestContext.getUser returns its response directly, so the call runs on this separate
            // thread instead of the UI thread.
            com.obvomex.ObvoMex.api.model.response.Response response = RestContext.getUser(user.getId());
            if (response.isSuccess() && ((MainUser) response).isEmailVerified()) {
                runOnUiThread(() -> {
                    // The session's user is read again on the UI thread instead of the captured
                    // one, so changes made during the request are kept; it is stored back after
                    // the flag is set.
                    MainUser current = AppSession.getInstance().getMainUser();
                    if (current != null) {
                        current.setEmailVerified(true);
                        AppSession.getInstance().setMainUser(current);
                    }
                    sendBroadcast(new Intent(ACTION_EMAIL_VERIFIED).setPackage(getPackageName()));
                });
            }
        }, "email-verified-check").start();
    }
}
