package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;

/**
 * The email-verification reminder shown right after registering (when the client asks for
 * verified emails). It is then the only screen: when it closes (verified, or the user goes on
 * unverified), the app starts.
 */
public class ActivityVerifyEmail extends ReminderVerifyEmailActivity {

    @Override
    public void finish() {
        if (isTaskRoot() && !isFinishing()) startActivity(new Intent(this, AppLauncherActivity.class));
        super.finish();
    }
}
