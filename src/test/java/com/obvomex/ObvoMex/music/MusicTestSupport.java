package com.obvomex.ObvoMex.music;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of the music tests: maria signed in with the stand-in's client settings, tracks
 * that "play" under Robolectric, and reading what a grid shows.
 */
final class MusicTestSupport {
    private MusicTestSupport() {
    }

    /** maria signed in, the client settings loaded as the session start loads them. */
    static void signInMaria() {
        AppSession.getInstance().setMainUser(ConversionHelper.objectFromJson(
                "{\"_id\":\"u100\",\"username\":\"maria\",\"access_token\":\"tok-maria\"}", MainUser.class));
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
}
