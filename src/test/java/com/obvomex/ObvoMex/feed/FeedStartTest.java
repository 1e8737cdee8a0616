/*
 * Launches the feed screen under Robolectric against a fresh BackendServer per test and checks
 * what start-up does in each case. With a saved user it loads cards; with none it hands off to the
 * splash. Server answers for a blocked user, maintenance, a minimum app version or a cookie popup
 * each surface as a dialog. Tests seed the session or the server store before launching. The
 * helpers look for the dialog either among shown AlertDialogs or among the activity's
 * ButtonDialogFragments.
 */
package com.obvomex.ObvoMex.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BuildConfig;
import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.Screens;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.SharedPref;

import androidx.appcompat.app.AlertDialog;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/**
 * The start: the launcher opens the feed, which starts the session and shows the
 * community's cards, or sends a signed-out user to the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedStartTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void savedUserLandsOnTheFeedsCards() throws Exception {
        Screens.saveMaria();
        FeedActivity feed = Screens.launch(FeedActivity.class);
        // The first page must hold at least five cards before any title is read.
        TestBackend.idleUntil(() -> FeedTestSupport.titles(feed).size() >= 5);
        assertEquals("Hill repeats, explained", FeedTestSupport.titles(feed).get(0));
    }

    @Test
    public void noSavedUserIsSentToTheSplash() throws Exception {
        FeedActivity feed = Screens.launch(FeedActivity.class);
        // peekNextStartedActivity leaves the intent recorded, so the next line can still take it.
        TestBackend.idleUntil(() -> shadowOf(feed).peekNextStartedActivity() != null);
        Intent next = shadowOf(feed).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The feed finishes itself after handing off.
        assertTrue(feed.isFinishing());
    }

    @Test
    public void blockedUserIsToldAndSignedOut() throws Exception {
        // The user is put straight into the session with a token, without saving. The server
        // treats this user as blocked.
        AppSession.getInstance().setMainUser(ConversionHelper.objectFromJson(
                "{\"_id\":\"u102\",\"username\":\"rex\",\"access_token\":\"tok-rex\"}", MainUser.class));
        FeedActivity feed = Screens.launch(FeedActivity.class);
        TestBackend.idleUntil(() -> dialogMessage(feed) != null);
        assertEquals(feed.getString(R.string.msg_user_blocked), dialogMessage(feed));
        // Afterwards the session holds no main user.
        assertNull(AppSession.getInstance().getMainUser());
    }

    @Test
    public void maintenanceAnswerShowsTheMaintenanceNotice() throws Exception {
        Screens.saveMaria();
        // Maintenance is switched on before launch, so the app's first call gets the maintenance
        // answer.
        server.setMaintenance(true);
        Screens.launch(FeedActivity.class);
        TestBackend.idleUntil(() -> alert() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_under_maintenance), message(alert()));
    }

    @Test
    public void anAppOlderThanTheServerServesMustUpdate() throws Exception {
        Screens.saveMaria();
        // A minimum version code one above this build's version code makes the running app too
        // old.
        server.store().object("app_version").addProperty("min_version_code", BuildConfig.VERSION_CODE + 1);
        FeedActivity feed = Screens.launch(FeedActivity.class);
        TestBackend.idleUntil(() -> alert() != null);
        assertEquals(feed.getString(R.string.msg_force_update), message(alert()));
        // the check ran; the update blocks the feed: no tabs come
        assertTrue(((ObvoMexAppDelegate) feed.getApplication()).isForceUpdateAPIChecked());
        // A null tab host shows that the feed never built its tabs.
        assertNull(feed.getTabHostFragment());
    }

    @Test
    public void cookiePolicyIsAskedUntilAccepted() throws Exception {
        Screens.saveMaria();
        // Enabling the popup in the static pages record makes the feed ask for the policy on
        // start.
        server.store().object("static_pages").addProperty("cookie_policy_popup_enabled", true);
        FeedActivity feed = Screens.launch(FeedActivity.class);
        TestBackend.idleUntil(() -> alert() != null);
        AlertDialog dialog = alert();
        assertEquals(feed.getString(R.string.msg_cookie_policy), message(dialog));
        // The positive button accepts the policy, which is then saved to shared preferences.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.idleUntil(() -> SharedPref.getInstance(feed).isCookiePolicyAccepted());
        // the feed goes on behind it
        TestBackend.idleUntil(() -> FeedTestSupport.titles(feed).size() >= 5);
    }

    /** The alert the screen shows (under any progress dialog), if any. */
    private static AlertDialog alert() {
        // A progress dialog may be showing at the same time; requiring the message view picks out
        // text alerts, and the first match is returned.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static String message(AlertDialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The message of the one-button notice the screen shows, if any. */
    private static String dialogMessage(FeedActivity feed) {
        // Pending fragment transactions run first, so a dialog fragment that was just committed is
        // in the list.
        feed.getSupportFragmentManager().executePendingTransactions();
        for (androidx.fragment.app.Fragment f : feed.getSupportFragmentManager().getFragments()) {
            // The text comes from the fragment's arguments under the key message, not from its
            // view.
            if (f instanceof ButtonDialogFragment && f.isAdded()) return f.requireArguments().getString("message");
        }
        return null;
    }
}
