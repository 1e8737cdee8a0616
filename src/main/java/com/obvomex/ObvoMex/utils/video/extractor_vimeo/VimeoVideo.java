package com.obvomex.ObvoMex.utils.video.extractor_vimeo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Vimeo video's playable streams: the progressive files by height ("1080p", "720p" ...) and
 * the adaptive (HLS) address.
 */
public class VimeoVideo {
    private final Map<String, String> streams = new LinkedHashMap<>();
    private final String hlsStream;

    VimeoVideo(Map<String, String> streams, String hlsStream) {
        this.streams.putAll(streams);
        this.hlsStream = hlsStream;
    }

    /**
     * The progressive stream of the highest quality, else the adaptive one, else null.
     */
    public String getBestStream() {
        String best = null;
        int bestHeight = -1;
        for (Map.Entry<String, String> e : streams.entrySet()) {
            int height = height(e.getKey());
            if (height > bestHeight) {
                bestHeight = height;
                best = e.getValue();
            }
        }
        return best != null ? best : hlsStream;
    }

    private static int height(String quality) {
        try {
            return Integer.parseInt(quality.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
