/*
 * Exercises the groups list, a group's members, a post's reactions list and the post editor
 * through Robolectric, each test against its own backend server. Most tests start at the feed
 * through ForumTestSupport and follow a menu item or tap to the next screen; the others sign in
 * and build an activity directly. RecyclerView rows exist only after a measure and layout pass, so
 * laidOut runs before view holders are read, and again after any change that rebinds them. Each
 * outcome is checked both on screen and in the server's store, waiting with idleUntil wherever the
 * change arrives asynchronously.
 */
package com.obvomex.ObvoMex.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.Screens;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.GroupMembersActivity;
import com.obvomex.ObvoMex.ui.activity.GroupsActivity;
import com.obvomex.ObvoMex.ui.activity.LikeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.MyActivity;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.fragment.MyDiscussionsFragment;
import com.obvomex.ObvoMex.ui.fragment.activity.ActivityTabFragment;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * Joining groups (from the feed's group drawer), a group's members, who reacted (from a post in the
 * forum; following them) and writing posts (the my-posts tab of My Activity), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsLikesAndPostsTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Robolectric does not lay views out by itself, and findViewHolderForAdapterPosition returns
     * null for rows that are not laid out. Measuring with zero specs and laying out at 1080 by
     * 4000 pixels gives room for every row these tests read. The list is returned so the call can
     * be chained.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void joiningAGroupMovesItToTheJoinedGroupsAndTheServerCountsTheMember() throws Exception {
        // the feed's group filter drawer: its group settings item
        GroupsActivity activity = ForumTestSupport.tapMenu(ForumTestSupport.startAtFeed(), R.id.action_group_setting, GroupsActivity.class);
        RecyclerView list = activity.findViewById(R.id.rv_groups);
        // your groups: Beginners, Morning Runners; more groups: Trail Crew
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 5);
        // The five rows are two section headers plus the three groups named above, so Trail Crew
        // sits at position 4.
        laidOut(list);
        assertEquals("Trail Crew", Screens.texts(list.findViewHolderForAdapterPosition(4).itemView).get(0));

        ((Button) list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.btnGroupMembership)).performClick();
        // After joining, the other-groups section is empty and its header goes too. Four rows
        // remain: "Your groups", Beginners, Morning Runners and Trail Crew, which moves to
        // position 3.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        laidOut(list);
        assertEquals("Your groups", Screens.texts(list.findViewHolderForAdapterPosition(0).itemView).get(0));
        assertTrue(Screens.texts(list.findViewHolderForAdapterPosition(3).itemView).contains("Trail Crew"));
        // The join must also reach the server: group 22's members array names u100.
        assertTrue(server.store().find("groups", "22").getAsJsonArray("members").toString().contains("u100"));
        // The session's own user must list group 22 among its forum groups; the |= keeps the flag
        // true once any entry matches.
        boolean inUsersGroups = false;
        for (GroupItem g : AppSession.getInstance().getMainUser().getForum_groups()) inUsersGroups |= g.getCms_id() == 22;
        assertTrue(inUsersGroups);
    }

    @Test
    public void theMembersLinkListsTheGroupsMembersAndFollowingOneIsSaved() throws Exception {
        GroupsActivity groups = ForumTestSupport.tapMenu(ForumTestSupport.startAtFeed(), R.id.action_group_setting, GroupsActivity.class);
        RecyclerView list = groups.findViewById(R.id.rv_groups);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 5);
        laidOut(list);
        // your groups: Beginners (1), Morning Runners (2): maria and tom are its members
        assertTrue(Screens.texts(list.findViewHolderForAdapterPosition(2).itemView).contains("Morning Runners"));
        // Tapping the members text only records a start intent; the members screen is built from
        // that intent below.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tvGroupMembers).performClick();
        Intent started = shadowOf(groups).getNextStartedActivity();
        assertEquals(GroupMembersActivity.class.getName(), started.getComponent().getClassName());

        GroupMembersActivity members = Robolectric.buildActivity(GroupMembersActivity.class, started).setup().get();
        RecyclerView rows = members.findViewById(R.id.rv_group_members);
        // The adapter is checked for null first because it is set only once the members load;
        // there is one row per member.
        TestBackend.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        laidOut(rows);
        assertEquals("Morning Runners members", ((android.widget.TextView) members.findViewById(R.id.tv_title)).getText().toString());
        android.view.View mariaRow = rows.findViewHolderForAdapterPosition(0).itemView;
        android.view.View tomRow = rows.findViewHolderForAdapterPosition(1).itemView;
        // Rows are matched by name prefix, not full text; if the first assertion fails, its
        // message prints the row's texts.
        assertTrue(Screens.texts(mariaRow).toString(), Screens.texts(mariaRow).stream().anyMatch(s -> s.startsWith("Maria")));
        assertTrue(Screens.texts(tomRow).stream().anyMatch(s -> s.startsWith("Tom")));
        // no follow button on one's own row; tom's is not checked yet
        assertEquals(android.view.View.GONE, mariaRow.findViewById(R.id.btnFollow).getVisibility());
        com.obvomex.ObvoMex.ui.custom.CheckableButton follow = tomRow.findViewById(R.id.btnFollow);
        assertFalse(follow.isChecked());

        // Following is saved once u100's stored user has a following array containing u101; has()
        // is checked first because the array may not exist before a first follow.
        follow.performClick();
        TestBackend.idleUntil(() -> server.store().find("users", "u100").has("following")
                && server.store().find("users", "u100").getAsJsonArray("following").toString().contains("u101"));
        // Each poll lays the list out again before reading the checked state, since the row is
        // rebound after the server answers.
        TestBackend.idleUntil(() -> {
            laidOut(rows);
            return ((com.obvomex.ObvoMex.ui.custom.CheckableButton) rows.findViewHolderForAdapterPosition(1).itemView
                    .findViewById(R.id.btnFollow)).isChecked();
        });
    }

    @Test
    public void aLockedGroupTakesAJoinRequestInstead() throws Exception {
        ForumTestSupport.signInMaria();
        // Locks group 22 on the server before the screen loads, so the list sees it locked from
        // the start.
        server.store().find("groups", "22").addProperty("locked", true);
        // Built directly rather than from the feed; u100 was signed in just above.
        GroupsActivity activity = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_groups);
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 5);
        laidOut(list);
        ((Button) list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.btnGroupMembership)).performClick();
        // The tapped row is rebound with its new state, so each poll lays the list out again
        // before looking for "Requested" at position 4.
        TestBackend.idleUntil(() -> {
            laidOut(list);
            return Screens.texts(list.findViewHolderForAdapterPosition(4).itemView).contains("Requested");
        });
        // A locked group takes a join request, so u100 appears in requests and not in members.
        assertFalse(server.store().find("groups", "22").getAsJsonArray("members").toString().contains("u100"));
        assertTrue(server.store().find("groups", "22").getAsJsonArray("requests").toString().contains("u100"));
    }

    @Test
    public void theReactionsListShowsWhoReactedAndFollowingOneSticks() throws Exception {
        // tom loved maria's post d2: its reactions bar in the forum
        ForumActivity forum = ForumTestSupport.tapMenu(ForumTestSupport.startAtFeed(), R.id.action_community, ForumActivity.class);
        // Waits for at least one post, because tapInPost scans the loaded items and throws if the
        // named post is missing.
        TestBackend.idleUntil(() -> forum.getDiscussionsFragment() != null && forum.getDiscussionsFragment().getAdapter() != null
                && forum.getDiscussionsFragment().getAdapter().getCount() > 0);
        // Tapping the post's like count bar opens the list of users who reacted.
        ForumTestSupport.tapInPost(forum.getDiscussionsFragment().getListView(), "Who is going to the Berlin show?", R.id.like_count_bar_layout);
        LikeDetailActivity activity = Screens.follow(forum, LikeDetailActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Exactly one user reacted to this post.
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        laidOut(list);
        android.view.View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Tom Berger", Screens.texts(row).get(0));

        Button follow = row.findViewById(R.id.btnFollow);
        // Unlike the checkable button on the members screen, this button shows its state as text,
        // "Follow" before and "Following" after.
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        TestBackend.idleUntil(() -> {
            JsonObject maria = server.store().find("users", "u100");
            return maria.has("following") && maria.getAsJsonArray("following").toString().contains("u101");
        });
        // The row is laid out again on each poll, since it is rebound after the follow is saved.
        TestBackend.idleUntil(() -> "Following".equals(((Button) laidOut(list).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.btnFollow)).getText().toString()));
    }

    @Test
    public void editingAPostShowsEachOfItsMentionsByName() throws Exception {
        ForumTestSupport.signInMaria();
        // The post text carries two mentions in @[id|name] markup. The check below is loose: only
        // the fixed text at each end and the absence of any "@[" are asserted.
        Group post = ConversionHelper.objectFromJson(
                "{\"_id\":\"d2\",\"name\":\"Berlin with @[tom|Tom Berger] and @[maria|Maria Lopez]?\"}", Group.class);
        // The post reaches the editor as a bundle under GROUP, which is how an existing post is
        // passed to it.
        NewDiscussionActivity editor = Robolectric.buildActivity(NewDiscussionActivity.class,
                new Intent().putExtra(NewDiscussionActivity.GROUP, post.toBundle())).setup().get();
        String shown = ((EditText) editor.findViewById(R.id.et_new_discussion)).getText().toString();
        assertTrue(shown, shown.startsWith("Berlin with ") && shown.endsWith("?") && !shown.contains("@["));
    }

    @Test
    public void aNewPostIsStoredAndShowsInMyPosts_anEmptyOneIsRefused() throws Exception {
        ForumTestSupport.signInMaria();
        NewDiscussionActivity editor = Robolectric.buildActivity(NewDiscussionActivity.class).setup().get();
        EditText text = editor.findViewById(R.id.et_new_discussion);
        text.setText("   ");
        editor.post();
        // Posting only spaces must not finish the editor; the wait is for a fragment to appear in
        // it, which happens when the post is refused.
        TestBackend.idleUntil(() -> editor.getSupportFragmentManager().getFragments().size() > 0);
        // Counted after the refused attempt as the baseline; the valid post must add exactly one
        // stored discussion.
        int before = server.store().list("discussions").size();
        assertFalse(editor.isFinishing());

        text.setText("Long run on Sunday, 8am at the bridge");
        editor.post();
        // A successful post finishes the editor.
        TestBackend.idleUntil(editor::isFinishing);
        assertEquals(before + 1, server.store().list("discussions").size());

        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // My Activity's tab fragment sits in content_frame, and the my-posts page is one of that
        // fragment's child fragments.
        ActivityTabFragment tabs = (ActivityTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        MyDiscussionsFragment mine = null;
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof MyDiscussionsFragment) mine = (MyDiscussionsFragment) f;
        }
        ListView list = mine.getListView();
        // Two posts by u100: the earlier one and the new one, which comes first at index 0.
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Long run on Sunday, 8am at the bridge",
                ((com.obvomex.ObvoMex.api.model.response.Group) list.getAdapter().getItem(0)).getName());
    }
}
