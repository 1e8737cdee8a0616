package com.obvomex.ObvoMex.music;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.Screens;
import com.obvomex.ObvoMex.TestBackend;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of the music tests: maria signed in with the stand-in's client settings, tracks
 * that "play" under Robolectric, the app from its launcher to an entry of the feed's menu, and
 * reading what a grid shows.
 */
final class MusicTestSupport {
    private MusicTestSupport() {
    }

    /** maria signed in, the client settings loaded as the session start loads them. */
    static void signInMaria() {
        Screens.saveMaria();
        AppSession.getInstance().setObvoMexClient((ObvoMexClient) AppDelegate.getAPIClient()
                .requestSync(RequestType.GetObvoMexClient, RequestBuilder.getBuilder().build()));
        AppDelegate.getInstance().setGenreItemList(new ArrayList<>());
        // every track address "plays" for three minutes, ready at once
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    /** Stops what a test left playing. */
    static void stopPlayer() {
        AudioPlayerInterface.getInstance(RuntimeEnvironment.getApplication()).stop();
    }

    /** The titles the grid's cells show, in order. */
    static List<String> gridTitles(GridView grid) {
        List<String> titles = new ArrayList<>();
        if (grid == null || grid.getAdapter() == null) return titles;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            titles.add(((TextView) cell.findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    /** The first visible view with this id under root, or null. */
    static View findVisible(View root, int id) {
        if (root.getId() == id && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findVisible(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The app from its launcher to the feed it opens. */
    static FeedActivity openFeed() throws InterruptedException {
        return Screens.launch(FeedActivity.class);
    }

    /**
     * The app from its launcher to the feed, then the entry of the feed's menu drawer (a topic or
     * a shortcut) tapped: the screen it starts.
     */
    static Intent fromFeedMenu(String entry) throws Exception {
        FeedActivity feed = openFeed();
        feed.findViewById(R.id.home_button_ic).performClick();
        // the drawer's list (the drawer itself may still be sliding in), after the communities' place
        ViewGroup drawer = feed.findViewById(R.id.navDrawerContainerLayout);
        TestBackend.idleUntil(() -> {
            // every row laid out, as on a tall screen
            View list = drawer.findViewById(R.id.recycler_view);
            if (list == null || drawer.getChildCount() < 2) return false;
            list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 600, 6000);
            return Screens.find(drawer.getChildAt(1), entry) != null;
        });
        shadowOf(Looper.getMainLooper()).idle();
        View view = Screens.find(drawer.getChildAt(1), entry);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        return shadowOf(feed).getNextStartedActivity();
    }
}
