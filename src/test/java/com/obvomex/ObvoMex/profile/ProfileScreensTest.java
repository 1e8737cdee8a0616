/*
 * Robolectric tests of the profile screens against a local backend server. They cover the user's
 * own profile opened from the launcher, the actions it opens, a gift's details, saving edits and
 * the errors an edit can meet, following from lists and from profiles, a store owner's icon, and
 * turning a guest into a member. setUp only starts the server; each test signs in itself, through
 * openOwn or ProfileTestSupport.openOwnProfileFromTheStart, and keeps its ProfileActivity
 * controller in the shared field for tearDown. Helpers read texts and server records, find a
 * name's row in a list that may be reloading, and walk from the user's own list to another user's
 * profile.
 */
package com.obvomex.ObvoMex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.activity.SplashActivity;
import com.obvomex.ObvoMex.ui.custom.CheckableButton;
import com.obvomex.ObvoMex.ui.digitalReceipt.activity.PurchaseHistoryActivity;
import com.obvomex.ObvoMex.ui.fragment.CreateAccountSimpleFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.people.FollowersFragment;
import com.obvomex.ObvoMex.ui.fragment.people.FriendsFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.visit_mobile.ui.activity.DetailActivity;
import com.obvomex.ObvoMex.visit_mobile.ui.activity.SectionListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/**
 * The profile, its editor and the following and followers lists it opens, against the backend
 * stand-in, reached from the launcher through the feed's Profile item.
 * maria (u100) is signed in; tom (u101) and lena (u103) follow her, she follows lena. The rules of
 * the editor (a taken username, an expired session) start the profile screen directly.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {
    private BackendServer server;
    /**
     * The test's own ProfileActivity. Profiles reached from it, and non-profile hosts, use
     * separate controllers that the tests destroy themselves.
     */
    private ActivityController<ProfileActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Sign-in is left to each test, since one test signs in a guest instead.
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
        // This static flag is set by one test and reset after every test, so it does not carry
        // into later tests in the same process.
        Constants.IS_MAROON5_ENABLE = false;
    }

    /** The profile screen started directly, maria's session started as the launcher would. */
    private ProfileActivity openOwn() throws Exception {
        // The session is set before the activity is built, so the screen opens on her profile.
        ProfileTestSupport.signInMaria();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ProfileActivity.class);
        controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Returns null when the view is absent, so equality checks inside waits can run before the
     * screen is drawn.
     */
    private static String text(ProfileActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * The server's stored record for a user id, read straight from its store rather than through
     * the app.
     */
    private JsonObject serverUser(String id) {
        return server.store().find("users", id);
    }

    /**
     * Returns false instead of throwing, so it can be polled inside a wait.
     */
    private static boolean listShows(ListView list, String name) {
        // a list reloading (its rows cleared) between the count and the rows shows nothing yet
        try {
            return rowOf(list, name) >= 0;
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    /**
     * Scans adapter items in order for a GuestUser with that display name and returns -1 when none
     * matches. listShows catches the index errors that a reload during the scan can cause.
     */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof GuestUser && name.equals(((GuestUser) item).getDisplayName())) return i;
        }
        return -1;
    }

    /** From the start: maria's own profile, one of its lists, and the profile of that user in it. */
    private ActivityController<ProfileActivity> profileFromOwnList(int listLayout, Class<? extends Fragment> type, String name) throws Exception {
        controller = ProfileTestSupport.openOwnProfileFromTheStart();
        ProfileActivity own = controller.get();
        TestBackend.idleUntil(() -> "Maria Lopez".equals(text(own, R.id.profile_text_name)));
        // Opens the followers or following list, depending on the layout id passed in.
        own.findViewById(listLayout).performClick();
        ListView list = shownList(own, type, name);
        // Taps the user's picture in that name's row. The started profile is only recorded, so the
        // test waits for it, and follow returns a controller for the ProfileActivity it starts.
        list.getChildAt(rowOf(list, name)).findViewById(R.id.user_imageview).performClick();
        TestBackend.idleUntil(() -> shadowOf(own).peekNextStartedActivity() != null);
        // The returned controller is not stored in the field, so callers destroy it themselves, as
        // both tests that use it do.
        return ProfileTestSupport.follow(own, ProfileActivity.class);
    }

    /** The list the profile screen shows now (followers or following), once it holds that name. */
    private static ListView shownList(ProfileActivity activity, Class<? extends Fragment> type, String name) throws Exception {
        // A one-element array, because the lambda can only capture effectively final locals; each
        // poll refills it, and the last list found is returned.
        ListView[] list = new ListView[1];
        TestBackend.idleUntil(() -> {
            try {
                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerLayout);
                // Null unless the fragment in the container is of the requested type and has a
                // view, so a list of the other type still showing does not satisfy the wait.
                list[0] = type.isInstance(shown) && shown.getView() != null ? shown.getView().findViewById(android.R.id.list) : null;
                return list[0] != null && list[0].getAdapter() != null && listShows(list[0], name);
            } catch (IndexOutOfBoundsException reloading) {
                return false;
            }
        });
        return list[0];
    }

    @Test
    public void theFeedsProfileItemShowsTheServersUser() throws Exception {
        // The bio is set on the server record before the profile opens, so the screen can only
        // show it if it loaded her from the server.
        serverUser("u100").addProperty("bio", "Long run on Sunday, 8 am at the bridge.");
        controller = ProfileTestSupport.openOwnProfileFromTheStart();
        ProfileActivity activity = controller.get();
        TestBackend.idleUntil(() -> "Maria Lopez".equals(text(activity, R.id.profile_text_name)));
        assertEquals("Long run on Sunday, 8 am at the bridge.", text(activity, R.id.profile_text_bio));
        // tom and lena follow maria, maria follows lena
        assertEquals("2", text(activity, R.id.profile_followers_count));
        assertEquals("1", text(activity, R.id.profile_friends_count));
        // her own profile: edit, no follow button
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnEditProfile).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.profileButtonsLayout).getVisibility());
    }

    @Test
    public void mySubscriptionAndDigitalIdOpenTheirScreens() throws Exception {
        ProfileActivity activity = openOwn();
        TestBackend.idleUntil(() -> "Maria Lopez".equals(text(activity, R.id.profile_text_name)));
        // onShowAppAction is called directly, with the session user's bundle as its data.
        android.os.Bundle maria = AppSession.getInstance().getMainUser().toBundle();
        activity.onShowAppAction(ProfileActivity.ACTION_MY_SUBSCRIPTION, maria);
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseHistoryActivity.class.getName(), history.getComponent().getClassName());
        // The -1 default makes a missing tab extra fail the check.
        assertEquals(PurchaseHistoryActivity.TAB_SUBSCRIPTIONS, history.getIntExtra(PurchaseHistoryActivity.EXTRA_TAB, -1));

        activity.onShowAppAction(ProfileActivity.ACTION_DIGITAL_ID, maria);
        // The digital ID is shown inside this activity rather than started as a new one, so the
        // wait is on its view appearing.
        TestBackend.idleUntil(() -> activity.findViewById(R.id.digital_id_name) != null);
        assertEquals("Maria Lopez", text(activity, R.id.digital_id_name));
        assertEquals("@maria", text(activity, R.id.digital_id_username));
    }

    @Test
    public void aGiftNotificationShowsTheGiftsDetails() throws Exception {
        ProfileTestSupport.signInMaria();
        // the extras NotificationsFragment gives a gift notification
        android.os.Bundle gift = new android.os.Bundle();
        // from and swag are the bundles of their model objects; the remaining extras are plain
        // strings.
        gift.putBundle("from", ConversionHelper.objectFromJson("{\"_id\":\"u101\",\"first_name\":\"Tom\",\"last_name\":\"Berger\"}", GuestUser.class).toBundle());
        gift.putBundle("swag", new com.obvomex.ObvoMex.api.model.response.SimpleSwagContent("s1", "rose", "Red rose").toBundle());
        gift.putString("gift_date", "2026-03-14T10:00:00.000Z");
        gift.putString("gift_message", "Great run today!");
        // ACTION_SHOW_GIFT_DETAILS makes the screen show the gift, and its texts are read straight
        // after setup without any wait.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .setAction(ProfileActivity.ACTION_SHOW_GIFT_DETAILS).putExtras(gift);
        controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        ProfileActivity activity = controller.get();
        assertEquals("Red rose", text(activity, R.id.gift_title));
        assertEquals("From Tom Berger", text(activity, R.id.gift_from));
        assertEquals("Great run today!", text(activity, R.id.gift_message));
        // Tapping the sender starts their profile, with u101 carried as the EXTRA_USER bundle.
        activity.findViewById(R.id.gift_from).performClick();
        Intent sender = shadowOf(activity).getNextStartedActivity();
        assertEquals("u101", ((GuestUser) ConversionHelper.objectFromBundle(sender.getBundleExtra(ProfileActivity.EXTRA_USER))).getId());
    }

    @Test
    public void anEditSavedIsReturnedByTheServer() throws Exception {
        controller = ProfileTestSupport.openOwnProfileFromTheStart();
        ProfileActivity activity = controller.get();
        TestBackend.idleUntil(() -> "Maria Lopez".equals(text(activity, R.id.profile_text_name)));
        activity.findViewById(R.id.btnEditProfile).performClick();
        TestBackend.idleUntil(() -> activity.findViewById(R.id.user_firstname) != null);
        ((EditText) activity.findViewById(R.id.user_firstname)).setText("Mariana");
        ((EditText) activity.findViewById(R.id.user_bio)).setText("Now coaching the juniors.");
        activity.findViewById(R.id.user_profile_ok).performClick();

        // saved on the server, and back on the profile, which shows the server's copy
        TestBackend.idleUntil(() -> "Mariana Lopez".equals(text(activity, R.id.profile_text_name)));
        assertEquals("Mariana", serverUser("u100").get("first_name").getAsString());
        assertEquals("Now coaching the juniors.", text(activity, R.id.profile_text_bio));
        assertEquals("Mariana", AppSession.getInstance().getMainUser().getFirstName());
    }

    @Test
    public void aTakenUsernameShowsTheCodesMessage() throws Exception {
        ProfileActivity activity = openOwn();
        TestBackend.idleUntil(() -> "Maria Lopez".equals(text(activity, R.id.profile_text_name)));
        activity.findViewById(R.id.btnEditProfile).performClick();
        TestBackend.idleUntil(() -> activity.findViewById(R.id.user_username) != null);
        ((EditText) activity.findViewById(R.id.user_username)).setText("tom");
        activity.findViewById(R.id.user_profile_ok).performClick();

        String expected = activity.getString(R.string.warning_msg_user_user_exists_error);
        // The error appears in a platform dialog. Its message view must hold the taken-username
        // string, and the server record still has "maria".
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(expected, message.getText().toString());
        assertEquals("maria", serverUser("u100").get("username").getAsString());
    }

    @Test
    public void anExpiredSessionLogsOutToTheSplash() throws Exception {
        // Set before the screen opens; tearDown resets it.
        Constants.IS_MAROON5_ENABLE = true;
        ProfileActivity activity = openOwn();
        TestBackend.idleUntil(() -> "Maria Lopez".equals(text(activity, R.id.profile_text_name)));
        activity.findViewById(R.id.btnEditProfile).performClick();
        TestBackend.idleUntil(() -> activity.findViewById(R.id.user_profile_ok) != null);
        // the server no longer knows maria's token
        serverUser("u100").addProperty("access_token", "tok-renewed");
        activity.findViewById(R.id.user_profile_ok).performClick();

        // The session error appears as a ButtonDialogFragment found by tag, and the test presses
        // its positive button.
        TestBackend.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment") != null);
        ButtonDialogFragment dialog = (ButtonDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment");
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The splash must be started with FLAG_ACTIVITY_CLEAR_TASK. The bitwise check allows other
        // flags to be set too, and the session user must be cleared.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(null, AppSession.getInstance().getMainUser());
    }

    @Test
    public void followingAFollowerBackAddsThemToTheFollowingList() throws Exception {
        controller = ProfileTestSupport.openOwnProfileFromTheStart();
        ProfileActivity activity = controller.get();
        TestBackend.idleUntil(() -> "Maria Lopez".equals(text(activity, R.id.profile_text_name)));
        activity.findViewById(R.id.profile_followers_layout).performClick();
        ListView followers = shownList(activity, FollowersFragment.class, "Tom Berger");
        // The follow button in Tom's row of her followers list starts unchecked.
        CheckableButton follow = followers.getChildAt(rowOf(followers, "Tom Berger")).findViewById(R.id.btnFollow);
        assertFalse(follow.isChecked());
        follow.performClick();
        // Checks the server first: u101 must appear in her following list.
        TestBackend.idleUntil(() -> serverUser("u100").get("following").toString().contains("u101"));
        // the list has the server's answer (Tom followed) before the screen is left
        TestBackend.idleUntil(() -> {
            try {
                return ((CheckableButton) followers.getChildAt(rowOf(followers, "Tom Berger")).findViewById(R.id.btnFollow)).isChecked();
            } catch (RuntimeException reloading) {
                return false;
            }
        });

        // Removes the followers list from the back stack, so the following list can be opened from
        // the profile.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.findViewById(R.id.profile_friends_layout).performClick();
        // Tom now appears in following, alongside Lena, who was already followed.
        ListView following = shownList(activity, FriendsFragment.class, "Tom Berger");
        assertTrue(listShows(following, "Lena Fischer"));
    }

    @Test
    public void followingAUserAddsTheViewerToTheirFollowers() throws Exception {
        // tom's profile: lena follows him; maria follows him too
        ActivityController<ProfileActivity> toms = profileFromOwnList(R.id.profile_followers_layout, FollowersFragment.class, "Tom Berger");
        ProfileActivity activity = toms.get();
        TestBackend.idleUntil(() -> "Tom Berger".equals(text(activity, R.id.profile_text_name)));
        // The count is 1 before following, Lena only, and 2 once the server has counted Maria.
        assertEquals("1", text(activity, R.id.profile_followers_count));
        activity.findViewById(R.id.profile_button_follow).performClick();
        TestBackend.idleUntil(() -> "2".equals(text(activity, R.id.profile_followers_count)));
        activity.findViewById(R.id.profile_followers_layout).performClick();
        // Called only for its wait: Maria must appear in Tom's followers.
        shownList(activity, FollowersFragment.class, "Maria Lopez");
        // Tom's profile is not held in the controller field, so it is destroyed here; her own
        // profile is destroyed in tearDown.
        toms.pause().stop().destroy();
    }

    @Test
    public void aStoreOwnersProfileShowsTheStoreIcon_whichOpensTheirStoresEntry() throws Exception {
        // store_enabled is set on the server's client object before any profile loads.
        server.store().object("client").addProperty("store_enabled", true);
        // lena has a store: its icon shows on her profile and opens her entry of the directory
        ActivityController<ProfileActivity> lenas = profileFromOwnList(R.id.profile_friends_layout, FriendsFragment.class, "Lena Fischer");
        ProfileActivity activity = lenas.get();
        TestBackend.idleUntil(() -> activity.findViewById(R.id.ivStore).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.ivStore).performClick();
        // The store icon starts the section list, which in turn starts the entry's detail screen;
        // each step is recorded and then built through follow.
        SectionListActivity store = ProfileTestSupport.follow(activity, SectionListActivity.class).get();
        TestBackend.idleUntil(() -> shadowOf(store).peekNextStartedActivity() != null);
        DetailActivity entry = ProfileTestSupport.follow(store, DetailActivity.class).get();
        assertEquals("Riverside Track Shop", ((TextView) entry.findViewById(R.id.tv_section_title)).getText().toString());
        lenas.pause().stop().destroy();
    }

    @Test
    public void aGuestsAccountFormMakesThemAMember() throws Exception {
        // A guest record with matching _id and guest_uuid is added to the server's users, and the
        // same JSON is parsed into the session user, so the form's request goes to that record.
        JsonObject guest = new JsonObject();
        guest.addProperty("_id", "g1");
        guest.addProperty("guest_uuid", "g1");
        guest.addProperty("is_guest", true);
        guest.addProperty("username", "guest");
        guest.addProperty("access_token", "tok-guest");
        server.store().list("users").add(guest);
        AppSession.getInstance().setMainUser(ConversionHelper.objectFromJson(guest.toString(), MainUser.class));
        // no first-commit file opens the form: hosted directly
        ActivityController<BaseActivity> host = Robolectric.buildActivity(BaseActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CreateAccountSimpleFragment()).commitNow();
        ((EditText) host.get().findViewById(R.id.username)).setText("sam");
        ((EditText) host.get().findViewById(R.id.email)).setText("sam@example.org");
        ((EditText) host.get().findViewById(R.id.password)).setText("Secret#123");
        host.get().findViewById(R.id.create_account).performClick();

        // The host finishing marks success. After that the server record must no longer be a guest
        // and must have the new username, and the session user must not be a guest either.
        TestBackend.idleUntil(() -> host.get().isFinishing());
        assertFalse(serverUser("g1").get("is_guest").getAsBoolean());
        assertEquals("sam", serverUser("g1").get("username").getAsString());
        assertFalse(AppSession.getInstance().getMainUser().isGuest());
        // Destroyed here, because the controller field holds only ProfileActivity controllers and
        // stays null in this test.
        host.pause().stop().destroy();
    }
}
