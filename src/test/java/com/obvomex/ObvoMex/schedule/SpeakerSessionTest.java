/*
 * Opens the speaker and session screen for schedule 11 and checks the speakers with their
 * sessions, the reversed order after the sort button, the sessions tab, and adding a session from
 * it. The 2000dp-high configuration leaves room for every row, which matters because texts reads
 * only laid-out rows. Each step passes TestBackend.idleUntil a condition on the row count or on
 * the first row before it asserts.
 */
package com.obvomex.ObvoMex.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.EventSpeakerSessionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/**
 * An event's speakers with their sessions and its sessions, sorted both ways, and a session
 * added to the user's schedule from the sessions tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SpeakerSessionTest {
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
     * Reads the TextView with this id from each laid-out row; a row without one throws.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void speakersWithTheirSessions_sortedBothWays_andASessionAddedFromTheSessionsTab() throws Exception {
        // The schedule is passed as the integer 11 under SCHEDULE_BUILDER_ID.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventSpeakerSessionActivity.class)
                .putExtra(EventSpeakerSessionActivity.SCHEDULE_BUILDER_ID, 11);
        EventSpeakerSessionActivity activity = Robolectric.buildActivity(EventSpeakerSessionActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestBackend.idleUntil(() -> list.getChildCount() == 3);
        assertEquals("Riverside Half Marathon Weekend", ((TextView) activity.findViewById(R.id.tv_schedule_title)).getText().toString());
        assertEquals(List.of("Amira Haddad", "Jonas Weber", "Nadia Okafor"), texts(list, R.id.tv_profile));
        RecyclerView nadiasSessions = list.getChildAt(2).findViewById(R.id.rv_session);
        // Under a speaker, sessions are listed alphabetically, unlike the time order of the
        // sessions tab below.
        assertEquals(List.of("Half marathon start", "Pacing clinic", "Race expo opens"), texts(nadiasSessions, R.id.tv_session_name));

        activity.findViewById(R.id.iv_sort_by).performClick();
        // The condition also checks the first name, because after sorting the count is still
        // three.
        TestBackend.idleUntil(() -> list.getChildCount() == 3 && texts(list, R.id.tv_profile).get(0).equals("Nadia Okafor"));
        assertEquals(List.of("Nadia Okafor", "Jonas Weber", "Amira Haddad"), texts(list, R.id.tv_profile));

        activity.findViewById(R.id.tv_sessions).performClick();
        // The sessions tab refills the same RecyclerView with four session rows in schedule order.
        TestBackend.idleUntil(() -> list.getChildCount() == 4);
        assertEquals(List.of("Race expo opens", "Pacing clinic", "Half marathon start", "Awards ceremony"), texts(list, R.id.tv_schedule_title));

        View pacingClinic = list.getChildAt(1);
        // Row 1 is session 102; after the add, the condition needs the stored entry and a visible
        // tv_view_schedule, and the add icon stays visible.
        pacingClinic.findViewById(R.id.iv_add_session).performClick();
        TestBackend.idleUntil(() -> ScheduleTestSupport.inUserSchedule(server, "u100", 102)
                && pacingClinic.findViewById(R.id.tv_view_schedule).getVisibility() == View.VISIBLE);
        assertTrue(pacingClinic.findViewById(R.id.iv_add_session).getVisibility() == View.VISIBLE);
    }
}
