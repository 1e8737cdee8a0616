package com.obvomex.ObvoMex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.WebPageActivity;
import com.obvomex.ObvoMex.ui.fragment.WebViewFragment;
import com.obvomex.ObvoMex.ui.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.BackendServer;

/** The home screens: the carousel, the CTA shortcuts and rows the stand-in serves, and their taps. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        HomeTestSupport.signInMaria();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HomeActivity openHome(boolean mosaic, String waitFor) throws Exception {
        Intent intent = new Intent().putExtra(HomeActivity.EXTRA_MOSAIC, mosaic);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        TestBackend.idleUntil(() -> HomeTestSupport.texts(home).contains(waitFor));
        return home;
    }

    @Test
    public void j20_homeShowsCarouselAndCtaShortcuts() throws Exception {
        HomeActivity home = openHome(false, "Spring 10K recap");
        TestBackend.idleUntil(() -> HomeTestSupport.texts(home).contains("Club rules"));
        List<String> texts = HomeTestSupport.texts(home);
        assertTrue(texts.toString(), texts.contains("Race Reports"));
        assertTrue(texts.toString(), texts.contains("Vote: long run day"));
        // the women-only shortcut is not served to a member without that gender
        assertFalse(texts.toString(), texts.contains("Women's run club"));
    }

    @Test
    public void j21_mosaicHomeShowsCtaRows() throws Exception {
        HomeActivity home = openHome(true, "Training");
        List<String> texts = HomeTestSupport.texts(home);
        assertTrue(texts.toString(), texts.contains("Deals & Rewards"));
        assertTrue(texts.toString(), texts.contains("Vote: long run day"));
    }

    @Test
    public void j22_ctaOpensTopicAndLink() throws Exception {
        HomeActivity home = openHome(false, "Race Reports");
        HomeTestSupport.tap(home, "Race Reports");
        Intent topic = shadowOf(home).getNextStartedActivity();
        assertEquals(FeaturedFeedActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(31, topic.getIntExtra(FeaturedFeedActivity.EXTRA_FEATURED_FEED_ID, -1));

        HomeTestSupport.tap(home, "Club website");
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.org/club", page.getStringExtra(WebViewFragment.EXTRA_URL));
    }

    @Test
    public void j23_carouselCardOpensItsArticle() throws Exception {
        HomeActivity home = openHome(false, "Spring 10K recap");
        HomeTestSupport.tap(home, "Spring 10K recap");
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.org/races/spring-10k", page.getStringExtra(WebViewFragment.EXTRA_URL));
    }
}
