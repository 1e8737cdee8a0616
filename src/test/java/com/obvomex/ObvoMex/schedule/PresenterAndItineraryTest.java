/*
 * Checks a session's presenters and the event itinerary against a fresh server with a signed-in
 * user. The presenter test loads session 102 of event 11 through RestContext and passes its fields
 * as extras to PresenterListActivity. It then checks the rows and opening a presenter, and drives
 * the add-to-schedule toggle through adding, a cancelled removal and a confirmed removal, reading
 * the server's schedule through ScheduleTestSupport.inUserSchedule. The itinerary test waits for
 * two event rows, opens the first, and builds the intent it started into another
 * ItineraryListActivity to read its info fields.
 */
package com.obvomex.ObvoMex.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.OrderTypeEnum;
import com.obvomex.ObvoMex.enums.ScheduleViewTypeEnum;
import com.obvomex.ObvoMex.ui.activity.ItineraryListActivity;
import com.obvomex.ObvoMex.ui.activity.PresenterListActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.PresenterDetailActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.SpeakerSessionResponse;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/**
 * A session's presenters, with its add-to-schedule toggle, and the itinerary and one event's
 * info, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterAndItineraryTest {
    /**
     * inUserSchedule reads this server's store to see whether session 102 is in the user's
     * schedule.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        ScheduleTestSupport.signInMaria();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fetches event 11 synchronously in session view, ascending, and returns the session whose id
     * matches; an AssertionError reports an id the event lacks.
     */
    private ScheduleItemModel session(int id) {
        SpeakerSessionResponse event = (SpeakerSessionResponse) RestContext.getSpeakerSessionData(11, ScheduleViewTypeEnum.SESSION, OrderTypeEnum.ASCENDING);
        for (ScheduleItemModel item : event.getSchedules()) {
            if (item.getId() == id) return item;
        }
        throw new AssertionError("no session " + id);
    }

    /**
     * Reads the row at the given child position, which matches the adapter position only while
     * every row is laid out.
     */
    private static String rowText(RecyclerView list, int position, int viewId) {
        return ((TextView) list.getChildAt(position).findViewById(viewId)).getText().toString();
    }

    @Test
    public void presentersListAndOpenOne_andTheToggleAddsAndRemovesTheSession() throws Exception {
        ScheduleItemModel item = session(102);
        // The screen takes four extras: the title, the presenters, the CTA data as JSON and the
        // whole session as JSON.
        Intent intent = new Intent().putExtra(PresenterListActivity.SCHEDULE_TITLE, item.getTitle())
                .putExtra(PresenterListActivity.SCHEDULE_PRESENTERS_LIST, item.getPresenters())
                .putExtra(PresenterListActivity.SCHEDULE_CTA_BUTTON_BEAN, ConversionHelper.objectToJson(item.getCtaData()))
                .putExtra(PresenterListActivity.SCHEDULE_ITEM_MODEL, ConversionHelper.objectToJson(item));
        // setClass gives the bare intent its component before the activity is built from it.
        PresenterListActivity activity = Robolectric.buildActivity(PresenterListActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), PresenterListActivity.class)).setup().get();

        assertEquals("Pacing clinic", ((TextView) activity.findViewById(com.obvomex.ObvoMex.R.id.tv_title)).getText().toString());
        RecyclerView presenters = activity.findViewById(com.obvomex.ObvoMex.R.id.recyclerView);
        // Both presenters are laid out as child rows.
        assertEquals(2, presenters.getChildCount());
        assertEquals("Jonas Weber", rowText(presenters, 0, com.obvomex.ObvoMex.R.id.tv_presenter_name));
        assertEquals("Nadia Okafor", rowText(presenters, 1, com.obvomex.ObvoMex.R.id.tv_presenter_name));

        // Opening the second presenter passes that presenter's data as a JSON string extra, so a
        // substring check on the role is enough.
        presenters.getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PresenterDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("presenter").contains("Race director"));

        View toggle = activity.findViewById(com.obvomex.ObvoMex.R.id.fl_button_container);
        toggle.performClick();
        // The wait treats the toggle turning clickable again as the add request having finished;
        // only then is the server checked.
        TestBackend.idleUntil(toggle::isClickable);
        assertTrue(ScheduleTestSupport.inUserSchedule(server, "u100", 102));

        // cancelling the removal keeps the session and the toggle working
        toggle.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling makes no request, so the toggle is clickable at once and the session stays in
        // the schedule.
        assertTrue(toggle.isClickable());
        assertTrue(ScheduleTestSupport.inUserSchedule(server, "u100", 102));

        toggle.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A confirmed removal is awaited both on the server and on the toggle becoming clickable
        // again.
        TestBackend.idleUntil(() -> !ScheduleTestSupport.inUserSchedule(server, "u100", 102) && toggle.isClickable());
    }

    @Test
    public void itineraryListsTheEvents_andOneShowsItsInfo() throws Exception {
        ItineraryListActivity list = Robolectric.buildActivity(ItineraryListActivity.class).setup().get();
        RecyclerView events = list.findViewById(com.obvomex.ObvoMex.R.id.rv_events);
        // The events load asynchronously; the wait ends when exactly two rows are laid out.
        TestBackend.idleUntil(() -> events.getChildCount() == 2);
        assertEquals("Spring club run", rowText(events, 0, com.obvomex.ObvoMex.R.id.tv_event_name));
        assertEquals("Track relay social", rowText(events, 1, com.obvomex.ObvoMex.R.id.tv_event_name));

        events.getChildAt(0).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        // The started intent targets ItineraryListActivity again, and built from it the screen
        // shows one event's info.
        ItineraryListActivity info = Robolectric.buildActivity(ItineraryListActivity.class, opened).setup().get();
        assertEquals("Spring club run", ((TextView) info.findViewById(com.obvomex.ObvoMex.R.id.tvEventName)).getText().toString());
        assertEquals("Riverside Park, North Gate", ((TextView) info.findViewById(com.obvomex.ObvoMex.R.id.tvEventLocation)).getText().toString());
        // Only the time portion of the date text is pinned.
        assertTrue(((TextView) info.findViewById(com.obvomex.ObvoMex.R.id.tvEventDate)).getText().toString().contains("AT 9:00 AM"));
    }
}
