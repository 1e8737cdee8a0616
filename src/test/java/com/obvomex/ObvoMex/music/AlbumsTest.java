package com.obvomex.ObvoMex.music;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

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

    private static GridView grid(AdvanceAudioPlayerActivity activity) {
        return (GridView) MusicTestSupport.findVisible(activity.getWindow().getDecorView(), com.obvomex.ObvoMex.R.id.grid_view);
    }
}
