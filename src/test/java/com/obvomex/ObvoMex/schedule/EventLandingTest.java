/*
 * Checks an event landing screen against a fresh server, with the user signed in through
 * ScheduleTestSupport. Both tests start ScheduleEventLandingActivity for event 11 and wait until
 * its data container is visible. One registers for free, then follows the thank-you dialog into
 * the schedule detail screen. The other goes from the package info screen to a payment without
 * card details. Server state is checked by scanning store lists while holding the store's lock.
 */
package com.obvomex.ObvoMex.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.EventPackageInfoActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.EventPackagePaymentActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleDetailActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleEventLandingActivity;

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
 * An event's landing page shows the stand-in's event; registering is stored by the server,
 * thanked for, and leads into the event's schedule. Its package, priced, and a payment that
 * ends unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLandingTest {
    /**
     * The assertions scan this server's event_registrations and purchases lists.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be running before sign-in makes its requests.
        server = TestBackend.start();
        ScheduleTestSupport.signInMaria();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Holds the store's monitor while iterating, so the scan does not overlap other code that
     * locks the same store. It returns true on the first registration whose user_id string and
     * schedule_builder_id integer both match.
     */
    private boolean registered(String userId, int event) {
        synchronized (server.store()) {
            for (JsonElement e : server.store().list("event_registrations")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("user_id").getAsString().equals(userId) && r.get("schedule_builder_id").getAsInt() == event) return true;
            }
            return false;
        }
    }

    /**
     * Casts to TextView, so an id of any other view type throws ClassCastException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search through the view tree. contentEquals compares the characters of the shown
     * CharSequence, so styled text still matches. It returns true on the first match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void landingShowsTheEvent_andRegisteringIsStoredAndOpensTheSchedule() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleEventLandingActivity.class)
                .putExtra(ScheduleEventLandingActivity.SCHEDULE_BUILDER_ID, 11);
        ScheduleEventLandingActivity landing = Robolectric.buildActivity(ScheduleEventLandingActivity.class, intent).setup().get();
        // The container turns visible only once the event has loaded, so the reads that follow see
        // the server's data.
        TestBackend.idleUntil(() -> landing.findViewById(R.id.ll_data_container).getVisibility() == View.VISIBLE);
        assertEquals("Riverside Half Marathon Weekend", text(landing, R.id.tv_event_name));
        assertEquals("Riverside Park", text(landing, R.id.tv_location));
        assertEquals("Register for free", text(landing, R.id.tv_free_registration));
        assertEquals("Get the VIP package", text(landing, R.id.tv_premium_event_registration));
        assertEquals(View.VISIBLE, landing.findViewById(R.id.tv_speaker_session).getVisibility());

        landing.findViewById(R.id.tv_free_registration).performClick();
        // Registering runs asynchronously; the wait ends when a dialog is showing, and by then the
        // registration must be stored.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(registered("u100", 11));
        // After registering, the same button reads "Build my schedule".
        assertEquals("Build my schedule", text(landing, R.id.tv_free_registration));
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals("You're in!", ((TextView) thanks.findViewById(R.id.tv_title)).getText().toString());

        thanks.findViewById(R.id.tv_continue).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can take
        // it on the next line.
        TestBackend.idleUntil(() -> shadowOf(landing).peekNextStartedActivity() != null);
        Intent schedule = shadowOf(landing).getNextStartedActivity();
        assertEquals(ScheduleDetailActivity.class.getName(), schedule.getComponent().getClassName());
        // The schedule detail screen receives the event as a JSON string, so a substring check on
        // the name is enough.
        assertTrue(schedule.getStringExtra(ScheduleDetailActivity.SCHEDULE_MODEL).contains("Riverside Half Marathon Weekend"));
    }

    @Test
    public void thePackageOfTheLandingPageIsShownAndPriced_andAPaymentWithoutACardEndsUnpaid() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleEventLandingActivity.class)
                .putExtra(ScheduleEventLandingActivity.SCHEDULE_BUILDER_ID, 11);
        ScheduleEventLandingActivity landing = Robolectric.buildActivity(ScheduleEventLandingActivity.class, intent).setup().get();
        TestBackend.idleUntil(() -> landing.findViewById(R.id.ll_data_container).getVisibility() == View.VISIBLE);
        // The package button starts the info screen at once; its intent is taken without a wait.
        landing.findViewById(R.id.tv_premium_event_registration).performClick();
        Intent packageInfo = shadowOf(landing).getNextStartedActivity();
        assertEquals(EventPackageInfoActivity.class.getName(), packageInfo.getComponent().getClassName());

        // Each screen is built from the intent the one before it started.
        EventPackageInfoActivity info = Robolectric.buildActivity(EventPackageInfoActivity.class, packageInfo).setup().get();
        info.findViewById(R.id.tv_proceed).performClick();
        EventPackagePaymentActivity payment = Robolectric.buildActivity(EventPackagePaymentActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        // The card fragment is added asynchronously; once it is there, the title and the price
        // total are filled.
        TestBackend.idleUntil(() -> payment.getSupportFragmentManager().findFragmentById(R.id.fl_card_container) != null);
        assertEquals("Race Weekend VIP", text(payment, R.id.tv_package_title));
        assertEquals("$49.00", text(payment, R.id.tv_total_cost));

        // Paying without card details shows a dialog rather than making a charge.
        payment.findViewById(R.id.tv_pay_now).performClick();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's layout is not pinned, so its whole decor view is searched for the
        // enter-details message.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), payment.getString(R.string.err_enter_details)));
        assertFalse(payment.isFinishing());
        // No purchase by u100 with a package_id may exist, under the same store lock as
        // registered().
        synchronized (server.store()) {
            for (JsonElement e : server.store().list("purchases")) {
                assertFalse(e.toString(), e.getAsJsonObject().get("user_id").getAsString().equals("u100")
                        && e.getAsJsonObject().has("package_id"));
            }
        }
    }
}
