package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.fragment.ProfileEditCompletionFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;

/**
 * Completing the profile of an account a social sign-in (Facebook, Apple) just made: hosts
 * ProfileEditCompletionFragment with the intent's extras (the user's bundle, "isNewUser",
 * "isGuest"). Leaving without completing deletes that new account, after the user confirms.
 */
public class ProfileCompletionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            getSegueBuilderTo(ProfileEditCompletionFragment.class).withArgs(args).segueTo();
        }
    }

    @Override
    public void onBackPressed() {
        deleteUserWithConfermationPopup();
    }

    /**
     * Asks whether to leave; on yes the new account is deleted, the session forgets it and the
     * splash opens again.
     */
    public void deleteUserWithConfermationPopup() {
        new ButtonDialogFragment.Builder(getString(R.string.client_name), getString(R.string.warning_msg_delete_incomplete_account), "delete_incomplete_account")
                .addButton("yes", getString(R.string.button_yes))
                .addButton("no", getString(R.string.button_no))
                .setListener((tag, button) -> {
                    if ("yes".equals(button)) deleteUser();
                })
                .showDialog(this);
    }

    private void deleteUser() {
        MainUser user = AppDelegate.getUserManager().getUser();
        if (user == null) {
            backToSplash();
            return;
        }
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.deleteUserAsync(user.getId(), response -> {
            dismissProgressDialog();
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            backToSplash();
        });
    }

    private void backToSplash() {
        AppDelegate.getInstance().endSession(true);
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
