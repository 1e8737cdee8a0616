/*
 * Stand-in for the Brightcove player SDK's Catalog (the Brightcove Playback API of one account,
 * not reachable here): a lookup by video id answers, on the main thread, with the video whose
 * source is that account's playback address for the id, in its 1280x720 rendition. An empty id
 * is an error.
 */
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brightcove.player.model.Video;

import java.util.Collections;

public class Catalog {
    private static final String PLAYBACK_API = "https://edge.api.brightcove.com/playback/v1/accounts/";

    private final String accountId;
    private final String policyKey;
    private final Handler main = new Handler(Looper.getMainLooper());

    public Catalog(String accountId, String policyKey) {
        this.accountId = accountId;
        this.policyKey = policyKey;
    }

    public void findVideoByID(final String videoId, final VideoListener listener) {
        main.post(() -> {
            if (TextUtils.isEmpty(videoId)) {
                listener.onError(Collections.singletonList(new CatalogError("No video id")));
            } else if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(policyKey)) {
                listener.onError(Collections.singletonList(new CatalogError("No Brightcove account")));
            } else {
                listener.onVideo(new Video(videoId, PLAYBACK_API + accountId + "/videos/" + videoId, 1280, 720));
            }
        });
    }
}
