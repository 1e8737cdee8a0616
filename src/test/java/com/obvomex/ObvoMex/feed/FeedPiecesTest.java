/*
 * Drives the feed screen under Robolectric against a BackendServer that each test starts and
 * stops, with a signed-in user saved beforehand. Each test opens the feed through FeedTestSupport,
 * which returns once the first tab shows at least five cards. It then works the menu, drawers,
 * filter fragment or topic picker, and checks the cards the list holds, the intents recorded as
 * started, or state left in the server store, the session and shared preferences. Where a test
 * needs other server data, it edits the store before the feed opens so the app reads it on load.
 */
package com.obvomex.ObvoMex.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.Screens;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.model.response.FeedTopic;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.programmaticadmanager.ProgrammaticAdPoolManager;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.BrowseCommunitiesActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.UserFeedTopicSelectActivity;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.utils.SharedPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;

/**
 * The main feed from the launcher with maria's session saved: the tab's card list, the filter
 * drawer, the left drawer, the topic picker, the forum's group drawer and the ads among the cards.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedPiecesTest {
    /** The News tab's cards (articles and videos), five to a page. */
    private static final List<String> NEWS = Arrays.asList("Hill repeats, explained", "Spring 10K recap", "Hydration on hot days",
            "Autumn half: results", "Trail marathon report", "Relay night photos", "Park run streaks");

    /**
     * Started in setUp and stopped in tearDown. Tests also reach into its store to seed JSON
     * records or to read what the app saved.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // the ad settings are kept for the app's run: each test starts with none asked for
        Field instance = ProgrammaticAdPoolManager.class.getDeclaredField("instance");
        // The field is written by reflection, so access has to be switched on first.
        instance.setAccessible(true);
        // The target is null because the field is static. Clearing it is what lets the ad-settings
        // test see the settings being asked for again.
        instance.set(null, null);
        // Saved before any launch, since on start the feed sends a screen with no saved user to
        // the splash.
        Screens.saveMaria();
    }

    @After
    public void tearDown() {
        // As an @After method this runs even when the test fails, so one failing test still stops
        // its server.
        server.stop();
    }

    @Test
    public void newsTabShowsItsCardTypesAndPagesOnScroll() throws Exception {
        FeedActivity host = FeedTestSupport.openFeed();
        // the server's feed filters are the tabs; the first, News, shows articles and videos
        // only: a first page of five, and the next page once the list is scrolled near its end
        assertEquals(NEWS.subList(0, 5), FeedTestSupport.titles(host).subList(0, 5));
        // android.R.id.list is the ListView inside the list fragment's layout.
        ListView list = FeedTestSupport.newsFeed(host).getView().findViewById(android.R.id.list);
        // Selecting the last row stands for scrolling to the end, which triggers the next page.
        // With seven news cards and five to a page, that page brings the last two.
        list.setSelection(list.getAdapter().getCount() - 1);
        // The page loads asynchronously, so the test waits for all seven titles rather than
        // asserting at once.
        TestBackend.idleUntil(() -> FeedTestSupport.titles(host).size() == NEWS.size());
        // Also checks that the appended page keeps the server's order after the first five.
        assertEquals(NEWS, FeedTestSupport.titles(host));

        // another tab shows its own card types: there are no events
        host.getTabHostFragment().selectTab("Events");
        // Waiting for the empty-state text ensures the list has switched tabs, so the empty title
        // list below is not the old tab's still-loading state.
        TestBackend.idleUntil(() -> Screens.texts(FeedTestSupport.newsFeed(host).getView()).contains(host.getString(R.string.text_no_posts_to_view)));
        assertTrue(FeedTestSupport.titles(host).isEmpty());
    }

    @Test
    public void menuItemsOpenTheHubsScreens() throws Exception {
        FeedActivity host = FeedTestSupport.openFeed();
        // The items and screens arrays run in parallel: the i-th menu item must start the i-th
        // class, named relative to the app package.
        int[] items = {R.id.action_activity, R.id.action_settings, R.id.action_cart, R.id.action_community,
                R.id.action_profile, R.id.action_toggle_feed_home};
        String[] screens = {"ui.activity.MyActivity", "ui.activity.SettingsActivity", "cart.ui.ShoppingCartActivity",
                "ui.activity.ForumActivity", "ui.activity.ProfileActivity", "ui.home.HomeActivity"};
        for (int i = 0; i < items.length; i++) {
            // getNextStartedActivity removes the recorded intent, so each loop pass reads only the
            // activity its own click started.
            shadowOf(host).clickMenuItem(items[i]);
            Intent next = shadowOf(host).getNextStartedActivity();
            assertEquals("com.obvomex.ObvoMex." + screens[i], next.getComponent().getClassName());
        }
    }

    @Test
    public void topicAndGroupFiltersReachTheFeedRequest() throws Exception {
        FeedActivity host = FeedTestSupport.openFeed();
        // The filter menu item opens the drawer holding list_feed_topic, which is inflated later;
        // hence the wait.
        shadowOf(host).clickMenuItem(R.id.action_filter);
        TestBackend.idleUntil(() -> host.findViewById(R.id.list_feed_topic) != null);
        // The filter fragment is fetched by its FeedActivity field name, because its Apply and
        // Remove buttons are tapped by their texts.
        View filters = FeedTestSupport.fragment(host, "feedFiltersFragment").getView();
        ExpandableListView topics = host.findViewById(R.id.list_feed_topic);
        // Waiting for the exact three topic groups ensures pickTopic searches the full list and
        // not a partial one.
        TestBackend.idleUntil(() -> topics.getExpandableListAdapter() != null && topics.getExpandableListAdapter().getGroupCount() == 3);
        pickTopic(topics, "Training Tips");
        Screens.tap(filters, host.getString(R.string.txt_apply));
        // The topic filter narrows the seven news cards to these two, in server order.
        TestBackend.idleUntil(() -> FeedTestSupport.titles(host).equals(Arrays.asList("Hydration on hot days", "Park run streaks")));

        // the groups page: Morning Runners with the topic leaves its one card of that topic
        TestBackend.idleUntil(() -> Screens.texts(filters).contains("Morning Runners"));
        // A group picked on top of the topic and applied again narrows the result to one card, so
        // both filters reach the request together.
        Screens.tap(filters, "Morning Runners");
        Screens.tap(filters, host.getString(R.string.txt_apply));
        TestBackend.idleUntil(() -> FeedTestSupport.titles(host).equals(Arrays.asList("Hydration on hot days")));

        // clearing the filters shows the whole tab again
        Screens.tap(filters, host.getString(R.string.txt_remove_all));
        TestBackend.idleUntil(() -> FeedTestSupport.titles(host).equals(NEWS));
    }

    @Test
    public void leftDrawerListsFeedTopicsAndOpensOne() throws Exception {
        FeedActivity host = FeedTestSupport.openFeed();
        // the community has the hamburger menu: its button opens the drawer of feed topics
        host.findViewById(R.id.home_button_ic).performClick();
        // The topics drawer view does not exist right after the click, so the test waits for it
        // before reading rows.
        TestBackend.idleUntil(() -> Screens.topicsDrawer(host) != null);
        View drawer = Screens.topicsDrawer(host);
        // Waiting on a row that comes from the server ensures the rows have loaded before they are
        // listed.
        TestBackend.idleUntil(() -> Screens.texts(drawer).contains("Deals & Rewards"));
        List<String> rows = Screens.texts(drawer);
        // The row list as the message shows what the drawer held when a label is missing.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Topics", "All News", "Race Reports", "Training")));

        Screens.tap(drawer, "Training");
        // A plain topic starts the featured feed screen directly. The int extra carries the
        // topic's server id, 32, with -1 as the default when it is absent.
        Intent topic = shadowOf(host).getNextStartedActivity();
        assertEquals(FeaturedFeedActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(32, topic.getIntExtra(FeaturedFeedActivity.EXTRA_FEATURED_FEED_ID, -1));
    }

    @Test
    public void aVipTopicInTheDrawerOpensTheVipPopupWithTheRowsTheAppBuilds_andNotTheTopic() throws Exception {
        // Training is for VIP members, or unlocked with 50 coins; maria is neither
        server.store().find("featured_feeds", "32").add("access", com.google.gson.JsonParser.parseString(
                "{\"vip_access\":true,\"coin_access\":true,\"coin_access_cost\":50}"));
        // The access block was added to topic 32's record before launch, so the drawer loads it
        // with VIP and 50-coin access.
        FeedActivity host = FeedTestSupport.openFeed();
        host.findViewById(R.id.home_button_ic).performClick();
        TestBackend.idleUntil(() -> Screens.topicsDrawer(host) != null);
        View drawer = Screens.topicsDrawer(host);
        TestBackend.idleUntil(() -> Screens.texts(drawer).contains("Training"));

        Screens.tap(drawer, "Training");
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
        // A second read returning null proves the tap started only the dialog and never the topic
        // screen.
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        // Robolectric only records started activities, so the popup is built by hand from the
        // recorded intent.
        DialogActivity popup = Robolectric.buildActivity(DialogActivity.class, next).setup().get();
        // The first fragment of the dialog activity must be the VIP offer.
        androidx.fragment.app.Fragment vip = popup.getSupportFragmentManager().getFragments().get(0);
        assertTrue(vip instanceof BecomeVIPFragment);
        // the store sells nothing here: the popup shows its own rows, the coin unlock among them
        androidx.recyclerview.widget.RecyclerView rows = vip.getView().findViewById(R.id.lvSkus);
        // The rows appear only once billing has bound and the adapter has items; both are waited
        // on together.
        TestBackend.idleUntil(() -> popup.getBilling().isServiceBound() && rows.getAdapter().getItemCount() > 0);
        // A RecyclerView creates child views only when laid out, so it is measured and laid out at
        // an exact 1080 by 1920 before its texts are read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // With nothing for sale, only the app's own rows show. The 50 is the coin_access_cost
        // seeded above.
        assertEquals(Arrays.asList("You can unlock this with", "OR", "50", "coins"), Screens.texts(rows));
        // Opening the popup leaves the user's VIP status unchanged.
        assertFalse(AppSession.getInstance().getMainUser().isObvoMexVip());
    }

    @Test
    public void umbrellaDrawerShowsTheUsersCommunitiesAndSwitchesTheFeedsCommunity() throws Exception {
        // maria has joined the umbrella app's first two communities, Riverside Runners (the
        // session's) and Trail Crew Club
        JsonArray joined = new JsonArray();
        // deepCopy keeps the user's subscription list from sharing JSON objects with the
        // communities collection.
        for (int i = 0; i < 2; i++) joined.add(server.store().list("communities").get(i).deepCopy());
        server.store().find("users", "u100").add("community_subscriptions", joined);
        // A static flag that lasts beyond this test; the finally block restores it so later tests
        // in the same run see the default.
        Constants.IS_UMBRELLA_APP = true;
        try {
            FeedActivity host = FeedTestSupport.openFeed();
            // The session's community is the first of the two joined.
            assertEquals("Riverside Runners", host.getSupportActionBar().getTitle().toString());
            host.findViewById(R.id.home_button_ic).performClick();
            // the communities have the drawer's place of their own, above its feed topics
            View drawer = host.findViewById(R.id.navCommunitiesContainerLayout);
            TestBackend.idleUntil(() -> Screens.texts(drawer).contains("Trail Crew Club"));
            assertTrue(Screens.texts(drawer).containsAll(Arrays.asList("Riverside Runners", host.getString(R.string.text_browse))));
            TestBackend.idleUntil(() -> Screens.topicsDrawer(host) != null);
            // Greater z draws the communities container above the topics drawer.
            assertTrue(drawer.getZ() > Screens.topicsDrawer(host).getZ());

            // Browse only records a started activity, so the next tap still lands on the open
            // drawer.
            Screens.tap(drawer, host.getString(R.string.text_browse));
            assertEquals(BrowseCommunitiesActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

            Screens.tap(drawer, "Trail Crew Club");
            // The switch is asynchronous. The action bar title changes once the new community is
            // in place, and the session then holds the second community, id 2.
            TestBackend.idleUntil(() -> "Trail Crew Club".equals(String.valueOf(host.getSupportActionBar().getTitle())));
            assertEquals("2", com.obvomex.ObvoMex.AppSession.getInstance().getCommunity().getId());
        } finally {
            Constants.IS_UMBRELLA_APP = false;
        }
    }

    @Test
    public void savedTopicsComeBackFromTheServer() throws Exception {
        UserFeedTopicSelectActivity screen = openTopicPicker();
        ExpandableListView topics = screen.findViewById(R.id.list_feed_topic);
        pickTopic(topics, "Gear Reviews");
        pickTopic(topics, "Training Tips");
        // With two topics picked, saving finishes the screen with RESULT_OK once the server
        // answers.
        screen.findViewById(R.id.tv_save).performClick();
        TestBackend.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Read back through RestContext, the user holds exactly the two picked topics' ids, 12 and
        // 13.
        MainUser stored = (MainUser) RestContext.getUser("u100");
        assertEquals(2, stored.getSelectedFeedTopics().size());
        assertTrue(stored.getSelectedFeedTopics().containsAll(Arrays.asList("12", "13")));
    }

    @Test
    public void savingWithNoTopicPickedAsksForOne() throws Exception {
        UserFeedTopicSelectActivity screen = openTopicPicker();
        screen.findViewById(R.id.tv_save).performClick();
        // Waiting for either outcome makes a screen that wrongly finishes fail the assertions
        // below instead of stalling the wait.
        TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || screen.isFinishing());
        assertEquals(screen.getString(R.string.error_select_one_feed_topic), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    /** The filter drawer's settings button opens the topic picker for a result. */
    private static UserFeedTopicSelectActivity openTopicPicker() throws Exception {
        FeedActivity feed = FeedTestSupport.openFeed();
        shadowOf(feed).clickMenuItem(R.id.action_filter);
        TestBackend.idleUntil(() -> feed.findViewById(R.id.fab_settings) != null);
        feed.findViewById(R.id.fab_settings).performClick();
        // The result-bearing start is only recorded, together with its request code, which must be
        // 102.
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(UserFeedTopicSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(102, picker.requestCode);
        UserFeedTopicSelectActivity screen = Robolectric.buildActivity(UserFeedTopicSelectActivity.class, picker.intent).setup().get();
        ExpandableListView topics = screen.findViewById(R.id.list_feed_topic);
        // The picker loads its three topic groups itself, so callers can pick straight away once
        // this returns.
        TestBackend.idleUntil(() -> topics.getExpandableListAdapter() != null && topics.getExpandableListAdapter().getGroupCount() == 3);
        return screen;
    }

    @Test
    public void forumGroupDrawerKeepsTheForumsOwnList() throws Exception {
        FeedTestSupport.openFeed();
        // The forum drawer needs the groups in the session before the forum opens, so they are
        // loaded with no callback and waited for first.
        RestContext.loadGroupsAsync(null);
        TestBackend.idleUntil(() -> com.obvomex.ObvoMex.AppSession.getInstance().getGroupItemListResponse() != null);
        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class).setup().get();
        forum.openDrawer();
        View drawer = forum.groupNavigationFragment.getView();
        TestBackend.idleUntil(() -> Screens.texts(drawer).contains("Beginners"));
        // the forum offers the joined groups that have a forum, keyed by their own ids
        assertTrue(Screens.texts(drawer).containsAll(Arrays.asList("All groups", "Morning Runners")));
        Screens.tap(drawer, "Beginners");
        Screens.tap(drawer, forum.getString(R.string.txt_apply_filter));
        // The pick is stored as its id between underscores in the list for true, while the list
        // for false stays empty.
        assertEquals("_23_", SharedPref.getInstance(forum).getGroupList(true));
        assertEquals("", SharedPref.getInstance(forum).getGroupList(false));
    }

    @Test
    public void adSettingsAreAskedForAndTheListKeepsOnlyCards() throws Exception {
        FeedActivity host = FeedTestSupport.openFeed();
        ProgrammaticAdPoolManager ads = ProgrammaticAdPoolManager.getInstance();
        // The ad settings arrive asynchronously after the feed opens, so the test waits for the
        // enabled flag before reading the frequency and the ad unit id.
        TestBackend.idleUntil(ads::isProgrammaticAdEnabled);
        assertEquals(3, ads.getProgrammaticAdFrequencyFeed());
        assertEquals("ca-app-pub-3940256099942544/2247696110", ads.getGoogleNativeAdId());

        // the ad service never answers here: no ad is loaded and the pages hold cards only
        FeedTestSupport.newsFeed(host).refreshList();
        TestBackend.idleUntil(() -> FeedTestSupport.titles(host).size() == NEWS.size());
        assertTrue(AppDelegate.getInstance().getNativeAdList().isEmpty());
        ListView list = FeedTestSupport.newsFeed(host).getView().findViewById(android.R.id.list);
        // Each row's type is checked so that no ad placeholder row sits among the cards.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertFalse("google_native_ads".equals(((NewsFeedItem) list.getAdapter().getItem(i)).getType()));
        }
    }

    /** Ticks a topic of the topic list (its group row). */
    private static void pickTopic(ExpandableListView list, String name) {
        for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++) {
            if (((FeedTopic) list.getExpandableListAdapter().getGroup(group)).getName().equals(name)) {
                // Topics are group rows, so the click goes to the group's flat list position, with
                // the group index passed as the id.
                list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
                return;
            }
        }
        // A misspelt or absent topic fails here, rather than the test going on with nothing
        // ticked.
        throw new AssertionError("no topic " + name);
    }
}
