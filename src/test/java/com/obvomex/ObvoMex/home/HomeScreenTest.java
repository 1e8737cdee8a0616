/*
 * Robolectric tests of the home screen that check its carousel, its CTA shortcuts and rows, and
 * where each tap leads. setUp starts the backend, saves a signed-in session and turns the static
 * home flag on, and tearDown turns it off again. Where a test needs other settings, it edits the
 * backend's store (user profile, client home settings, favourites) before the home is launched, so
 * the first load already sees them. Most tests pop the intent a tap started with
 * getNextStartedActivity and check its target class and extras without running that screen. A few
 * follow it into the next screen and wait for that screen's content.
 */
package com.obvomex.ObvoMex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.Screens;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.ItineraryListActivity;
import com.obvomex.ObvoMex.ui.activity.MyActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.activity.WebPageActivity;
import com.obvomex.ObvoMex.ui.fragment.WebViewFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.ui.schedulebuilder.activity.ScheduleBuilderHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;

/**
 * The home screens from the launcher (the community has its home enabled): the carousel, the CTA
 * shortcuts and rows the stand-in serves, and the screens their taps open.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        HomeTestSupport.saveMaria();
        // Set for every test before any launch; it is static, so tearDown resets it.
        Constants.IS_HOME_ENABLED = true;
    }

    @After
    public void tearDown() {
        Constants.IS_HOME_ENABLED = false;
        server.stop();
    }

    /**
     * Launches the home and polls until the given text shows, since its content comes from the
     * backend; each caller passes a text from the part it is about to check.
     */
    private static HomeActivity openHome(String waitFor) throws Exception {
        HomeActivity home = Screens.launch(HomeActivity.class);
        TestBackend.idleUntil(() -> Screens.texts(home).contains(waitFor));
        return home;
    }

    @Test
    public void homeShowsCarouselAndCtaShortcuts() throws Exception {
        // Changes the stored profile before the launch, so the shortcuts served on the first load
        // already use this gender.
        server.store().find("users", "u100").addProperty("gender", "male");
        HomeActivity home = openHome("Spring 10K recap");
        // The shortcuts can show after the carousel, so this waits for one of them as well.
        TestBackend.idleUntil(() -> Screens.texts(home).contains("Club rules"));
        List<String> texts = Screens.texts(home);
        assertTrue(texts.toString(), texts.contains("Race Reports"));
        assertTrue(texts.toString(), texts.contains("Vote: long run day"));
        // the women-only shortcut is not served to a member whose profile says male
        assertFalse(texts.toString(), texts.contains("Women's run club"));
    }

    @Test
    public void theHomesFeedItemOpensTheFeed_whoseMessagesItemOpensTheConversations() throws Exception {
        HomeActivity home = openHome("Spring 10K recap");
        // clickMenuItem fires the options item directly, without showing a menu.
        shadowOf(home).clickMenuItem(R.id.action_open_feed);
        FeedActivity feed = Screens.follow(home, FeedActivity.class);
        // The home finishes itself as it opens the feed.
        assertTrue(home.isFinishing());
        shadowOf(feed).clickMenuItem(R.id.action_dm);
        Intent hub = shadowOf(feed).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), hub.getComponent().getClassName());
        // The -1 default makes a missing tab extra fail the check instead of passing by chance.
        assertEquals(MyActivity.TAB_CONVERSATIONS, hub.getIntExtra(MyActivity.EXTRA_TAB, -1));
    }

    @Test
    public void mosaicSettingOpensTheMosaicHomeWithCtaRows() throws Exception {
        // Sets mosaic_layout in the client's home settings before the launch, so the home opens in
        // the mosaic layout.
        server.store().object("client").getAsJsonObject("home_screen").addProperty("mosaic_layout", true);
        HomeActivity home = openHome("Training");
        List<String> texts = Screens.texts(home);
        assertTrue(texts.toString(), texts.contains("Deals & Rewards"));
        assertTrue(texts.toString(), texts.contains("Vote: long run day"));
        Screens.tap(home, "Training");
        Intent topic = shadowOf(home).getNextStartedActivity();
        assertEquals(FeaturedFeedActivity.class.getName(), topic.getComponent().getClassName());
        // The Training entry should carry topic id 32; the -1 default catches a missing extra.
        assertEquals(32, topic.getIntExtra(FeaturedFeedActivity.EXTRA_FEATURED_FEED_ID, -1));
    }

    @Test
    public void eachCtaKindOpensItsScreen() throws Exception {
        HomeActivity home = openHome("Running music");
        // LinkedHashMap keeps insertion order, so the taps run and any failure is reported in the
        // order listed.
        Map<String, Class<?>> targets = new LinkedHashMap<>();
        targets.put("Race Reports", FeaturedFeedActivity.class);
        targets.put("Club website", WebPageActivity.class);
        targets.put("Club rules", WebPageActivity.class);
        targets.put("Photo tab", FeedActivity.class);
        targets.put("Race calendar", ScheduleBuilderHomeActivity.class);
        targets.put("Club forum", ForumActivity.class);
        targets.put("Race films", ShowsListActivity.class);
        targets.put("Running music", AdvanceAudioPlayerActivity.class);
        Map<String, Intent> opened = new LinkedHashMap<>();
        for (Map.Entry<String, Class<?>> target : targets.entrySet()) {
            Screens.tap(home, target.getKey());
            // Popping the intent each time means the next tap is checked only against the intent
            // it started.
            Intent next = shadowOf(home).getNextStartedActivity();
            // The shortcut's name is the failure message, and a tap that started nothing reports
            // null instead of throwing.
            assertEquals(target.getKey(), target.getValue().getName(), next == null ? null : next.getComponent().getClassName());
            // Kept so that the extras can be checked after every tap has run.
            opened.put(target.getKey(), next);
        }
        assertEquals(31, opened.get("Race Reports").getIntExtra(FeaturedFeedActivity.EXTRA_FEATURED_FEED_ID, -1));
        assertEquals("https://example.org/club", opened.get("Club website").getStringExtra(WebViewFragment.EXTRA_URL));
        assertEquals("photo", opened.get("Photo tab").getStringExtra(FeedActivity.TAB_NAME));
        assertEquals(AdvanceAudioPlayerActivity.TAB_ALBUMS, opened.get("Running music").getIntExtra(AdvanceAudioPlayerActivity.EXTRA_TAB, -1));
    }

    @Test
    public void carouselCardOpensItsArticle_andACardShortcutItsCardOnTheTopicScreen() throws Exception {
        HomeActivity home = openHome("Spring 10K recap");
        Screens.tap(home, "Spring 10K recap");
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        // The carousel card opens its article as a web page at the card's own URL.
        assertEquals("https://example.org/races/spring-10k", page.getStringExtra(WebViewFragment.EXTRA_URL));

        // The CTA shortcuts can show after the carousel, so this waits for the one it taps.
        TestBackend.idleUntil(() -> Screens.texts(home).contains("Vote: long run day"));
        Screens.tap(home, "Vote: long run day");
        Intent topic = shadowOf(home).getNextStartedActivity();
        assertEquals(FeaturedFeedActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(31, topic.getIntExtra(FeaturedFeedActivity.EXTRA_FEATURED_FEED_ID, -1));
        // Only the presence of the card data extra is checked, not its content.
        assertTrue(topic.hasExtra(FeedActivity.CARD_DATA));
    }

    @Test
    public void theEventsStripShowsAnEventsDateAsTheItineraryDoes() throws Exception {
        // Turns on display_events in the client's home settings before the launch, so the events
        // strip is shown.
        server.store().object("client").getAsJsonObject("home_screen").addProperty("display_events", true);
        HomeActivity home = openHome("Spring club run");
        // The date view is a sibling of the title text, so the row is the title view's parent.
        View row = (View) Screens.find(home.getWindow().getDecorView(), "Spring club run").getParent();
        String shown = ((TextView) row.findViewById(R.id.event_date)).getText().toString();

        home.findViewById(R.id.tvViewAll).performClick();
        ItineraryListActivity itinerary = Screens.follow(home, ItineraryListActivity.class);
        RecyclerView events = itinerary.findViewById(R.id.rv_events);
        // The itinerary should list two events; the first row's date must read the same as the
        // date the home strip shows.
        TestBackend.idleUntil(() -> events.getChildCount() == 2);
        assertEquals(((TextView) events.getChildAt(0).findViewById(R.id.tv_event_date)).getText().toString(), shown);
    }

    @Test
    public void aTopicTappedInTheHomesDrawerOpensIt() throws Exception {
        HomeActivity home = openHome("Spring 10K recap");
        // Waits until the home button is visible before clicking it to open the drawer.
        TestBackend.idleUntil(() -> home.getHomeButtion().getVisibility() == View.VISIBLE);
        home.getHomeButtion().performClick();
        View drawer = Screens.topicsDrawer(home);
        HomeTestSupport.waitFor(drawer, "Training");
        Screens.tap(drawer, "Training");
        Intent topic = shadowOf(home).getNextStartedActivity();
        // A missing intent reports null here instead of throwing, so the failure names the
        // expected class.
        assertEquals(FeaturedFeedActivity.class.getName(), topic == null ? null : topic.getComponent().getClassName());
        // The drawer entry should carry the same topic id 32 as the Training entry in the mosaic
        // test.
        assertEquals(32, topic.getIntExtra(FeaturedFeedActivity.EXTRA_FEATURED_FEED_ID, -1));
    }

    @Test
    public void theRaceCalendarShortcutOpensTheScheduleBuildersHome() throws Exception {
        HomeActivity home = openHome("Race calendar");
        Screens.tap(home, "Race calendar");
        ScheduleBuilderHomeActivity schedules = Screens.follow(home, ScheduleBuilderHomeActivity.class);
        // The schedule builder's home loads its own content, so this polls until its "Race
        // weekends" text shows.
        TestBackend.idleUntil(() -> Screens.texts(schedules).contains("Race weekends"));
    }
}
