package com.obvomex.ObvoMex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;

/**
 * J85 and J90: an album opens in the player and plays; the mini bar then shows the playing song
 * over the other tabs and pauses it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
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

    @Test
    public void j85_j90_albumPlaysAndTheMiniBarShowsTheSong() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvanceAudioPlayerActivity.class);
        controller = Robolectric.buildActivity(AdvanceAudioPlayerActivity.class, intent).setup();
        AdvanceAudioPlayerActivity activity = controller.get();
        AudioPlayerInterface player = AudioPlayerInterface.getInstance(activity);
        TestBackend.idleUntil(() -> grid(activity) != null && grid(activity).getChildCount() > 0);

        grid(activity).getChildAt(0).performClick(); // Morning Miles, first of the suggested albums
        TestBackend.idleUntil(player::isPlaying);
        TextView nowPlaying = activity.findViewById(R.id.player_now_title);
        assertEquals("Sunrise Stride", nowPlaying.getText().toString());
        RecyclerView tracks = activity.findViewById(R.id.player_tracks);
        assertEquals(3, tracks.getAdapter().getItemCount());
        View bar = activity.findViewById(R.id.music_root_layout);
        assertEquals(View.GONE, bar.getVisibility());

        activity.findViewById(R.id.tab_albums).performClick();
        TestBackend.idleUntil(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals("Sunrise Stride", ((TextView) bar.findViewById(R.id.tvSongName)).getText().toString());
        assertEquals("Morning Miles", ((TextView) bar.findViewById(R.id.tvAlbumName)).getText().toString());

        bar.findViewById(R.id.btnPlayPause).performClick();
        assertFalse(player.isPlaying());
        bar.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(player.isPlaying());
    }

    private static GridView grid(AdvanceAudioPlayerActivity activity) {
        return (GridView) MusicTestSupport.findVisible(activity.getWindow().getDecorView(), R.id.grid_view);
    }
}
