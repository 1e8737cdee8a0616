/*
 * Tests the audio player's album screen, reached through the feed menu helper, against a backend
 * server started for each test with a signed-in user. The genre choice is kept in SharedPref, and
 * the album grid is expected to follow it whether it is set before the screen opens or ticked in
 * the right-hand drawer. A favourite set in the player is expected on the favourites page until it
 * is removed. The grid and pages load asynchronously, so every check polls through idleUntil on
 * the visible grid or on a resumed page instead of reading views at once.
 */
package com.obvomex.ObvoMex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.fragment.AapAlbumParentFragment;
import com.obvomex.ObvoMex.ui.fragment.FavouriteAlbumFragmentWithGenre;
import com.obvomex.ObvoMex.utils.SharedPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import server.BackendServer;

/**
 * The album screen of the audio player (from the feed's menu), its genre filter and
 * favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {
    private BackendServer server;
    /**
     * Kept in a field so tearDown can take the activity through pause, stop and destroy; it stays
     * null when a test built no screen.
     */
    private ActivityController<AdvanceAudioPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        MusicTestSupport.signInMaria();
    }

    @After
    public void tearDown() {
        // The screen is taken down before the player is stopped and the server shut, so nothing it
        // holds outlives the test.
        if (controller != null) controller.pause().stop().destroy();
        MusicTestSupport.stopPlayer();
        server.stop();
    }

    /** The albums as the feed's menu entry opens them. */
    private AdvanceAudioPlayerActivity openAlbums(String menuEntry) throws Exception {
        controller = Robolectric.buildActivity(AdvanceAudioPlayerActivity.class, MusicTestSupport.fromFeedMenu(menuEntry)).setup();
        return controller.get();
    }

    @Test
    public void sortedAlbumsListOnlyTheChosenGenre() throws Exception {
        // Genre "1" is stored before the screen opens, so the first load already filters by it.
        SharedPref.getInstance(RuntimeEnvironment.getApplication()).setSelectedGenre(new HashSet<>(Collections.singletonList("1")));
        // turned while the genres load (the server holds its answer): the new screen loads them itself
        Intent albums = MusicTestSupport.fromFeedMenu("Albums by genre");
        // While this block holds the server's store lock the server holds its answer. The activity
        // is built and recreated with genres still loading, and the new instance has to load them
        // itself.
        synchronized (server.store()) {
            controller = Robolectric.buildActivity(AdvanceAudioPlayerActivity.class, albums).setup().recreate();
        }
        AdvanceAudioPlayerActivity activity = controller.get();

        TestBackend.idleUntil(() -> grid(activity) != null && grid(activity).getCount() > 0);
        assertEquals(Arrays.asList("Last Mile", "Morning Miles"), MusicTestSupport.gridTitles(grid(activity)));
    }

    @Test
    public void theGenresEntryOpensTheGenreDrawerAndTheTickedGenreFiltersTheAlbums() throws Exception {
        Intent intent = MusicTestSupport.fromFeedMenu("Music genres");
        assertTrue(intent.getBooleanExtra(AapAlbumParentFragment.DO_OPEN_GENER, false)); // the genre drawer opens at once
        controller = Robolectric.buildActivity(AdvanceAudioPlayerActivity.class, intent).setup();
        AdvanceAudioPlayerActivity activity = controller.get();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        // the genre list comes once the drawer's fragment is in and the genres are loaded
        TestBackend.idleUntil(() -> {
            // The drawer's recycler exists only once its fragment is attached; five items means
            // the genre list has loaded.
            RecyclerView list = activity.findViewById(R.id.navDrawerContainerLayoutRight).findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 5;
        });
        RecyclerView genres = activity.findViewById(R.id.navDrawerContainerLayoutRight).findViewById(R.id.recyclerView);
        drawer.openDrawer(GravityCompat.END, false); // the slide it started ends (no frames are drawn here)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // a tick comes well after the slide
        // measure(0, 0) passes unspecified specs, and the layout that follows gives positions view
        // holders, so position 3 can be clicked.
        genres.measure(0, 0);
        genres.layout(0, 0, 600, 1200);
        genres.findViewHolderForAdapterPosition(3).itemView.performClick(); // Folk
        drawer.closeDrawer(GravityCompat.END, false);

        // The tick replaces the stored selection with that genre's id alone.
        assertEquals(Collections.singleton("3"), SharedPref.getInstance(activity).getSelectedGenre());
        TestBackend.idleUntil(() -> grid(activity) != null && grid(activity).getCount() == 1);
        assertEquals(Collections.singletonList("Trail Songs"), MusicTestSupport.gridTitles(grid(activity)));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void anAlbumMarkedInThePlayerListsUnderFavouritesUntilRemoved() throws Exception {
        AdvanceAudioPlayerActivity activity = openAlbums("Albums");
        // Six albums with no genre filter; the wait also needs laid-out cells, not just adapter
        // items.
        TestBackend.idleUntil(() -> grid(activity) != null && grid(activity).getCount() == 6 && grid(activity).getChildCount() > 2);
        grid(activity).getChildAt(2).performClick(); // Trail Songs
        TestBackend.idleUntil(() -> activity.findViewById(R.id.player_fav) != null && activity.findViewById(R.id.player_fav).isShown());
        activity.findViewById(R.id.player_fav).performClick();
        assertTrue(AppDelegate.getDataContext().isFavourite("7003"));

        // The favourites tab appears only after the albums tab is shown again, hence the wait
        // between the two clicks.
        activity.findViewById(R.id.tab_albums).performClick();
        TestBackend.idleUntil(() -> activity.findViewById(R.id.tab_favourite) != null);
        activity.findViewById(R.id.tab_favourite).performClick();
        TestBackend.idleUntil(() -> page(activity, 2) != null && page(activity, 2).getListView() != null
                && page(activity, 2).getListView().getChildCount() == 1);
        assertEquals(Collections.singletonList("Trail Songs"), MusicTestSupport.gridTitles(page(activity, 2).getListView()));

        // The row's favourite icon asks for confirmation, and the positive button of the latest
        // alert dialog removes the album; the page then empties.
        page(activity, 2).getListView().getChildAt(0).findViewById(R.id.iv_fav).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.idleUntil(() -> page(activity, 2).getListView().getAdapter().getCount() == 0);
        assertFalse(AppDelegate.getDataContext().isFavourite("7003"));
    }

    /**
     * Returns null unless the content frame holds the album parent fragment and its page under the
     * index key is a resumed favourites fragment, so callers can poll until that page is the one
     * showing.
     */
    private static FavouriteAlbumFragmentWithGenre page(AdvanceAudioPlayerActivity activity, int index) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (!(shown instanceof AapAlbumParentFragment)) return null;
        Fragment page = ((AapAlbumParentFragment) shown).hashMap.get(String.valueOf(index));
        return page instanceof FavouriteAlbumFragmentWithGenre && page.isResumed() ? (FavouriteAlbumFragmentWithGenre) page : null;
    }

    /**
     * Searches the decor view for a shown grid_view, since more than one view may carry that id
     * and only the visible grid is wanted.
     */
    private static GridView grid(AdvanceAudioPlayerActivity activity) {
        return (GridView) MusicTestSupport.findVisible(activity.getWindow().getDecorView(), R.id.grid_view);
    }
}
