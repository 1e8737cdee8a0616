/*
 * Stand-in for the maker's youtube_extractor module, which reads a YouTube page to find the
 * video's stream address (YouTube's servers can't be reached here): extraction always fails,
 * on the main thread, saying so.
 */
package com.obvomex.youtube_extractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class YoutubeExtractor {
    private final String url;
    private final YouTubeExtractionCallback callback;

    public YoutubeExtractor(Context context, String url, YouTubeExtractionCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void extract() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed("YouTube can't be reached to extract " + url));
    }
}
