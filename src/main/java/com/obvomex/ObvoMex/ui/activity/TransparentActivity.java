package com.obvomex.ObvoMex.ui.activity;

/**
 * The sign-in offered to a guest over the screen they are on (see
 * BaseActivity.checkGuestUserWithWarning): the splash in its overlay mode
 * ("SplashContainerFragmentGuestSignIn"), on a see-through window. Its close button returns to the
 * screen below; a sign-in finishes it with RESULT_OK.
 */
public class TransparentActivity extends SplashActivity {
}
