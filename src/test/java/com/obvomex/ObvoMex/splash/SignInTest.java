/*
 * Robolectric tests that drive a first start from the launcher with no saved user, through the
 * SplashFlow helpers, against a BackendServer started before each test and stopped after it. Each
 * test taps and types into real views and waits with TestBackend.idleUntil. It then checks which
 * activity was started, the user held by the AppSession singleton, and the records in the server's
 * store. Because AppSession is shared, the tests set its main user themselves where the path
 * depends on it: cleared before the second sign-in, or set directly to a hand-built guest.
 */
package com.obvomex.ObvoMex.splash;

import static com.obvomex.ObvoMex.splash.SplashFlow.click;
import static com.obvomex.ObvoMex.splash.SplashFlow.dialogMessage;
import static com.obvomex.ObvoMex.splash.SplashFlow.nextScreen;
import static com.obvomex.ObvoMex.splash.SplashFlow.page;
import static com.obvomex.ObvoMex.splash.SplashFlow.signIn;
import static com.obvomex.ObvoMex.splash.SplashFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.SplashActivity;
import com.obvomex.ObvoMex.ui.fragment.SplashFragment;
import com.obvomex.ObvoMex.ui.fragment.UserFormFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * The start of a new user: splash, registration, sign-in and the routing after
 * it, from the launcher with no saved user, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Replaced in setUp before every test, so each test talks to a server it started itself.
     */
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
    public void registerThroughTheFormThenSignInWithIt_reachesTheFeed() throws Exception {
        // splashFromLauncher launches the feed, waits for it to start another screen and fails
        // unless that screen is the splash.
        SplashActivity splash = SplashFlow.splashFromLauncher().get();
        assertTrue(page(splash) instanceof SplashFragment);

        // The same btnRegister id is clicked twice: here on the splash to open the form, then on
        // the form to submit it. page() shows which fragment is in the container in between.
        click(splash, R.id.btnRegister);
        assertTrue(page(splash) instanceof UserFormFragment);
        type(splash, R.id.etRegisterUsername, "newcomer42");
        type(splash, R.id.etRegisterEmail, "newcomer42@example.org");
        type(splash, R.id.etRegisterPassword, "Newcomer#2026");
        click(splash, R.id.btnRegister);
        // nextScreen only peeks, so the started intent stays queued for the assertions below.
        TestBackend.idleUntil(() -> nextScreen(splash) != null);

        // Looked up by username; a null result would fail at get("email").
        JsonObject stored = SplashFlow.storedUser(server, "newcomer42");
        assertEquals("newcomer42@example.org", stored.get("email").getAsString());
        assertEquals("newcomer42", AppSession.getInstance().getMainUser().getUsername());
        assertEquals(AppLauncherActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());

        // Later, signed out, the same account signs in through the login form.
        AppSession.getInstance().setMainUser(null);
        // With the main user cleared, the feed sends the new launch to the splash again.
        SplashActivity again = SplashFlow.splashFromLauncher().get();
        // Signs in with the email rather than the username.
        signIn(again, "newcomer42@example.org", "Newcomer#2026");
        TestBackend.idleUntil(() -> nextScreen(again) != null);
        // The session's token must equal the one the server stored at registration, so the login
        // returned the same account.
        assertEquals(stored.get("access_token").getAsString(), AppSession.getInstance().getMainUser().getAccess_token());

        // follow consumes the queued intent and fails unless it is for that class; the launcher
        // must in turn have started the feed.
        AppLauncherActivity launcher = SplashFlow.follow(again, AppLauncherActivity.class).get();
        com.obvomex.ObvoMex.ui.activity.FeedActivity feed = SplashFlow.follow(launcher, com.obvomex.ObvoMex.ui.activity.FeedActivity.class).get();
        // feedTitles reads the feed fragment by reflection and gives an empty list until the list
        // has an adapter, so this waits for at least five cards.
        TestBackend.idleUntil(() -> SplashFlow.feedTitles(feed).size() >= 5);
        assertFalse(feed.isFinishing());
        assertEquals("newcomer42", AppSession.getInstance().getMainUser().getUsername());
    }

    @Test
    public void wrongPasswordShowsTheCodesMessage() throws Exception {
        SplashActivity splash = SplashFlow.splashFromLauncher().get();
        signIn(splash, "maria", "not-her-password");
        // Waits until a ButtonDialogFragment is added; the splash must then show the invalid-user
        // text and stay open.
        TestBackend.idleUntil(() -> dialogMessage(splash) != null);
        assertEquals(splash.getString(R.string.warning_msg_login_invalid_user_error), dialogMessage(splash));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void emptyRequiredFieldShowsTheCodesMessage_andNothingIsSent() throws Exception {
        // The controller is kept so the same activity can be taken through a lifecycle round trip.
        ActivityController<SplashActivity> controller = SplashFlow.splashFromLauncher();
        SplashActivity splash = controller.get();
        click(splash, R.id.btnRegister);
        // Left empty so the required-username check fails.
        type(splash, R.id.etRegisterUsername, "");
        type(splash, R.id.etRegisterEmail, "nobody@example.org");
        type(splash, R.id.etRegisterPassword, "Secret#1");
        // sent to the background and back: the form stays, with what was typed
        controller.pause().stop().restart().start().resume();
        assertEquals("nobody@example.org", ((android.widget.EditText) splash.findViewById(R.id.etRegisterEmail)).getText().toString());
        // The user count taken before submitting must be unchanged after it, showing the check
        // stopped the request.
        int users = server.store().list("users").size();
        click(splash, R.id.btnRegister);
        // dialogMessage runs pending fragment transactions itself, so it can be read right after
        // the click without idling.
        assertEquals(splash.getString(R.string.error_username_required), dialogMessage(splash));
        assertEquals(users, server.store().list("users").size());
    }

    @Test
    public void skipForNowSignsInAGuest_whoReachesTheFeedAsGuest() throws Exception {
        SplashActivity splash = SplashFlow.splashFromLauncher().get();
        click(splash, R.id.tvGuestSignIn);
        TestBackend.idleUntil(() -> nextScreen(splash) != null);

        MainUser guest = AppSession.getInstance().getMainUser();
        assertTrue(guest.isGuest());
        // A guest's id equals its guest_uuid, and the server must have a record under that id.
        assertEquals(guest.getGuest_uuid(), guest.getId());
        assertNotNull(server.store().find("users", guest.getId()));

        AppLauncherActivity launcher = SplashFlow.follow(splash, AppLauncherActivity.class).get();
        com.obvomex.ObvoMex.ui.activity.FeedActivity feed = SplashFlow.follow(launcher, com.obvomex.ObvoMex.ui.activity.FeedActivity.class).get();
        TestBackend.idleUntil(() -> SplashFlow.feedTitles(feed).size() >= 5);
        assertFalse(feed.isFinishing());
        assertTrue(AppSession.getInstance().getMainUser().isGuest());
    }

    @Test
    public void aGuestTappingFavoritesInTheFeedsDrawerGetsTheSplashOverTheFeed_andCanCloseIt() throws Exception {
        // A guest record added to the users list by hand; the session user below is parsed from
        // the same JSON.
        JsonObject guest = new JsonObject();
        guest.addProperty("_id", "g1");
        guest.addProperty("guest_uuid", "g1");
        guest.addProperty("is_guest", true);
        guest.addProperty("access_token", "tok-g1");
        server.store().list("users").add(guest);
        JsonObject favorites = new JsonObject();
        favorites.addProperty("_id", 790);
        favorites.addProperty("button_type", "fav");
        favorites.addProperty("title", "My favorites");
        favorites.addProperty("include_in_ham_menu", true);
        // the first of the community's shortcuts, so the drawer shows it without scrolling
        com.google.gson.JsonArray shortcuts = server.store().list("cta_buttons");
        // The list is emptied in place and refilled, favorites first, keeping the same array
        // object the store holds.
        com.google.gson.JsonArray others = shortcuts.deepCopy();
        while (shortcuts.size() > 0) shortcuts.remove(0);
        shortcuts.add(favorites);
        shortcuts.addAll(others);
        // Setting the session user directly lets the feed start signed in as this guest without
        // passing through the splash.
        AppSession.getInstance().setMainUser(com.obvomex.ObvoMex.utils.ConversionHelper.objectFromJson(guest.toString(), MainUser.class));

        com.obvomex.ObvoMex.ui.activity.FeedActivity feed = SplashFlow.feedFromLauncher();
        TestBackend.idleUntil(() -> SplashFlow.feedTitles(feed).size() >= 5);
        feed.findViewById(R.id.home_button_ic).performClick();
        // Retried until the drawer exists and tapText finds a clickable view with that text;
        // tapText returns false while there is none.
        TestBackend.idleUntil(() -> com.obvomex.ObvoMex.Screens.topicsDrawer(feed) != null && SplashFlow.tapText(com.obvomex.ObvoMex.Screens.topicsDrawer(feed), "My favorites"));

        // A guest's tap on favorites must start this overlay, with the splash pager shown and the
        // guest sign-in layout hidden.
        com.obvomex.ObvoMex.ui.activity.TransparentActivity overlay =
                SplashFlow.follow(feed, com.obvomex.ObvoMex.ui.activity.TransparentActivity.class).get();
        assertEquals(android.view.View.VISIBLE, overlay.findViewById(R.id.viewPagerSplashOverlayFG).getVisibility());
        assertEquals(android.view.View.GONE, overlay.findViewById(R.id.guestSignInLayout).getVisibility());
        // The close button must finish the overlay.
        click(overlay, R.id.ivClose);
        assertTrue(overlay.isFinishing());
    }
}
