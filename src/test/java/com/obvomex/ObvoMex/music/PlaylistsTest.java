/*
 * Robolectric tests that drive the music screens against a local backend server: they list and
 * open community playlists, build a playlist from a song's options menu and add a second song to
 * it, and reorder a playlist's songs by dragging them in the editor. Each test signs in the same
 * user in setUp. Whichever activity controller a test built last is kept in the shared controller
 * field, so tearDown can pause, stop and destroy it before it stops the player and shuts the
 * server down. Helpers open an album in the player, build feed cards from JSON, find the visible
 * grid and send a touch drag.
 */
package com.obvomex.ObvoMex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.dao.Playlist;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.AAPPlaylistActivity;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.fragment.activity.EditPlaylistFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.woxthebox.draglistview.DragListView;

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

import java.util.Arrays;
import java.util.List;

import server.BackendServer;

/**
 * The community's playlists, a playlist of the user's made from the player's
 * songs, and its songs reordered in the editor, all kept in the local store.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    /**
     * Stopped last in tearDown, after the activity and the player are shut down.
     */
    private BackendServer server;
    /**
     * Holds the most recently built activity controller, of any activity type. Tests reassign it
     * when they move to a new activity, so tearDown destroys the one still open.
     */
    private ActivityController<?> controller;

    @Before
    public void setUp() throws Exception {
        // Started before sign-in, so every screen built later in the test can reach it.
        server = TestBackend.start();
        MusicTestSupport.signInMaria();
    }

    @After
    public void tearDown() {
        // The controller is null when a test fails before building an activity; the null check
        // keeps tearDown from hiding that failure with a NullPointerException.
        if (controller != null) controller.pause().stop().destroy();
        MusicTestSupport.stopPlayer();
        server.stop();
    }

    @Test
    public void communityPlaylistsListAndOneOpensInThePlayer() throws Exception {
        // the feed's menu opens the user's own playlists; the community's are the other page
        Intent intent = MusicTestSupport.fromFeedMenu("My playlists");
        // setup() takes the activity through create, start, resume and visible, so its view tree
        // exists before the tab is looked up.
        ActivityController<AdvanceAudioPlayerActivity> c = Robolectric.buildActivity(AdvanceAudioPlayerActivity.class, intent).setup();
        controller = c;
        AdvanceAudioPlayerActivity activity = c.get();
        // The tab can appear after setup, so the test idles until the community tab exists instead
        // of clicking at once.
        TestBackend.idleUntil(() -> activity.findViewById(R.id.tab_cms_playlists) != null);
        activity.findViewById(R.id.tab_cms_playlists).performClick();
        // Waits for exactly three grid children, the three playlists asserted next, before it
        // reads their titles in display order.
        TestBackend.idleUntil(() -> grid(activity) != null && grid(activity).getChildCount() == 3);
        assertEquals(Arrays.asList("Race Day Mix", "Long Run Sunday", "Recovery Week"), MusicTestSupport.gridTitles(grid(activity)));

        // Tapping the first playlist fills the player's track list with its four songs; the next
        // wait holds until playback has moved to that playlist's song.
        grid(activity).getChildAt(0).performClick();
        TestBackend.idleUntil(() -> activity.findViewById(R.id.player_tracks) != null
                && ((RecyclerView) activity.findViewById(R.id.player_tracks)).getAdapter().getItemCount() == 4);
        TestBackend.idleUntil(() -> "Kick to the Finish".equals(((TextView) activity.findViewById(R.id.player_now_title)).getText().toString()));
    }

    /**
     * A screen 1000dp tall lets all three album tracks be laid out;
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, and the test
     * taps the third one.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void aPlaylistIsMadeFromTheSongsOptionsAndASongAddedToIt() throws Exception {
        AdvanceAudioPlayerActivity player = openAlbumInPlayer();
        RecyclerView tracks = player.findViewById(R.id.player_tracks);

        // first song: options, "New playlist", named
        tracks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_more_options).performClick();
        // In the song's options dialog, item 1 starts a new playlist and item 0 (used below) adds
        // the song to an existing one. The latest dialog is read again afterwards because the
        // click replaces the options dialog with the naming dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nameDialog.findViewById(R.id.new_playlist_name)).setText("Tempo runs");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait is on the local store, not on the UI, because the store is what the later
        // assertions read.
        TestBackend.idleUntil(() -> AppDelegate.getDataContext().isPlaylistAlreadyInserted("Tempo runs"));

        // third song: options, "Add to a playlist", the playlist picked
        tracks.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_more_options).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Choosing "Add to a playlist" only starts the picker activity; Robolectric records that
        // intent without launching it, so the test builds the picker from the intent itself.
        Intent pick = shadowOf(player).getNextStartedActivity();
        // The player is paused and stopped the way it would be when the picker covers it, and the
        // controller field then switches to the picker.
        controller.pause().stop();
        ActivityController<AAPPlaylistActivity> picker = Robolectric.buildActivity(AAPPlaylistActivity.class, pick).setup();
        controller = picker;
        // The picker lists only the playlist the user made above.
        TestBackend.idleUntil(() -> grid(picker.get()) != null && grid(picker.get()).getChildCount() == 1);
        assertEquals(Arrays.asList("Tempo runs"), MusicTestSupport.gridTitles(grid(picker.get())));
        grid(picker.get()).getChildAt(0).performClick();

        // Exactly one playlist exists, and its song ids are stored as a single space-separated
        // string: 9101 from when it was created with the first song, then 9103 added for the third
        // song.
        List<Playlist> playlists = AppDelegate.getDataContext().getListOfPlaylist();
        assertEquals(1, playlists.size());
        assertEquals("9101 9103", playlists.get(0).getSongIdArray());
        // The added song is also stored locally by id, with its feed card kept as JSON, so its
        // title can be read back from the store.
        assertEquals("First Light", AppDelegate.getDataContext().getSong("9103").getItem().getContent().getTitle());
    }

    @Test
    public void songsDraggedInTheEditorKeepTheirNewOrder() throws Exception {
        // The playlist is built straight in the local store, not through the UI: it is created
        // with one song, the other two songs are inserted as Song rows holding their cards as
        // JSON, and the id string is then set to all three and saved.
        Playlist playlist = AppUtils.createLocalPlaylist("Long run", card("9101", "Sunrise Stride"));
        for (NewsFeedItem song : new NewsFeedItem[]{card("9102", "Riverside Road"), card("9103", "First Light")}) {
            AppDelegate.getDataContext().insertSongs(new com.obvomex.ObvoMex.dao.Song(song.getId(),
                    ConversionHelper.objectToJson(song), false, 1, null, -1, -1, null));
        }
        // The starting order that the drag is checked against: 9101, 9102, 9103.
        playlist.setSongIdArray("9101 9102 9103");
        AppDelegate.getDataContext().updatePlaylist(playlist);

        // Opens the editor in edit mode, with the playlist's numeric id passed as a string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AAPPlaylistActivity.class)
                .putExtra(AAPPlaylistActivity.EXTRA_MODE, AAPPlaylistActivity.MODE_EDIT)
                .putExtra(EditPlaylistFragment.ID, String.valueOf(playlist.getId()));
        ActivityController<AAPPlaylistActivity> editor = Robolectric.buildActivity(AAPPlaylistActivity.class, intent).setup();
        controller = editor;
        AAPPlaylistActivity activity = editor.get();
        DragListView list = activity.findViewById(R.id.drag_list_view);
        // The list is measured and laid out explicitly at 480 by 1600 pixels, so its rows get real
        // bounds for the touch coordinates below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // The list has four children for three songs. The test treats child 1 as the first song
        // and child 3 as the last, so child 0 is not a song row the drag uses.
        TestBackend.idleUntil(() -> list.getRecyclerView().getChildCount() == 4);

        // the last song's handle dragged above the first song
        View last = list.getRecyclerView().getChildAt(3);
        View first = list.getRecyclerView().getChildAt(1);
        // One fixed x of 20 pixels is used for every event, so the drag moves only vertically.
        float x = 20;
        // The drag runs from the middle of the last row to 2 pixels below the top of the first
        // song's row, so the dropped song lands above it. For example, a last row with top 300 and
        // height 100 starts the drag at y = 350.
        drag(list, x, last.getTop() + last.getHeight() / 2f, first.getTop() + 2);
        TestBackend.idleUntil(() -> !list.isDragging());
        // Tapping Done in the action bar's custom view writes the new order back to the store,
        // which the assertion then reads.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.tvDone).performClick();

        Playlist saved = AppDelegate.getDataContext().getPlaylist(playlist.getId());
        // trim() makes the check ignore spaces at either end of the stored string.
        assertEquals("9103 9101 9102", saved.getSongIdArray().trim());
    }

    /**
     * Sends a made-up touch gesture: a down at fromY, ten moves 16 ms apart that step evenly
     * toward toY, and an up at toY 200 ms after the down. Each step covers one tenth of the
     * distance, so going from 350 to 102 the first move lands at 325.2. The wait after each move,
     * whose condition is always true, only gives pending main-thread work a chance to run before
     * the next position.
     */
    private static void drag(View view, float x, float fromY, float toY) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y, 0));
            TestBackend.idleUntil(() -> true);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /**
     * Opens the player tab with a bundle built for album 7001, "Morning Miles". It then waits
     * until the adapter reports three items and three rows are laid out, and checks that the third
     * row has a view holder, because the options test taps that row.
     */
    private AdvanceAudioPlayerActivity openAlbumInPlayer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvanceAudioPlayerActivity.class)
                .putExtra(AdvanceAudioPlayerActivity.EXTRA_TAB, AdvanceAudioPlayerActivity.TAB_PLAYER)
                .putExtra(AdvanceAudioPlayerActivity.EXTRA_PLAYER_BUNDLE,
                        ApplicationPager.createBundleFromFav(7001, "", "Morning Miles", null, 3));
        ActivityController<AdvanceAudioPlayerActivity> c = Robolectric.buildActivity(AdvanceAudioPlayerActivity.class, intent).setup();
        controller = c;
        AdvanceAudioPlayerActivity activity = c.get();
        RecyclerView tracks = activity.findViewById(R.id.player_tracks);
        TestBackend.idleUntil(() -> tracks.getAdapter().getItemCount() == 3 && tracks.getChildCount() == 3);
        assertNotNull(tracks.findViewHolderForAdapterPosition(2));
        return activity;
    }

    /**
     * Builds a minimal AudioTrack feed card from JSON, using the same number for _id and the
     * content id. The id is inserted without quotes, so it must be numeric, and the title is
     * inserted without escaping, so a title containing a double quote would break the JSON.
     */
    private static NewsFeedItem card(String id, String title) {
        return ConversionHelper.objectFromJson("{\"_id\":" + id + ",\"type\":\"AudioTrack\",\"content\":{\"id\":" + id
                + ",\"title\":\"" + title + "\"}}", NewsFeedItem.class);
    }

    /**
     * Returns whatever findVisible finds for grid_view under the whole window; the callers check
     * it for null because no grid may be showing yet.
     */
    private static GridView grid(android.app.Activity activity) {
        return (GridView) MusicTestSupport.findVisible(activity.getWindow().getDecorView(), R.id.grid_view);
    }
}
