/*
 * Robolectric tests of search against a local backend server. They cover the player's song search
 * (results, an empty-list message and playing a result), a query passed in when the player opens,
 * unlocking a locked song by spending coins, the member search reached from the feed's menu, and
 * the feed's own card search. setUp starts the server and then signs a user in. Each player test
 * builds its activity through open, which stores the controller so tearDown can destroy it before
 * stopping the player and the server. The helpers read results from the overlay container the
 * search shows over the player; while that overlay is absent they return null or an empty list.
 */
package com.obvomex.ObvoMex.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.UserSearchActivity;
import com.obvomex.ObvoMex.ui.adapter.AudioPlayerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;

/**
 * Songs found by title, artist or album in the player (a found song played, a locked
 * one unlocked with coins, nothing for a word no song holds), members found from the feed's menu,
 * and the feed's cards searched from the feed and from home.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private BackendServer server;
    /**
     * Only player activities opened through open are kept here; activities a test builds directly
     * are never stored, so tearDown does not destroy them.
     */
    private ActivityController<AdvanceAudioPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        MusicTestSupport.signInMaria();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        MusicTestSupport.stopPlayer();
        server.stop();
    }

    /**
     * Builds and fully starts the player and stores its controller, so every player test ends up
     * in tearDown the same way.
     */
    private AdvanceAudioPlayerActivity open(Intent intent) {
        controller = Robolectric.buildActivity(AdvanceAudioPlayerActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void songSearchFindsMatchesPlaysOneAndFindsNothingForAnUnknownWord() throws Exception {
        AdvanceAudioPlayerActivity activity = open(MusicTestSupport.fromFeedMenu("Albums"));
        // setQuery with submit set to true runs the search at once, as pressing the search key
        // would.
        activity.getSearchView().setQuery("pacers", true);
        // Five results for one word, compared in the order the adapter holds them.
        TestBackend.idleUntil(() -> titles(activity).size() == 5);
        assertEquals(Arrays.asList("Sunrise Stride", "Riverside Road", "First Light", "Kick to the Finish", "Medal Round the Neck"),
                titles(activity));

        // A word that matches nothing leaves the adapter empty; the wait is on the empty-list text
        // becoming visible, and the text must be the no-result string.
        activity.getSearchView().setQuery("qwxz", true);
        TestBackend.idleUntil(() -> emptyText(activity) != null && emptyText(activity).getVisibility() == View.VISIBLE);
        assertEquals(0, titles(activity).size());
        assertEquals(activity.getString(R.string.search_no_result_found), emptyText(activity).getText().toString());

        activity.getSearchView().setQuery("mossy", true);
        TestBackend.idleUntil(() -> titles(activity).size() == 1);
        // Tapping the single result must start playback of that song, leave the player tab
        // current, and leave nothing on the fragment back stack.
        results(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        AudioPlayerInterface player = AudioPlayerInterface.getInstance(activity);
        TestBackend.idleUntil(player::isPlaying);
        assertEquals("Mossy Ground", player.getCurrentAudio().getTitle());
        assertEquals(AdvanceAudioPlayerActivity.TAB_PLAYER, activity.getCurrentTab());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void homeSearchOpensThePlayerOnTheMatchingSongs() throws Exception {
        // EXTRA_SEARCH carries the query in from home; the player runs it on start, so results
        // appear without any typing.
        AdvanceAudioPlayerActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), AdvanceAudioPlayerActivity.class)
                .putExtra(AdvanceAudioPlayerActivity.EXTRA_SEARCH, "Trail Songs"));
        TestBackend.idleUntil(() -> titles(activity).size() == 3);
        assertEquals(Arrays.asList("Switchback", "Mossy Ground", "Ridge Wind"), titles(activity));
    }

    @Test
    public void aLockedSongFoundIsUnlockedWithCoinsOnTheServer() throws Exception {
        // Replaces the signed-in user with the copy RestContext returns for u100, so the coin
        // balance the client sees is the one the server will charge.
        AppSession.getInstance().setMainUser((MainUser) RestContext.getUser("u100")); // with her 120 coins
        AdvanceAudioPlayerActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), AdvanceAudioPlayerActivity.class));
        activity.getSearchView().setQuery("ridge wind", true);
        TestBackend.idleUntil(() -> titles(activity).size() == 1);
        // Tapping a locked song starts DialogActivity instead of playing it. The intent is only
        // recorded, so the test checks its class and builds the gate itself.
        results(activity).findViewHolderForAdapterPosition(0).itemView.performClick();

        // the coin gate for the song's 20 coins; maria spends them
        Intent gateIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), gateIntent.getComponent().getClassName());
        DialogActivity gate = Robolectric.buildActivity(DialogActivity.class, gateIntent).setup().get();
        // Runs the posted main-thread work so the gate's fragment has created its view before the
        // options list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView options = gate.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lvSkus);
        // A RecyclerView has no children until it is laid out, so an unspecified measure followed
        // by a 1000 by 2000 layout gives it a first child to tap.
        options.measure(0, 0);
        options.layout(0, 0, 1000, 2000);
        // Taps the first option's button, then answers the alert that follows with its neutral
        // button.
        options.getChildAt(0).findViewById(R.id.ll_button_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        JsonObject maria = server.store().find("users", "u100");
        // Polls the server's stored user until unlocked_content mentions song 9303.
        TestBackend.idleUntil(() -> maria.has("unlocked_content") && maria.get("unlocked_content").toString().contains("9303"));
        // 120 coins minus the song's 20 leaves 100; a delta of 0 requires an exact match.
        assertEquals(100, maria.get("coin_balance").getAsDouble(), 0);
    }

    @Test
    public void theFeedsFindRunnersEntrySearchesMembersByName() throws Exception {
        // This menu entry resolves to UserSearchActivity rather than the player, so the test
        // checks the target and builds that screen directly.
        Intent intent = MusicTestSupport.fromFeedMenu("Find runners");
        assertEquals(UserSearchActivity.class.getName(), intent.getComponent().getClassName());
        UserSearchActivity screen = Robolectric.buildActivity(UserSearchActivity.class, intent).setup().get();
        // onQueryTextSubmit is called directly instead of typing into a SearchView.
        screen.onQueryTextSubmit("omar");
        ListView list = screen.findViewById(android.R.id.list);
        TestBackend.idleUntil(() -> list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Omar Haddad", ((GuestUser) list.getAdapter().getItem(0)).getDisplayName());

        screen.onQueryTextSubmit("qwxz");
        // The second search shows a new list view. The wait looks the list up again on each poll
        // and requires an instance other than the first one, with no rows.
        TestBackend.idleUntil(() -> {
            ListView shown = screen.findViewById(android.R.id.list);
            return shown != null && shown != list && shown.getAdapter() != null && shown.getAdapter().getCount() == 0;
        });
    }

    @Test
    public void theFeedsSearchListsTheMatchingCardsAndNothingForAnUnknownWord() throws Exception {
        // Waits for at least five cards so the search runs against a loaded feed. The same adapter
        // is then read as the search narrows it to one card, then to none.
        FeedActivity feed = MusicTestSupport.openFeed();
        TestBackend.idleUntil(() -> feed.findViewById(android.R.id.list) != null
                && ((ListView) feed.findViewById(android.R.id.list)).getAdapter().getCount() >= 5);
        ListView cards = feed.findViewById(android.R.id.list);
        SearchView search = feed.findViewById(R.id.search_view);
        search.setQuery("hydration", true);
        TestBackend.idleUntil(() -> cards.getAdapter().getCount() == 1);
        assertEquals("Hydration on hot days", ((NewsFeedItem) cards.getAdapter().getItem(0)).getTitle());
        search.setQuery("qwxz", true);
        TestBackend.idleUntil(() -> cards.getAdapter().getCount() == 0);
    }

    /**
     * Null while no search overlay is shown; titles treats that as having no results.
     */
    private static RecyclerView results(AdvanceAudioPlayerActivity activity) {
        View overlay = activity.findViewById(R.id.aap_overlay_container);
        return overlay == null ? null : overlay.findViewById(R.id.recyclerView);
    }

    /**
     * Null while the overlay is absent, which the wait in the song search test checks before
     * reading visibility.
     */
    private static TextView emptyText(AdvanceAudioPlayerActivity activity) {
        View overlay = activity.findViewById(R.id.aap_overlay_container);
        return overlay == null ? null : overlay.findViewById(R.id.tvEmptyList);
    }

    /**
     * Returns titles in adapter order, read from every item through getItems rather than only the
     * rows laid out. The list is empty when the overlay, its RecyclerView or an AudioPlayerAdapter
     * is absent, so waits can poll it from the very start.
     */
    private static List<String> titles(AdvanceAudioPlayerActivity activity) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = results(activity);
        if (list == null || !(list.getAdapter() instanceof AudioPlayerAdapter)) return titles;
        AudioPlayerAdapter adapter = (AudioPlayerAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItems().size(); i++) titles.add(adapter.getItem(i).getContent().getTitle());
        return titles;
    }
}
