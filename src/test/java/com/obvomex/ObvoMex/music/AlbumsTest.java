package com.obvomex.ObvoMex.music;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.utils.SharedPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import server.BackendServer;

/**
 * J85 and J86: the album screen of the audio player, its genre filter and the album player.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {
    private BackendServer server;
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

    private AdvanceAudioPlayerActivity openAlbums(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvanceAudioPlayerActivity.class)
                .putExtra(AdvanceAudioPlayerActivity.EXTRA_TAB, AdvanceAudioPlayerActivity.TAB_ALBUMS)
                .putExtra(AdvanceAudioPlayerActivity.EXTRA_SUB_TAB, page);
        controller = Robolectric.buildActivity(AdvanceAudioPlayerActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void j85_sortedAlbumsListOnlyTheChosenGenre() throws Exception {
        SharedPref.getInstance(RuntimeEnvironment.getApplication()).setSelectedGenre(new HashSet<>(Collections.singletonList("1")));
        AdvanceAudioPlayerActivity activity = openAlbums(1);

        TestBackend.idleUntil(() -> grid(activity) != null && grid(activity).getCount() > 0);
        assertEquals(Arrays.asList("Last Mile", "Morning Miles"), MusicTestSupport.gridTitles(grid(activity)));
    }

    @Test
    public void j86_genresTickedInTheDrawerFilterTheSortedAlbums() throws Exception {
        AdvanceAudioPlayerActivity activity = openAlbums(1);
        TestBackend.idleUntil(() -> grid(activity) != null && grid(activity).getCount() == 6);

        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        drawer.openDrawer(GravityCompat.END, false);
        RecyclerView genres = activity.findViewById(R.id.navDrawerContainerLayoutRight).findViewById(R.id.recyclerView);
        TestBackend.idleUntil(() -> genres.getAdapter() != null && genres.getAdapter().getItemCount() == 5);
        genres.measure(0, 0);
        genres.layout(0, 0, 600, 1200);
        genres.findViewHolderForAdapterPosition(3).itemView.performClick(); // Folk
        drawer.closeDrawer(GravityCompat.END, false);

        assertEquals(Collections.singleton("3"), SharedPref.getInstance(activity).getSelectedGenre());
        TestBackend.idleUntil(() -> grid(activity) != null && grid(activity).getCount() == 1);
        assertEquals(Collections.singletonList("Trail Songs"), MusicTestSupport.gridTitles(grid(activity)));
    }

    private static GridView grid(AdvanceAudioPlayerActivity activity) {
        return (GridView) MusicTestSupport.findVisible(activity.getWindow().getDecorView(), R.id.grid_view);
    }
}
