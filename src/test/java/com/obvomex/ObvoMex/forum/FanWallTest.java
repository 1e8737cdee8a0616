/*
 * Opens the forum from the feed's community menu item, switches to the fan wall tab and buys a
 * one-hour slot on it. The test then checks the wall's list, the composer intent, the coin
 * deduction on the server and the stored message. setUp enables the wall in the client settings
 * and gives the user a verified email and 50 coins before anything launches.
 */
package com.obvomex.ObvoMex.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.Screens;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.fragment.forum.FanWallFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * The fan wall, a tab of the forum screen (from the feed's menu): the messages on the wall,
 * and putting one up for coins.
 */
@RunWith(RobolectricTestRunner.class)
public class FanWallTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        server.store().object("client").addProperty("fan_wall_enabled", true);
        server.store().object("client").addProperty("fan_wall_name", "Fan Wall");
        // Set on the server before launch, so the app loads the user with these values.
        server.store().find("users", "u100").addProperty("email_verified", true);
        server.store().find("users", "u100").addProperty("coin_balance", 50);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theWallListsItsMessagesAndAPaidMessageGoesUpAndCostsItsCoins() throws Exception {
        // The forum is reached the way a user would get there, through the feed's community menu
        // item.
        ForumActivity forum = ForumTestSupport.tapMenu(ForumTestSupport.startAtFeed(), R.id.action_community, ForumActivity.class);
        TestBackend.idleUntil(() -> forum.getTabHostFragment() != null);
        forum.getTabHostFragment().selectTab("Fan Wall");
        // The tab's content fragment is swapped in later; checking its type avoids reading the
        // previous tab's list.
        TestBackend.idleUntil(() -> forum.getTabHostFragment() != null
                && forum.getTabHostFragment().getChildFragmentManager().findFragmentById(android.R.id.content) instanceof FanWallFragment);
        Fragment wall = forum.getTabHostFragment().getChildFragmentManager().findFragmentById(android.R.id.content);
        ListView list = wall.getView().findViewById(android.R.id.list);
        // tom's message (the list has a spacer header row)
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // getView with no recycled view inflates row 1 directly, without the list laying it out.
        assertTrue(Screens.texts(list.getAdapter().getView(1, null, list)).contains("Thanks for all the support this season!"));

        // one hour costs 10 coins; maria has 50 and nothing on the wall yet
        Button buy = wall.getView().findViewById(R.id.btnBuy);
        // The button shows the price of one hour, 10 coins; the intent below carries that hour as
        // 60 minutes.
        assertEquals("10", buy.getText().toString());
        buy.performClick();
        TestBackend.idleUntil(() -> shadowOf(forum).peekNextStartedActivity() != null);
        Intent compose = shadowOf(forum).getNextStartedActivity();
        assertEquals(NewDiscussionActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(60, compose.getIntExtra(NewDiscussionActivity.EXTRA_FANWALL_DURATION, 0));

        NewDiscussionActivity writer = Robolectric.buildActivity(NewDiscussionActivity.class, compose).setup().get();
        ((EditText) writer.findViewById(R.id.et_new_discussion)).setText("Go Runners!");
        // Posting pays for the slot: the balance on the server drops from 50 to 40.
        writer.post();
        TestBackend.idleUntil(() -> server.store().find("users", "u100").get("coin_balance").getAsDouble() == 40);
        JsonObject mine = null;
        // Scans the wall's messages for the one created by the current user; if there are several,
        // the last match wins.
        for (JsonElement e : server.store().list("wall_messages")) {
            if ("u100".equals(e.getAsJsonObject().get("created_by").getAsString())) mine = e.getAsJsonObject();
        }
        assertEquals("Go Runners!", mine.get("text").getAsString());
    }
}
