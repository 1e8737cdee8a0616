package com.obvomex.ObvoMex.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvomex.ObvoMex.ui.fragment.SplashContainerFragment;

/**
 * The first screen of a signed-out user: hosts SplashContainerFragment (splash, login and
 * registration forms, forgot password), which gets the intent's extras as its arguments. With
 * "SplashContainerFragmentShowLoginForm" the login form opens at once.
 */
public class SplashActivity extends BaseActivity {
    private static final String STATE_LOGIN_FORM_SHOWN = "splash_login_form_shown";

    private SplashContainerFragment containerFragment;
    private boolean loginFormShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment existing = getSupportFragmentManager().findFragmentByTag(SplashContainerFragment.class.getName());
        if (existing instanceof SplashContainerFragment) {
            containerFragment = (SplashContainerFragment) existing;
        } else {
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            containerFragment = (SplashContainerFragment) getSegueBuilderTo(SplashContainerFragment.class).withArgs(args).segueTo();
        }
        loginFormShown = savedInstanceState != null && savedInstanceState.getBoolean(STATE_LOGIN_FORM_SHOWN);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The container puts the splash up in its onStart; the login form goes over it once.
        if (!loginFormShown && getIntent().getBooleanExtra(SplashContainerFragment.EXTRA_SHOW_LOGINFORM, false)) {
            loginFormShown = true;
            containerFragment.onLoginRequested();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_LOGIN_FORM_SHOWN, loginFormShown);
    }

    /** Back closes the form or web page over the splash first, then the screen. */
    @Override
    public void onBackPressed() {
        if (containerFragment != null && containerFragment.isAdded() && containerFragment.onBackPressed()) return;
        super.onBackPressed();
    }

    public SplashContainerFragment getContainerFragment() {
        return containerFragment;
    }
}
