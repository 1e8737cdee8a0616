/*
 * Exercises the series and movies lists against a local backend that is started fresh for each
 * test, with a user signed in before each. Each test opens a list and waits on the main looper
 * with TestBackend.idleUntil until the adapter holds the expected count. It then lays the
 * RecyclerView out so its view holders exist, reads titles or clicks rows, and checks the intent
 * of the next started activity. The helpers must run in order: titles only works after layout has
 * bound every position, and the genre drawer only moves while animate draws frames.
 */
package com.obvomex.ObvoMex.live;

import static com.obvomex.ObvoMex.Screens.follow;
import static com.obvomex.ObvoMex.live.LiveTestSupport.signIn;
import static com.obvomex.ObvoMex.live.LiveTestSupport.startFeed;
import static com.obvomex.ObvoMex.live.LiveTestSupport.tapInDrawer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivityMovies;
import com.obvomex.ObvoMex.ui.activity.AdvancedVideoPlayerActivitySeries;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.fragment.SeasonFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;

/**
 * The series list, a series' seasons and a season's episodes, from the stand-in's shows;
 * the movies list with a VIP movie; and the genre filter of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowsTest {
    /**
     * Started in setUp and stopped in tearDown; tests also edit its store before opening a screen,
     * so the screen loads the edited data.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        signIn("u100", "maria", "tok-maria");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSeriesListOpensASeriesSeasonsAndASeasonPlaysFromItsFirstEpisode() throws Exception {
        // the feed's left drawer has the series list among its shortcuts
        FeedActivity feed = startFeed("u100", "maria", "tok-maria");
        tapInDrawer(feed, "Club series");
        ShowsListActivity shows = follow(feed, ShowsListActivity.class);
        RecyclerView list = shows.findViewById(R.id.movies_series_recycler_view);
        // The adapter can still be null before the first load, so it is checked before counting;
        // the wait ends only at exactly three rows.
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Without measure and layout the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition below would return null.
        layout(list);
        assertEquals(Arrays.asList("Road to the Marathon", "Form Fix", "Ultra Nights"), titles(list, R.id.tv_show_title));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a series replaces the content frame; polling on the fragment's type shows when
        // the seasons screen is in place.
        TestBackend.idleUntil(() -> shows.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SeasonFragment);
        // The season list uses the same recycler id as the series list, so it is looked up inside
        // the fragment's view.
        RecyclerView seasons = shows.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()
                .findViewById(R.id.movies_series_recycler_view);
        TestBackend.idleUntil(() -> seasons.getAdapter() != null && seasons.getAdapter().getItemCount() == 2);
        layout(seasons);
        assertEquals(Arrays.asList("Season 1: Base building", "Season 2: Race block"), titles(seasons, R.id.tv_season_title));

        // Position 1 is the second season; the expected URL's s2e1 shows that the player starts at
        // that season's first episode.
        seasons.findViewHolderForAdapterPosition(1).itemView.performClick();
        // A one-element array lets the lambda store the intent it polls for, since a lambda can
        // only capture effectively final locals.
        Intent[] player = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the wait keeps it as it checks
        // rather than calling a second time.
        TestBackend.idleUntil(() -> (player[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(AdvancedVideoPlayerActivitySeries.class.getName(), player[0].getComponent().getClassName());
        assertEquals("https://videos.example.org/series/road/s2e1.mp4", player[0].getStringExtra(AdvancedVideoPlayerActivity.EXTRA_VIDEO_URL));
    }

    @Test
    public void aMovieOpenToAllPlays_andAVipMovieOpensTheVipPopupInstead() throws Exception {
        // Relay Night is for VIP members; maria is not one
        server.store().list("show_movies").get(1).getAsJsonObject().add("access",
                com.google.gson.JsonParser.parseString("{\"vip_access\":true}"));
        ShowsListActivity movies = openShows(2, 2);
        RecyclerView list = movies.findViewById(R.id.movies_series_recycler_view);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Read with no wait, so the test expects the click to start the player at once.
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdvancedVideoPlayerActivityMovies.class.getName(), player.getComponent().getClassName());
        assertEquals("https://videos.example.org/movies/the-long-run.mp4", player.getStringExtra(AdvancedVideoPlayerActivity.EXTRA_VIDEO_URL));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent locked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), locked.getComponent().getClassName());
        // Once the dialog's intent has been taken, null here proves the locked row started only
        // the popup and no player as well.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aGenreChosenInTheDrawerFiltersTheList() throws Exception {
        ShowsListActivity shows = openShows(1, 3);
        TextView genre = shows.findViewById(R.id.tvGenre);
        genre.performClick(); // opens the genre drawer
        // The drawer slides only while frames are drawn, so frames are run before its list is
        // read.
        animate(shows);
        RecyclerView filter = shows.findViewById(R.id.drawer_filter_list);
        TestBackend.idleUntil(() -> filter.getAdapter().getItemCount() == 4); // "All Genres" and three genres
        layout(filter);
        ((CheckBox) filter.findViewHolderForAdapterPosition(2).itemView).performClick(); // Training
        genre.performClick(); // Done: the drawer closes and the list reloads
        animate(shows);

        RecyclerView list = shows.findViewById(R.id.movies_series_recycler_view);
        // The reload after Done leaves one matching series; the wait ends when the new adapter
        // holds exactly one item.
        TestBackend.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        layout(list);
        assertEquals(Arrays.asList("Form Fix"), titles(list, R.id.tv_show_title));
    }

    /** The shows list of this type (1 series, 2 movies), once it lists that many, laid out. */
    private ShowsListActivity openShows(int showsType, int count) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowsListActivity.class);
        intent.putExtra(ShowsListActivity.EXTRA_SHOWS_TYPE, showsType);
        ShowsListActivity shows = Robolectric.buildActivity(ShowsListActivity.class, intent).setup().get();
        RecyclerView list = shows.findViewById(R.id.movies_series_recycler_view);
        // The wait ends only on an exact count, so count must equal the number of shows the
        // backend lists for this type.
        TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        layout(list);
        return shows;
    }

    /** Half a second of frames drawn, as the screen draws them (the drawer slides while drawn). */
    private static void animate(ShowsListActivity shows) {
        // A full-screen ARGB bitmap gives the decor view a target to draw into; drawing is what
        // advances the drawer's slide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // 30 frames of 16 ms each make 480 ms of looper time, roughly the half second the javadoc
        // names.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            shows.getWindow().getDecorView().draw(canvas);
        }
    }

    private static void layout(RecyclerView list) {
        // Runs pending main-looper work first so the adapter's latest data is in place before
        // measuring.
        shadowOf(Looper.getMainLooper()).idle();
        // A measure spec of 0 is UNSPECIFIED with size 0; layout then fixes the bounds at 1080 by
        // 1920 so the rows get laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    private static List<String> titles(RecyclerView list, int titleId) {
        List<String> titles = new ArrayList<>();
        // One title per adapter position; an unbound holder makes findViewHolderForAdapterPosition
        // return null and this loop throw.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(titleId)).getText().toString());
        }
        return titles;
    }
}
