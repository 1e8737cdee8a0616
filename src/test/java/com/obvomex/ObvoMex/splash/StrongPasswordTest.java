/*
 * Robolectric tests of the strong-password rule: setUp starts the test backend, turns the rule on
 * in the server's client settings, saves a signed-in user and marks the local password flag false,
 * so launching lands on the change form inside FeedActivity. Each test drives that form through
 * SplashFlow helpers and checks both the password stored on the server and the local flag.
 */
package com.obvomex.ObvoMex.splash;

import static com.obvomex.ObvoMex.splash.SplashFlow.click;
import static com.obvomex.ObvoMex.splash.SplashFlow.dialogMessage;
import static com.obvomex.ObvoMex.splash.SplashFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.fragment.activity.ChangePasswordFragment;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * The strong-password rule: a saved user whose password is not yet marked strong gets the
 * change form over the feed, cannot leave it, and reaches the feed once the server took a strong
 * password.
 */
@RunWith(RobolectricTestRunner.class)
public class StrongPasswordTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        JsonObject controls = new JsonObject();
        controls.addProperty("strong_password", true);
        // Sets registration_controls.strong_password on the server's stored client object, which
        // puts the rule in force.
        server.store().object("client").add("registration_controls", controls);
        com.obvomex.ObvoMex.Screens.saveMaria();
        // as the app leaves it when a session ends under the rule (ProfileEditFragment)
        ObvomexPrefs.getAppPrefs(org.robolectric.RuntimeEnvironment.getApplication()).setIsUserPasswordStrong(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void weakPasswordMustBeChangedBeforeTheFeed() throws Exception {
        FeedActivity feed = SplashFlow.feedFromLauncher();
        TestBackend.idleUntil(() -> changeForm(feed) != null);
        // no way out: back stays, and the drawer's button is hidden until the password is changed
        feed.onBackPressed();
        assertTrue(changeForm(feed) != null && !feed.isFinishing());
        assertEquals(android.view.View.GONE, feed.findViewById(R.id.home_button_ic).getVisibility());

        // The current password matches the one the server stores for the saved user.
        type(feed, R.id.current_password, "Secret#123");
        type(feed, R.id.new_password, "Harder#Trail9");
        type(feed, R.id.conferm_new_password, "Harder#Trail9");
        click(feed, R.id.password_changed_submit_button);
        // Waits until the form has left content_frame and the feed shows at least five titles, so
        // the feed has loaded.
        TestBackend.idleUntil(() -> changeForm(feed) == null && SplashFlow.feedTitles(feed).size() >= 5);
        // The server's stored user holds the new password, so the change was sent and accepted.
        assertEquals("Harder#Trail9", SplashFlow.storedUser(server, "maria").get("password").getAsString());
        assertTrue(ObvomexPrefs.getAppPrefs(feed).isUserPasswordStrong());
        assertEquals(android.view.View.VISIBLE, feed.findViewById(R.id.home_button_ic).getVisibility());
    }

    @Test
    public void wrongCurrentPasswordIsRefused_andTheRuleIsCheckedBeforeSending() throws Exception {
        FeedActivity feed = SplashFlow.feedFromLauncher();
        TestBackend.idleUntil(() -> changeForm(feed) != null);

        type(feed, R.id.current_password, "not-her-password");
        type(feed, R.id.new_password, "Harder#Trail9");
        type(feed, R.id.conferm_new_password, "Harder#Trail9");
        click(feed, R.id.password_changed_submit_button);
        // The server refuses the wrong current password, so the test waits for its dialog.
        TestBackend.idleUntil(() -> dialogMessage(feed) != null);
        assertEquals(feed.getString(R.string.invalid_old_password), dialogMessage(feed));

        type(feed, R.id.current_password, "Secret#123");
        type(feed, R.id.new_password, "weakling");
        type(feed, R.id.conferm_new_password, "weakling");
        click(feed, R.id.password_changed_submit_button);
        // Read right after the click without waiting, so the error must come from a check made
        // before any request; the last dialog is taken because the earlier refusal may still be
        // listed.
        assertEquals(feed.getString(R.string.error_message_invalid_password_regx), lastDialogMessage(feed));
        assertEquals("Secret#123", SplashFlow.storedUser(server, "maria").get("password").getAsString());
        assertFalse(ObvomexPrefs.getAppPrefs(feed).isUserPasswordStrong());
        assertTrue(changeForm(feed) != null);
    }

    /**
     * Null unless the form is the resumed fragment in content_frame, so a fragment being removed
     * or not yet started does not count.
     */
    private static ChangePasswordFragment changeForm(FeedActivity feed) {
        Fragment shown = feed.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return shown instanceof ChangePasswordFragment && shown.isResumed() ? (ChangePasswordFragment) shown : null;
    }

    private static String lastDialogMessage(FeedActivity feed) {
        // Pending transactions run first so a dialog just shown by a click is already listed; the
        // last one added wins, and the result is null if none is added.
        feed.getSupportFragmentManager().executePendingTransactions();
        String message = null;
        for (Fragment f : feed.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment && f.isAdded()) {
                message = f.requireArguments().getString("message");
            }
        }
        return message;
    }
}
