/*
 * Drives the schedule screens in Robolectric against a backend started in setUp and stopped in
 * tearDown, signed in through ScheduleTestSupport, then checks both the rendered rows and the
 * records the server store holds. Each test builds an activity and passes TestBackend.idleUntil a
 * condition on the views or on the store before it asserts. A click on a row or icon is followed
 * by reading the intent the shadow recorded, and the next activity is built from it. The helpers
 * texts, describe, joined and ScheduleTestSupport.inUserSchedule turn views or store lists into
 * plain values for the asserts, and the last test calls RestContext directly with no screen at
 * all.
 */
package com.obvomex.ObvoMex.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.WebPageActivity;
import com.obvomex.ObvoMex.ui.fragment.WebViewFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleBuilderHomeActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleDetailActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.fragments.ScheduleBuilderHomeFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.widgets.GridViewWidget;
import com.obvomex.ObvoMex.ui.schedulebuilder.widgets.ScheduleCalenderWidget;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/**
 * The schedule builder's home, a schedule by day (as a list or a venue grid) and adding a
 * session to the user's schedule and removing it, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleBuilderTest {
    /**
     * Assigned in setUp; tests read its store directly, either to edit seed data before a screen
     * loads it or to confirm what a request saved.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Started before signing in, because signInMaria loads the client settings through the API
        // client with a synchronous request.
        server = TestBackend.start();
        ScheduleTestSupport.signInMaria();
    }

    @After
    public void tearDown() {
        // Paired with start in setUp, so every test runs between the two calls.
        server.stop();
    }

    /** The texts of the views with this id in the list's rows, in order. */
    private static List<String> texts(RecyclerView list, int id) {
        // Reads only the rows the RecyclerView currently has as children, so it returns an empty
        // list before the adapter has bound any; each row must contain a TextView with this id, or
        // findViewById returns null and the call throws.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The schedule home, as a CTA button opens it. */
    private BaseActivity openHome() throws InterruptedException {
        // setup() takes the activity through create, start and resume; the wait for exactly two
        // children matches the two schedule types asserted below, so callers can index rows 0 and
        // 1.
        BaseActivity host = Robolectric.buildActivity(ScheduleBuilderHomeActivity.class).setup().get();
        RecyclerView types = host.findViewById(R.id.recycler_view);
        TestBackend.idleUntil(() -> types.getChildCount() == 2);
        return host;
    }

    /**
     * rowsExpected is the number of session rows shown first; the condition looks rv_schedules up
     * again on each check and tolerates null, since the list may not exist until the screen's
     * content is attached.
     */
    private ScheduleDetailActivity openSchedule(Intent intent, int rowsExpected) throws InterruptedException {
        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();
        TestBackend.idleUntil(() -> {
            RecyclerView list = detail.findViewById(R.id.rv_schedules);
            return list != null && list.getChildCount() == rowsExpected;
        });
        return detail;
    }

    @Test
    public void homeListsTheScheduleTypesWithTheirSchedules_andATapOpensOne() throws Exception {
        BaseActivity host = openHome();
        RecyclerView types = host.findViewById(R.id.recycler_view);
        assertEquals(List.of("Race weekends", "Club meetups"), texts(types, R.id.tv_title));
        RecyclerView raceWeekends = types.getChildAt(0).findViewById(R.id.rvEvents);
        assertEquals(List.of("Riverside Half Marathon Weekend", "Trail Running Camp"), texts(raceWeekends, R.id.tv_schedule_title));

        // Robolectric records the started intent instead of launching it; getNextStartedActivity
        // returns that intent and removes it from the queue.
        raceWeekends.getChildAt(0).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(ScheduleDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The schedule travels as a string extra, and the check needs only its title to appear
        // somewhere in it.
        assertTrue(opened.getStringExtra(ScheduleDetailActivity.SCHEDULE_MODEL).contains("Riverside Half Marathon Weekend"));
    }

    @Test
    public void theListSitsInTheContentFrameBelowTheToolbarHub() throws Exception {
        BaseActivity host = openHome();
        // isShown is true only when the view and every ancestor are visible, so the toolbar and
        // home button must stay on screen above the fragment in content_frame.
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ScheduleBuilderHomeFragment);
        assertTrue(host.findViewById(R.id.toolbar).isShown());
        assertTrue(host.findViewById(R.id.home_button_ic).isShown());
    }

    @Test
    public void aScheduleListsItsSessionsByDay_andAGridScheduleItsVenues() throws Exception {
        // a session without presenters still shows its title
        for (com.google.gson.JsonElement item : server.store().list("schedule_items")) {
            // Drops the presenters field from session 102 (Pacing clinic) in the store before the
            // screen loads it, so that row has to render its title with the field absent.
            if (item.getAsJsonObject().get("id").getAsInt() == 102) item.getAsJsonObject().remove("presenters");
        }
        BaseActivity host = openHome();
        RecyclerView raceWeekends = ((RecyclerView) host.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.rvEvents);
        raceWeekends.getChildAt(0).performClick();
        // Two rows are expected: the sessions of the first day.
        ScheduleDetailActivity detail = openSchedule(shadowOf(host).getNextStartedActivity(), 2);
        RecyclerView sessions = detail.findViewById(R.id.rv_schedules);
        assertEquals(List.of("Race expo opens", "Pacing clinic"), texts(sessions, R.id.tv_title));

        // The calendar widget's first child holds one view per day; two children means two days,
        // and tapping the second reloads the list.
        ViewGroup days = (ViewGroup) ((ScheduleCalenderWidget) detail.findViewById(R.id.schedule_calender)).getChildAt(0);
        assertEquals(2, days.getChildCount());
        days.getChildAt(1).performClick();
        // The condition waits for a title that only the second day has, because the row count
        // alone stays at two across the switch.
        TestBackend.idleUntil(() -> texts(sessions, R.id.tv_title).contains("Awards ceremony"));
        assertEquals(List.of("Half marathon start", "Awards ceremony"), texts(sessions, R.id.tv_title));

        // The second schedule of the race weekends opens as a venue grid rather than a list, so it
        // is built without openSchedule and waited on until grid_view exists and is visible.
        raceWeekends.getChildAt(1).performClick();
        ScheduleDetailActivity grid = Robolectric.buildActivity(ScheduleDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TestBackend.idleUntil(() -> grid.findViewById(R.id.grid_view) != null && grid.findViewById(R.id.grid_view).getVisibility() == View.VISIBLE);
        GridViewWidget venues = grid.findViewById(R.id.grid_view);
        // describe flattens the grid into text| pieces in layout order, so comparing indexOf
        // positions checks the order in which sessions appear; Technical descents must not appear
        // in any visible group.
        String shown = describe(venues);
        assertTrue(shown, shown.indexOf("Forest loop") < shown.indexOf("Long run to the lake"));
        assertTrue(shown, shown.indexOf("Long run to the lake") < shown.indexOf("Lodge hill"));
        assertTrue(shown, shown.indexOf("Lodge hill") < shown.indexOf("Hill repeats"));
        assertFalse(shown, shown.contains("Technical descents"));
    }

    @Test
    public void aSessionAddedIsStoredAndShownAddedAfterAReload_andRemovedAgain() throws Exception {
        BaseActivity host = openHome();
        ((RecyclerView) ((RecyclerView) host.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.rvEvents)).getChildAt(0).performClick();
        Intent scheduleIntent = shadowOf(host).getNextStartedActivity();
        ScheduleDetailActivity detail = openSchedule(scheduleIntent, 2);
        // Row 1 is session 102; the icon view is captured once and checked after the click, so the
        // test relies on that same view being updated.
        ImageView add = ((RecyclerView) detail.findViewById(R.id.rv_schedules)).getChildAt(1).findViewById(R.id.iv_add_schedule);
        add.performClick();
        // The condition needs both the store entry for user u100 and session 102 and the icon
        // visible again.
        TestBackend.idleUntil(() -> ScheduleTestSupport.inUserSchedule(server, "u100", 102) && add.getVisibility() == View.VISIBLE);
        // getCreatedFromResId gives the drawable resource the icon was last set from, so the added
        // state is read from the image itself.
        assertEquals(R.drawable.ic_schedule_added, shadowOf(add.getDrawable()).getCreatedFromResId());

        // A copy of the original intent opens a second detail screen, whose icon state can come
        // only from loading the schedule again.
        ScheduleDetailActivity reloaded = openSchedule(new Intent(scheduleIntent), 2);
        ImageView shownAdded = ((RecyclerView) reloaded.findViewById(R.id.rv_schedules)).getChildAt(1).findViewById(R.id.iv_add_schedule);
        assertEquals(R.drawable.ic_schedule_added, shadowOf(shownAdded.getDrawable()).getCreatedFromResId());

        // Tapping an added session brings up a confirmation dialog, and removal proceeds only
        // after its positive button is pressed.
        shownAdded.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition requires the store entry to be gone and the icon visible, after which the
        // icon must be back to the add drawable.
        TestBackend.idleUntil(() -> !ScheduleTestSupport.inUserSchedule(server, "u100", 102) && shownAdded.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_schedule_add, shadowOf(shownAdded.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void joiningASessionOfMyScheduleRecordsTheJoinAndOpensItsStream() throws Exception {
        // The screen is opened with the application as context, so the started intent is read from
        // the application's shadow rather than an activity's.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Schedule 13 is fetched through RestContext; its detail screen shows one session row,
        // Open track day, which is session 132.
        ScheduleModel trackNights = RestContext.getScheduleEvent("13");
        ApplicationPager.openScheduleDetailActivity(app, trackNights, false);
        ScheduleDetailActivity detail = openSchedule(shadowOf(app).getNextStartedActivity(), 1);
        View today = ((RecyclerView) detail.findViewById(R.id.rv_schedules)).getChildAt(0);
        assertEquals("Open track day", ((TextView) today.findViewById(R.id.tv_title)).getText().toString());
        // The session is added first, so that the screen opened below with the flag set to true
        // has it to show.
        today.findViewById(R.id.iv_add_schedule).performClick();
        TestBackend.idleUntil(() -> ScheduleTestSupport.inUserSchedule(server, "u100", 132));

        // The same schedule opened again with the last argument true shows that row with a join
        // control labelled Join stream.
        ApplicationPager.openScheduleDetailActivity(app, trackNights, true);
        ScheduleDetailActivity mine = openSchedule(shadowOf(app).getNextStartedActivity(), 1);
        TextView join = ((RecyclerView) mine.findViewById(R.id.rv_schedules)).getChildAt(0).findViewById(R.id.tv_join_schedule);
        assertEquals("Join stream", join.getText().toString());
        join.performClick();
        // joined scans schedule_joins, so this waits until the server has recorded the join before
        // the started intent is read.
        TestBackend.idleUntil(() -> joined(server, "u100", 132));
        Intent stream = shadowOf(mine).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), stream.getComponent().getClassName());
        // The stream opens in WebPageActivity with the session's stream address under
        // WebViewFragment.EXTRA_URL.
        assertEquals("https://riverside-runners.example.org/live/track", stream.getStringExtra(WebViewFragment.EXTRA_URL));
    }

    @Test
    public void rules_theServerKeepsEachUsersScheduleToItsOwnSessions_andGuestsOut() {
        // As the signed-in user: adding session 131 to schedule 11 is refused, and removing 101
        // fails while it is not in the user's schedule.
        assertFalse(RestContext.addUserSchedule(11, 131).isSuccess());
        assertFalse(RestContext.removeUserSchedule(11, 101).isSuccess());
        assertTrue(RestContext.addUserSchedule(11, 101).isSuccess());
        // Adding the same session twice succeeds both times, and the schedule read back holds 101
        // only once.
        assertTrue(RestContext.addUserSchedule(11, 101).isSuccess());
        assertEquals(java.util.Set.of(101), RestContext.getUserSchedule(11, List.of("101", "102")));

        // With another member as main user, the same schedule reads back empty, so schedules are
        // kept per user.
        AppSession.getInstance().setMainUser(ConversionHelper.objectFromJson(
                "{\"_id\":\"u101\",\"username\":\"tom\",\"access_token\":\"tok-tom\"}", MainUser.class));
        assertEquals(java.util.Set.of(), RestContext.getUserSchedule(11, List.of("101")));
        // A guest created through the API client is refused with HTTP 401, and the store confirms
        // no entry was written for the guest's id.
        MainUser guest = (MainUser) AppDelegate.getAPIClient().requestSync(com.obvomex.ObvoMex.api.client.RequestType.CreateGuestUser, null);
        AppSession.getInstance().setMainUser(guest);
        Response refused = RestContext.addUserSchedule(11, 102);
        assertEquals(401, refused.getHttpStatusCode());
        assertFalse(ScheduleTestSupport.inUserSchedule(server, guest.getId(), 102));
    }

    /**
     * Works like ScheduleTestSupport.inUserSchedule but on the schedule_joins list, holding the
     * store's monitor for the whole scan.
     */
    private static boolean joined(BackendServer server, String userId, int itemId) {
        synchronized (server.store()) {
            for (com.google.gson.JsonElement e : server.store().list("schedule_joins")) {
                com.google.gson.JsonObject join = e.getAsJsonObject();
                if (join.get("user_id").getAsString().equals(userId) && join.get("item_id").getAsInt() == itemId) return true;
            }
            return false;
        }
    }

    /** The texts of the grid, in the order they are laid out (rows top to bottom). */
    private static String describe(View view) {
        // A TextView ends the recursion with its text plus a | separator, even if it is itself
        // GONE, since that check comes first; a group that is GONE is skipped with all its
        // children, while an INVISIBLE one is still read. For example, a row holding a text A and
        // a GONE group holding a text B yields A|.
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(describe(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
