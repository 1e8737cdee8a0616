/*
 * Robolectric tests that drive the card screens against a test backend and check both the widgets
 * and the JSON records the backend keeps. Each test starts the backend and saves a signed-in
 * session in setUp. The helpers reach a topic screen either through a home shortcut or through the
 * feed's topic drawer, then find card rows by their title text. A test acts on real views (like,
 * favourite, vote, search, deal detail, quiz answers), then polls with TestBackend.idleUntil until
 * the store or the screen shows the result. The static home flag is set only by openHome and is
 * reset in tearDown.
 */
package com.obvomex.ObvoMex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.Screens;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.DealsDetailActivity;
import com.obvomex.ObvoMex.ui.activity.FavoritesActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.LiveCommentingVideoActivity;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.ui.home.HomeActivity;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

import server.BackendServer;

/**
 * The screens of cards, from the start: a live-commenting video of the feed, a feed topic
 * (likes, favourites, a poll vote), the favourites, a deal and the quiz.
 */
@RunWith(RobolectricTestRunner.class)
public class CardScreensTest {
    /**
     * Backend for the current test; its store is read directly to check what the app sent.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Started before any screen is launched in the test.
        server = TestBackend.start();
        // Saves the signed-in session and grants location permission, so screens open signed in
        // and with no permission prompt over them.
        HomeTestSupport.saveMaria();
    }

    @After
    public void tearDown() {
        // The flag is static and shared by every test in the JVM, so it is put back here whether
        // or not this test opened the home.
        Constants.IS_HOME_ENABLED = false;
        server.stop();
    }

    /** The home (the community has it enabled) with its shortcuts shown. */
    private static HomeActivity openHome() throws Exception {
        // Set before the launch so the home starts with the flag on.
        Constants.IS_HOME_ENABLED = true;
        HomeActivity home = Screens.launch(HomeActivity.class);
        // The shortcuts load after the launch, so this polls for one shortcut's text; the
        // card-shortcut tests tap this same entry.
        TestBackend.idleUntil(() -> Screens.texts(home).contains("Trail shoe deal"));
        return home;
    }

    /** The topic screen a home shortcut opens with its one card, shown. */
    private static FeaturedFeedActivity openCardShortcut(String shortcut, String card) throws Exception {
        HomeActivity home = openHome();
        // Screens.follow picks up the activity this tap started.
        Screens.tap(home, shortcut);
        FeaturedFeedActivity topic = Screens.follow(home, FeaturedFeedActivity.class);
        // The topic's card list fills in after a backend call, so this polls until a row with that
        // title exists.
        TestBackend.idleUntil(() -> row(topic, card) != null);
        return topic;
    }

    /** The row of the topic screen's card list showing that title, or null. */
    private static View row(FeaturedFeedActivity topic, String title) {
        // A null list or one with no children yields null rather than failing, so callers can poll
        // on it.
        ListView list = topic.findViewById(android.R.id.list);
        // Only the list's current child views are searched, so a card without a laid-out row is
        // not found.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tvTitleArticle);
            // contentEquals compares the shown CharSequence directly, and the match is exact and
            // case-sensitive.
            if (text != null && title.contentEquals(text.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** The feed from the launcher, its left drawer opened on a feed topic. */
    private static FeaturedFeedActivity openTopicFromFeed(String name) throws Exception {
        FeedActivity feed = Screens.launch(FeedActivity.class);
        // Polls until the drawer button is visible, then clicks it to open the topics drawer.
        TestBackend.idleUntil(() -> feed.findViewById(R.id.home_button_ic).getVisibility() == View.VISIBLE);
        feed.findViewById(R.id.home_button_ic).performClick();
        TestBackend.idleUntil(() -> Screens.topicsDrawer(feed) != null);
        View drawer = Screens.topicsDrawer(feed);
        // If the topic never shows, waitFor fails with the drawer's texts in its message.
        HomeTestSupport.waitFor(drawer, name);
        Screens.tap(drawer, name);
        // No wait for the cards happens here; each caller polls for the row it needs.
        return Screens.follow(feed, FeaturedFeedActivity.class);
    }


    /**
     * Returns the drawable resource id that the image view's drawable was created from, read
     * through Robolectric's shadow, so a test can tell which icon is shown.
     */
    private static int imageOf(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void likeAndFavouriteOnATopicAreCountedAndShownAfterAReload() throws Exception {
        FeaturedFeedActivity topic = openTopicFromFeed("Race Reports");
        TestBackend.idleUntil(() -> row(topic, "Spring 10K recap") != null);
        // The row is looked up by title before each click, not held across clicks.
        row(topic, "Spring 10K recap").findViewById(R.id.ivLike).performClick();
        // This same object is polled below, so the check relies on the store updating it in place
        // as the app's requests arrive.
        JsonObject card = server.store().find("feed_cards", "501");
        TestBackend.idleUntil(() -> card.getAsJsonArray("likes").size() == 1);
        // Exactly one like, recorded under the signed-in user's id u100.
        assertEquals("u100", card.getAsJsonArray("likes").get(0).getAsJsonObject().get("user").getAsString());
        row(topic, "Spring 10K recap").findViewById(R.id.ivFavorite).performClick();
        // Favourites are stored as plain user-id strings, so membership is tested with a
        // JsonPrimitive.
        TestBackend.idleUntil(() -> card.getAsJsonArray("favorites").contains(new JsonPrimitive("u100")));

        // the topic opened again shows the card liked once and kept as a favourite
        FeaturedFeedActivity again = Robolectric.buildActivity(FeaturedFeedActivity.class, topic.getIntent()).setup().get();
        TestBackend.idleUntil(() -> row(again, "Spring 10K recap") != null);
        View shown = row(again, "Spring 10K recap");
        // The count is read as text; "1" shows the reloaded card counted the one like once.
        assertEquals("1", ((TextView) shown.findViewById(R.id.tvLikeCount)).getText().toString());
        assertEquals(R.drawable.ic_favorite_on, imageOf(shown, R.id.ivFavorite));
    }

    @Test
    public void aVideoWithLiveCommentingInTheFeedOpensWithItsComments() throws Exception {
        FeedActivity feed = Screens.launch(FeedActivity.class);
        // Polls the whole window, since the feed rows appear only after loading.
        HomeTestSupport.waitFor(feed.getWindow().getDecorView(), "Hill repeats, explained");
        Screens.tap(feed, "Hill repeats, explained");
        // Pops the intent the tap started without launching it, so only its target and extras are
        // checked.
        Intent video = shadowOf(feed).getNextStartedActivity();
        assertEquals(LiveCommentingVideoActivity.class.getName(), video.getComponent().getClassName());
        // The item travels as a bundle under "newsfeeditem", and ConversionHelper turns it back
        // into a NewsFeedItem so its id can be checked.
        assertEquals("9603", ((NewsFeedItem) ConversionHelper.objectFromBundle(video.getBundleExtra("newsfeeditem"))).getId());
    }

    @Test
    public void aPollVoteIsCountedAndTheSharesShow() throws Exception {
        FeaturedFeedActivity topic = openCardShortcut("Vote: long run day", "Best day for the long run?");
        View poll = row(topic, "Best day for the long run?");
        RadioGroup options = poll.findViewById(R.id.poll_options);
        // Only the option labelled exactly "Sunday" is checked; if none matches, nothing is
        // checked and the vote checks below fail.
        for (int i = 0; i < options.getChildCount(); i++) {
            RadioButton option = (RadioButton) options.getChildAt(i);
            if ("Sunday".contentEquals(option.getText())) option.setChecked(true);
        }
        poll.findViewById(R.id.btnvote).performClick();
        JsonObject card = server.store().find("feed_cards", "502");
        TestBackend.idleUntil(() -> card.getAsJsonArray("poll_votes").size() == 1);
        // The vote is stored by option id, and 602 is the id this test expects for the chosen
        // option.
        assertEquals("602", card.getAsJsonArray("poll_votes").get(0).getAsJsonObject().get("option_id").getAsString());
        // One vote in total gives that option a 100 share, and the expected text is built from the
        // app's own poll_option_share string, so a wording change does not break the check.
        TestBackend.idleUntil(() -> Screens.texts(topic).contains(topic.getString(R.string.poll_option_share, "Sunday", 100)));
    }

    @Test
    public void favouritesShortcutListsThemAndOneIsRemoved() throws Exception {
        // Card 502 is made a favourite through RestContext before the home opens, so the list has
        // one entry without any UI steps.
        assertTrue(RestContext.favoriteCard("502").isSuccess());
        HomeActivity home = openHome();
        Screens.tap(home, "My favourites");
        FavoritesActivity favorites = Screens.follow(home, FavoritesActivity.class);
        TestBackend.idleUntil(() -> Screens.texts(favorites).contains("Best day for the long run?"));

        favorites.findViewById(R.id.favorite_menu).performClick();
        // Takes the popup that the menu button just opened, through Robolectric's record of the
        // latest popup.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Delivers the item click by calling the popup's listener with the leave item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_leave));
        JsonObject poll = server.store().find("feed_cards", "502");
        // First the backend must drop the user from the card's favourites, then the list must drop
        // the card.
        TestBackend.idleUntil(() -> !poll.getAsJsonArray("favorites").contains(new JsonPrimitive("u100")));
        TestBackend.idleUntil(() -> !Screens.texts(favorites).contains("Best day for the long run?"));
    }

    @Test
    public void theForumTabListsAFavouriteDiscussionByItsName() throws Exception {
        // The discussion is made a favourite directly in the store before the home opens, so the
        // first load already sees it.
        server.store().find("discussions", "d1").getAsJsonArray("favorites").add("u100");
        HomeActivity home = openHome();
        Screens.tap(home, "My favourites");
        FavoritesActivity favorites = Screens.follow(home, FavoritesActivity.class);
        // Switches to the forum tab; the discussion's text is only awaited after that.
        favorites.findViewById(R.id.tab_forum).performClick();
        TestBackend.idleUntil(() -> Screens.texts(favorites).contains("Welcome to the forum! Say hi below."));
    }

    @Test
    public void aTopicsSearchFieldListsTheCardsMatchingTheQuery() throws Exception {
        FeaturedFeedActivity topic = openTopicFromFeed("Race Reports");
        TestBackend.idleUntil(() -> row(topic, "Spring 10K recap") != null);
        // The search item sits in the toolbar's menu; it is expanded so its SearchView is in place
        // before the query is set.
        MenuItem search = ((Toolbar) topic.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("marathon", true);
        // Both conditions must hold together: the matching card appears and the other card is
        // gone, so the list was filtered and not just added to.
        TestBackend.idleUntil(() -> row(topic, "Trail marathon report") != null && row(topic, "Spring 10K recap") == null);
    }

    @Test
    public void dealCardsViewDetailAsksTheServerAndShowsTheDeal() throws Exception {
        FeaturedFeedActivity topic = openCardShortcut("Trail shoe deal", "20% off trail shoes");
        row(topic, "20% off trail shoes").findViewById(R.id.btnviewDetail).performClick();
        // Polls for a started intent before following it, since the detail screen does not start
        // at once on the click.
        TestBackend.idleUntil(() -> shadowOf(topic).peekNextStartedActivity() != null);
        DealsDetailActivity screen = Screens.follow(topic, DealsDetailActivity.class);

        // Checked once, without polling: the view is expected to be recorded for u100 by the time
        // the detail screen has started.
        assertTrue(server.store().find("feed_cards", "504").getAsJsonArray("deal_views").contains(new JsonPrimitive("u100")));
        TestBackend.idleUntil(() -> Screens.texts(screen).contains("20% off trail shoes"));
        // The message lists all shown texts, so a failure shows what the screen had.
        assertTrue(Screens.texts(screen).toString(), Screens.texts(screen).contains("10 left"));
        // the deal is live, so its expired text is not shown
        assertFalse(Screens.texts(screen).toString(), Screens.texts(screen).contains("This deal has ended."));
    }

    @Test
    public void quizStartedFromItsCardEndsWithTheCompletionOnTheServer() throws Exception {
        FeaturedFeedActivity topic = openCardShortcut("Take the pacing quiz", "Pacing quiz");
        row(topic, "Pacing quiz").findViewById(R.id.btnStartQuiz).performClick();
        // The result page sizes its share button on every layout pass, which asks for another:
        // frames come at a device's pace here rather than back to back.
        ShadowChoreographer.setPaused(true);
        // Set before the quiz screen is followed, so all of its screens run under these frame
        // settings.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        QuizFlowActivity quiz = Screens.follow(topic, QuizFlowActivity.class);
        // Answers the three questions in order; each call checks one answer and presses next.
        choose(quiz, "21.1 km");
        choose(quiz, "slower");
        choose(quiz, "Conversational pace");

        // Exactly one completion record is expected once the last answer is sent.
        TestBackend.idleUntil(() -> server.store().list("card_completions").size() == 1);
        JsonObject done = server.store().list("card_completions").get(0).getAsJsonObject();
        assertEquals("u100", done.get("user").getAsString());
        assertEquals("503", done.get("feed_id").getAsString());
        assertEquals(20, done.get("points").getAsInt());
        // Two of the three chosen answers are counted right, and the result screen states that
        // score.
        TestBackend.idleUntil(() -> Screens.texts(quiz).contains("and got 2 of 3 answers right"));
    }

    /**
     * Checks the answer whose label matches exactly, then presses next; if no label matches, next
     * is pressed with nothing checked.
     */
    private static void choose(QuizFlowActivity quiz, String answer) {
        RadioGroup answers = quiz.findViewById(R.id.quiz_answers);
        for (int i = 0; i < answers.getChildCount(); i++) {
            RadioButton choice = (RadioButton) answers.getChildAt(i);
            if (answer.contentEquals(choice.getText())) choice.setChecked(true);
        }
        quiz.findViewById(R.id.quiz_next).performClick();
    }
}
