/*
 * Registers or signs in through the splash, follows each screen it starts, and checks what the
 * onboarding screens show and what they save in the backend's store. setUp turns on feed-topic and
 * group selection in the stored client. Two tests set Constants.IS_UMBRELLA_APP, which tearDown
 * resets. In the regular flow a new user picks topics and then groups and ends at
 * AppLauncherActivity. In the umbrella flow the user picks categories, then joins communities, and
 * Finish opens the feed.
 */
package com.obvomex.ObvoMex.splash;

import static com.obvomex.ObvoMex.splash.SplashFlow.click;
import static com.obvomex.ObvoMex.splash.SplashFlow.nextScreen;
import static com.obvomex.ObvoMex.splash.SplashFlow.register;
import static com.obvomex.ObvoMex.splash.SplashFlow.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.model.response.FeedTopic;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.NewUserFeedTopicSelectActivity;
import com.obvomex.ObvoMex.ui.activity.NewUserGroupSelectActivity;
import com.obvomex.ObvoMex.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * A new user's onboarding after registering: feed topics then groups, saved on the
 * server, then the app.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // These settings are written into the stored client before any activity is built in a
        // test.
        JsonObject client = server.store().object("client");
        client.addProperty("enable_new_user_feed_topic_selection", true);
        client.addProperty("enable_default_group_selection", true);
        client.addProperty("groups_enabled", true);
        client.addProperty("forum_groups_enabled", true);
    }

    @After
    public void tearDown() {
        // IS_UMBRELLA_APP is a static field, so without this reset a true value would carry into
        // every later test in the same process.
        com.obvomex.ObvoMex.Constants.IS_UMBRELLA_APP = false;
        server.stop();
    }

    /** The umbrella build's community browser the splash opens once the user is in. */
    private static com.obvomex.ObvoMex.ui.activity.BrowseCommunitiesActivity browseCommunities(SplashActivity splash) throws InterruptedException {
        // Waits for the splash to start its next activity, builds that activity from the recorded
        // intent, and waits until its list view exists.
        TestBackend.idleUntil(() -> nextScreen(splash) != null);
        com.obvomex.ObvoMex.ui.activity.BrowseCommunitiesActivity browse =
                SplashFlow.follow(splash, com.obvomex.ObvoMex.ui.activity.BrowseCommunitiesActivity.class).get();
        TestBackend.idleUntil(() -> browse.findViewById(android.R.id.list) != null);
        return browse;
    }

    @Test
    public void newUserPicksTopicsThenGroups_savedOnTheServer() throws Exception {
        SplashActivity splash = SplashFlow.splashFromLauncher().get();
        register(splash, "starter77", "starter77@example.org", "Starter#2026");
        TestBackend.idleUntil(() -> nextScreen(splash) != null);

        NewUserFeedTopicSelectActivity topics = SplashFlow.follow(splash, NewUserFeedTopicSelectActivity.class).get();
        ExpandableListView list = topics.findViewById(R.id.list_feed_topic);
        // Three topic groups are listed; a group row is clicked, at its flat list position, only
        // when its name is one of the two wanted.
        TestBackend.idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 3);
        for (int group = 0; group < 3; group++) {
            FeedTopic topic = (FeedTopic) list.getExpandableListAdapter().getGroup(group);
            if (topic.getName().equals("Gear Reviews") || topic.getName().equals("Training Tips")) {
                list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
            }
        }
        click(topics, R.id.ll_next);
        TestBackend.idleUntil(() -> nextScreen(topics) != null);
        // The stored user holds exactly the two picked topics, as string ids.
        JsonArray savedTopics = SplashFlow.storedUser(server, "starter77").getAsJsonArray("selected_feed_topics");
        assertEquals(2, savedTopics.size());
        assertTrue(savedTopics.contains(new JsonPrimitive("12")) && savedTopics.contains(new JsonPrimitive("13")));

        NewUserGroupSelectActivity groups = SplashFlow.follow(topics, NewUserGroupSelectActivity.class).get();
        ListView groupList = groups.findViewById(R.id.list_groups);
        TestBackend.idleUntil(() -> groupList.getAdapter() != null && groupList.getAdapter().getCount() == 3);
        // Items are compared with a String title, so only a row whose item equals that title is
        // checked.
        for (int i = 0; i < groupList.getCount(); i++) {
            if ("Trail Crew".equals(groupList.getItemAtPosition(i))) groupList.setItemChecked(i, true);
        }
        click(groups, R.id.ll_join_groups);
        TestBackend.idleUntil(() -> nextScreen(groups) != null);
        assertEquals(AppLauncherActivity.class.getName(), nextScreen(groups));

        String starterId = SplashFlow.storedUser(server, "starter77").get("_id").getAsString();
        for (JsonElement e : server.store().list("groups")) {
            JsonObject group = e.getAsJsonObject();
            // Every stored group is checked: the user must be a member of the chosen group and of
            // no other, with the title as the failure message.
            boolean member = group.getAsJsonArray("members").contains(new JsonPrimitive(starterId));
            assertEquals(group.get("title").getAsString(), "Trail Crew".equals(group.get("title").getAsString()), member);
        }
    }

    @Test
    public void umbrellaAppSendsANewUserToPickCategoriesOfCommunities() throws Exception {
        com.obvomex.ObvoMex.Constants.IS_UMBRELLA_APP = true;
        SplashActivity splash = SplashFlow.splashFromLauncher().get();
        register(splash, "roamer5", "roamer5@example.org", "Roamer#2026");

        com.obvomex.ObvoMex.ui.activity.BrowseCommunitiesActivity browse = browseCommunities(splash);
        android.widget.GridView grid = browse.findViewById(android.R.id.list);
        // Five categories are shown; Next is checked as disabled before each of the three taps and
        // enabled after the third.
        assertEquals(5, grid.getAdapter().getCount());
        android.view.View next = browse.findViewById(R.id.btnNext);
        for (int i = 0; i < 3; i++) {
            assertTrue(!next.isEnabled());
            grid.performItemClick(null, i, i);
        }
        assertTrue(next.isEnabled());

        // the communities of the three categories; three joined, Finish opens the feed
        next.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView communities = browse.findViewById(android.R.id.list);
        // Next replaces the grid, under the same android.R.id.list, with a list of four
        // communities.
        assertEquals(4, communities.getAdapter().getCount());
        android.view.View finish = browse.findViewById(R.id.btnFinish);
        for (int i = 0; i < 3; i++) {
            assertTrue(!finish.isEnabled());
            // getView builds a fresh row from the adapter instead of using a laid-out child, and
            // its Join button is clicked.
            communities.getAdapter().getView(i, null, communities).findViewById(R.id.btnJoin).performClick();
            final int joined = i + 1;
            // Each join must reach both the stored community_subscriptions and the session's main
            // user before the next one; joined is a final copy of the count so the lambda can
            // capture it.
            TestBackend.idleUntil(() -> SplashFlow.storedUser(server, "roamer5").getAsJsonArray("community_subscriptions") != null
                    && SplashFlow.storedUser(server, "roamer5").getAsJsonArray("community_subscriptions").size() == joined
                    && com.obvomex.ObvoMex.AppSession.getInstance().getMainUser().getCommunitySubscriptions().size() == joined);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(finish.isEnabled());
        finish.performClick();
        // Finish starts FeedActivity and finishes the browser.
        assertEquals(com.obvomex.ObvoMex.ui.activity.FeedActivity.class.getName(), nextScreen(browse));
        assertTrue(browse.isFinishing());
    }

    @Test
    public void aSeedMemberWithNoCommunitiesSignsInAndReachesTheCommunitiesOfItsCategories() throws Exception {
        com.obvomex.ObvoMex.Constants.IS_UMBRELLA_APP = true;
        SplashActivity splash = SplashFlow.splashFromLauncher().get();
        signIn(splash, "tom", "Secret#456");

        // turned while the categories load (the server holds its answer): the new screen loads them itself
        TestBackend.idleUntil(() -> nextScreen(splash) != null);
        com.obvomex.ObvoMex.ui.activity.BrowseCommunitiesActivity browse;
        // recreate() rebuilds the activity as a configuration change does, and it runs while this
        // thread holds the store's monitor.
        synchronized (server.store()) {
            browse = SplashFlow.follow(splash, com.obvomex.ObvoMex.ui.activity.BrowseCommunitiesActivity.class).recreate().get();
        }
        TestBackend.idleUntil(() -> browse.findViewById(android.R.id.list) != null);
        android.widget.GridView grid = browse.findViewById(android.R.id.list);
        // Three categories are picked, leading to the same four communities a new user sees.
        for (int i = 0; i < 3; i++) grid.performItemClick(null, i, i);
        browse.findViewById(R.id.btnNext).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView communities = browse.findViewById(android.R.id.list);
        assertEquals(4, communities.getAdapter().getCount());
    }
}
