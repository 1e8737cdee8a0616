/*
 * Drives the forum screen through Robolectric against a backend server that is started fresh for
 * each test. One test opens the forum from the feed's menu and posts through the compose screen.
 * The other opens the forum directly on a group the user has not joined, then joins from the list
 * header. Loads and posts finish asynchronously, so each step waits with TestBackend.idleUntil
 * until the adapter reaches the expected count. posts must return the fragment before any adapter
 * is read, and outcomes are checked both on screen and in the server's store.
 */
package com.obvomex.ObvoMex.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.fragment.forum.DiscussionsFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/**
 * The forum screen's posts, opened from the feed's menu: the list from the server, a new
 * post written from it, and a group's posts behind its membership.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    /**
     * A new server for each test, started before it and stopped after it.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Sets the flag on user u100 in the server's store before any screen loads, so the copy of
        // the user the app fetches carries it.
        server.store().find("users", "u100").addProperty("email_verified", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The activity creates its posts fragment, and that fragment its adapter, after setup returns,
     * so reading them at once could give null; this polls until both exist.
     */
    private static DiscussionsFragment posts(ForumActivity forum) throws Exception {
        TestBackend.idleUntil(() -> forum.getDiscussionsFragment() != null && forum.getDiscussionsFragment().getAdapter() != null);
        return forum.getDiscussionsFragment();
    }

    /**
     * Collects each item's name in adapter order; every item is cast to Group, so anything else in
     * the adapter throws ClassCastException.
     */
    private static List<String> names(BaseListAdapter<?> adapter) {
        List<String> out = new ArrayList<>();
        for (Object item : adapter.getAllItems()) out.add(((Group) item).getName());
        return out;
    }

    @Test
    public void theForumListsThePostsAndANewPostJoinsThem() throws Exception {
        ForumActivity forum = ForumTestSupport.tapMenu(ForumTestSupport.startAtFeed(), R.id.action_community, ForumActivity.class);
        DiscussionsFragment list = posts(forum);
        // the forum's posts and the live shows' discussions, newest first
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 6);
        // Index 0 is the newest post, so this checks ordering as well as presence.
        assertEquals("Coach Q&A, live from the club house", names(list.getAdapter()).get(0));
        assertTrue(names(list.getAdapter()).contains("Welcome to the forum! Say hi below."));

        // Under Robolectric, selecting the item only records the start intent; the compose
        // activity is then built by hand from that intent.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new));
        Intent compose = shadowOf(forum).getNextStartedActivity();
        assertEquals(NewDiscussionActivity.class.getName(), compose.getComponent().getClassName());
        NewDiscussionActivity writer = Robolectric.buildActivity(NewDiscussionActivity.class, compose).setup().get();
        ((EditText) writer.findViewById(R.id.et_new_discussion)).setText("Anyone up for hill repeats?");
        // The wait requires both conditions, so the test cannot pass on a count of 7 while the new
        // post sits somewhere other than the top.
        writer.post();
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 7
                && "Anyone up for hill repeats?".equals(names(list.getAdapter()).get(0)));
        // The server records the signed-in user u100 as the new post's author.
        assertEquals("u100", ((Group) list.getAdapter().getItem(0)).getCreatedBy().getId());
    }

    @Test
    public void aGroupsPostsShowOnceTheUserJoinsIt() throws Exception {
        // This test builds the forum directly instead of going through the feed, so the session's
        // user is marked verified in memory rather than on the server.
        ForumTestSupport.signInMaria();
        AppSession.getInstance().getMainUser().setEmailVerified(true);
        GroupItem trailCrew = ConversionHelper.objectFromJson(
                "{\"_id\":22,\"cms_id\":22,\"title\":\"Trail Crew\",\"membership_status\":3}", GroupItem.class);
        // The group item passed as the extra makes the screen show that group's posts instead of
        // the whole forum.
        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class,
                new Intent().putExtra(ForumActivity.EXTRA_GROUP_ITEM, trailCrew)).setup().get();
        DiscussionsFragment list = posts(forum);
        // A visible empty-state text with the join prompt, together with an empty adapter, shows
        // that the posts are withheld until the user joins.
        TestBackend.idleUntil(() -> list.getNoContentTextView().getVisibility() == View.VISIBLE);
        assertEquals(forum.getString(R.string.txt_join_to_view_discussions), list.getNoContentTextView().getText().toString());
        assertEquals(0, list.getAdapter().getCount());

        // the group's head: join
        ListView rows = list.getListView();
        // Position 0 of the ListView's adapter is the group header, built here by getView outside
        // any layout; the same view is read again after joining, so its button text must update in
        // place.
        View head = rows.getAdapter().getView(0, null, rows);
        head.findViewById(R.id.btnGroupMembership).performClick();
        // Joining loads the group's posts, and this group has exactly one.
        TestBackend.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Trail Crew: Sunday long run, who is in?", names(list.getAdapter()).get(0));
        // On the server, group 22's members array now names u100.
        assertTrue(server.store().find("groups", "22").getAsJsonArray("members").toString().contains("u100"));
        assertEquals(forum.getString(R.string.button_leave_group),
                ((TextView) head.findViewById(R.id.btnGroupMembership)).getText().toString());
    }
}
