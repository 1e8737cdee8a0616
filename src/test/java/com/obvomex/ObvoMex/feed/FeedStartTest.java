package com.obvomex.ObvoMex.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.ui.activity.AppLauncherActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/**
 * The start (J02, J03): the launcher opens the feed, which starts the session and shows the
 * community's cards, or sends a signed-out user to the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedStartTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void j02_savedUserLandsOnTheFeedsCards() throws Exception {
        FeedTestSupport.saveMaria();
        FeedActivity feed = FeedTestSupport.launch();
        TestBackend.idleUntil(() -> FeedTestSupport.titles(feed).size() >= 5);
        assertEquals("Hill repeats, explained", FeedTestSupport.titles(feed).get(0));
    }

    @Test
    public void j02_noSavedUserIsSentToTheSplash() throws Exception {
        FeedActivity feed = FeedTestSupport.launch();
        TestBackend.idleUntil(() -> shadowOf(feed).peekNextStartedActivity() != null);
        Intent next = shadowOf(feed).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(feed.isFinishing());
    }
}
