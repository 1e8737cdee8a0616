/*
 * Tests playback in the audio player against a backend server started for each test, with a
 * signed-in user whose media player reports every track ready. One test plays the first album from
 * the feed menu and checks the now-playing title, the track count and the mini bar. The bar is
 * hidden on the player and shown on the albums tab, and its button toggles the player. The other
 * test downloads an audio card's track from a feed topic and waits for the file and the hidden
 * download button. It then plays the track from the local path and checks that playback goes on
 * after the topic screen is destroyed.
 */
package com.obvomex.ObvoMex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.Screens;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.audioplayer.AudioDownloads;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.BackendServer;

/**
 * The albums reached from the feed's menu; an album opens in the player and plays;
 * the mini bar then shows the playing song over the other tabs and pauses it. An audio card
 * of a feed topic downloaded (the stand-in serves the track's file) and played from the kept file.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private BackendServer server;
    /**
     * Kept in a field so tearDown can destroy the player screen even when a test fails.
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

    @Test
    public void albumPlaysAndTheMiniBarShowsTheSong() throws Exception {
        Intent intent = MusicTestSupport.fromFeedMenu("Albums");
        assertEquals(AdvanceAudioPlayerActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(AdvanceAudioPlayerActivity.class, intent).setup();
        AdvanceAudioPlayerActivity activity = controller.get();
        // Fetched once and polled for isPlaying after each tap.
        AudioPlayerInterface player = AudioPlayerInterface.getInstance(activity);
        TestBackend.idleUntil(() -> grid(activity) != null && grid(activity).getChildCount() > 0);

        grid(activity).getChildAt(0).performClick(); // Morning Miles, first of the suggested albums
        TestBackend.idleUntil(player::isPlaying);
        TextView nowPlaying = activity.findViewById(R.id.player_now_title);
        assertEquals("Sunrise Stride", nowPlaying.getText().toString());
        RecyclerView tracks = activity.findViewById(R.id.player_tracks);
        assertEquals(3, tracks.getAdapter().getItemCount());
        View bar = activity.findViewById(R.id.music_root_layout);
        // On the player's own view the mini bar is GONE; it appears only after switching to
        // another tab.
        assertEquals(View.GONE, bar.getVisibility());

        activity.findViewById(R.id.tab_albums).performClick();
        TestBackend.idleUntil(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals("Sunrise Stride", ((TextView) bar.findViewById(R.id.tvSongName)).getText().toString());
        assertEquals("Morning Miles", ((TextView) bar.findViewById(R.id.tvAlbumName)).getText().toString());

        // The bar's button toggles the same player without any idling: the first click pauses it
        // and the second resumes it.
        bar.findViewById(R.id.btnPlayPause).performClick();
        assertFalse(player.isPlaying());
        bar.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void anAudioCardOfAFeedTopicIsDownloadedAndThenPlaysFromItsFile() throws Exception {
        Intent topic = MusicTestSupport.fromFeedMenu("Race Music");
        ActivityController<FeaturedFeedActivity> topicScreen = Robolectric.buildActivity(FeaturedFeedActivity.class, topic).setup();
        FeaturedFeedActivity screen = topicScreen.get();
        // the topic's cards other than news, photos and events are under its "More" tab
        TestBackend.idleUntil(() -> screen.getTabHostFragment() != null && screen.getTabHostFragment().getView() != null);
        // Selecting the tab by its label brings up the list holding the topic's other cards.
        screen.getTabHostFragment().selectTab("More");
        TestBackend.idleUntil(() -> {
            ListView list = screen.findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null && list.getChildCount() > 0
                    && Screens.find(list, "Stretch It Out") != null;
        });
        ListView cards = screen.findViewById(android.R.id.list);
        View row = Screens.find(cards, "Stretch It Out");
        while (row.getParent() != cards) row = (View) row.getParent();
        row.findViewById(R.id.btn_download).performClick();

        // The local file the download is expected to write for track id 601.
        File kept = AudioDownloads.fileFor(screen, "601");
        View card = row;
        // The download counts as done only when the file exists and the card has hidden its
        // download button.
        TestBackend.idleUntil(() -> kept.isFile() && card.findViewById(R.id.btn_download).getVisibility() == View.GONE);
        byte[] audio = Files.readAllBytes(kept.toPath());
        // The kept file begins with the RIFF marker and has the length the server sends, so the
        // whole response was written.
        assertEquals("RIFF", new String(audio, 0, 4, StandardCharsets.US_ASCII));
        assertEquals(44 + 16000, audio.length); // two seconds of the stand-in's tone

        row.findViewById(R.id.btnPlayNow).performClick();
        // Play now starts the player activity, and its intent is then built into a controller.
        Intent play = shadowOf(screen).getNextStartedActivity();
        controller = Robolectric.buildActivity(AdvanceAudioPlayerActivity.class, play).setup();
        AudioPlayerInterface player = AudioPlayerInterface.getInstance(controller.get());
        TestBackend.idleUntil(player::isPlaying);
        assertEquals("Stretch It Out", player.getCurrentAudio().getTitle());
        // The current audio's URL is the kept file's path, so playback reads the local file.
        assertEquals(kept.getPath(), player.getCurrentAudio().getUrl());

        // back on the topic, then closed while the song plays on: the player no longer calls it
        topicScreen.pause().resume().pause().stop().destroy();
        // Two seconds of main-looper time let any callback the player posted run; playback still
        // going shows it does not stop with the destroyed screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(player.isPlaying());
    }

    /**
     * Same visible-grid lookup as in the album tests, since the player screen holds grids with one
     * shared id.
     */
    private static GridView grid(AdvanceAudioPlayerActivity activity) {
        return (GridView) MusicTestSupport.findVisible(activity.getWindow().getDecorView(), R.id.grid_view);
    }
}
