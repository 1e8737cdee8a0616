package com.obvomex.ObvoMex.music;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.adapter.AudioPlayerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;

/**
 * J92 and J94 (the audio side of the content search): songs found by title, artist or album, a
 * found song played, and nothing for a word no song holds.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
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

    private AdvanceAudioPlayerActivity open(Intent intent) {
        controller = Robolectric.buildActivity(AdvanceAudioPlayerActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void j92_songSearchFindsMatchesPlaysOneAndFindsNothingForAnUnknownWord() throws Exception {
        AdvanceAudioPlayerActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), AdvanceAudioPlayerActivity.class));
        activity.getSearchView().setQuery("pacers", true);
        TestBackend.idleUntil(() -> titles(activity).size() == 5);
        assertEquals(Arrays.asList("Sunrise Stride", "Riverside Road", "First Light", "Kick to the Finish", "Medal Round the Neck"),
                titles(activity));

        activity.getSearchView().setQuery("qwxz", true);
        TestBackend.idleUntil(() -> emptyText(activity) != null && emptyText(activity).getVisibility() == View.VISIBLE);
        assertEquals(0, titles(activity).size());
        assertEquals(activity.getString(R.string.search_no_result_found), emptyText(activity).getText().toString());

        activity.getSearchView().setQuery("mossy", true);
        TestBackend.idleUntil(() -> titles(activity).size() == 1);
        results(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        AudioPlayerInterface player = AudioPlayerInterface.getInstance(activity);
        TestBackend.idleUntil(player::isPlaying);
        assertEquals("Mossy Ground", player.getCurrentAudio().getTitle());
        assertEquals(AdvanceAudioPlayerActivity.TAB_PLAYER, activity.getCurrentTab());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void j94_homeSearchOpensThePlayerOnTheMatchingSongs() throws Exception {
        AdvanceAudioPlayerActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), AdvanceAudioPlayerActivity.class)
                .putExtra(AdvanceAudioPlayerActivity.EXTRA_SEARCH, "Trail Songs"));
        TestBackend.idleUntil(() -> titles(activity).size() == 3);
        assertEquals(Arrays.asList("Switchback", "Mossy Ground", "Ridge Wind"), titles(activity));
    }

    private static RecyclerView results(AdvanceAudioPlayerActivity activity) {
        View overlay = activity.findViewById(R.id.aap_overlay_container);
        return overlay == null ? null : overlay.findViewById(R.id.recyclerView);
    }

    private static TextView emptyText(AdvanceAudioPlayerActivity activity) {
        View overlay = activity.findViewById(R.id.aap_overlay_container);
        return overlay == null ? null : overlay.findViewById(R.id.tvEmptyList);
    }

    private static List<String> titles(AdvanceAudioPlayerActivity activity) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = results(activity);
        if (list == null || !(list.getAdapter() instanceof AudioPlayerAdapter)) return titles;
        AudioPlayerAdapter adapter = (AudioPlayerAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItems().size(); i++) titles.add(adapter.getItem(i).getContent().getTitle());
        return titles;
    }
}
