/*
 * Turns a Vimeo page address into a VimeoVideo: it reads the numeric id from the address,
 * downloads that video's player configuration and picks the stream addresses out of the JSON.
 * fetchVideoWithURL queues the whole job on one shared daemon thread, so requests run one after
 * another in arrival order and the caller is never held up. get does the HTTP request, parse reads
 * the JSON, and the listener is called on that worker thread.
 */
package com.obvomex.ObvoMex.utils.video.extractor_vimeo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the playable streams of a Vimeo video page ("vimeo.com/123", "player.vimeo.com/video/123")
 * from the Vimeo player's configuration of that video, in the background.
 */
public class VimeoExtractor {
    /**
     * The optional group is greedy, so the id is the run of digits after the last slash it can
     * take: "vimeo.com/channels/staff/456" gives 456, and "player.vimeo.com/video/123" gives 123.
     */
    private static final Pattern VIDEO_ID = Pattern.compile("vimeo\\.com/(?:.*/)?(\\d+)");
    private static final String CONFIG_URL = "https://player.vimeo.com/video/%s/config";
    private static final VimeoExtractor INSTANCE = new VimeoExtractor();

    /**
     * A single daemon worker runs the jobs one at a time, and a queued extraction does not keep
     * the JVM from exiting.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "vimeo-extractor");
        t.setDaemon(true);
        return t;
    });

    public static VimeoExtractor getInstance() {
        return INSTANCE;
    }

    /**
     * Looks up the video at url (referrer: the page a domain-restricted video is embedded in, or
     * null); the listener hears the video or why it failed.
     */
    public void fetchVideoWithURL(final String url, final String referrer, final OnVimeoExtractionListener listener) {
        executor.execute(() -> {
            try {
                // A null address is matched as an empty string, so it fails below like any other
                // non-Vimeo address.
                Matcher m = VIDEO_ID.matcher(url == null ? "" : url);
                if (!m.find()) throw new IllegalArgumentException("Not a Vimeo video address: " + url);
                String config = get(String.format(CONFIG_URL, m.group(1)), referrer);
                listener.onSuccess(parse(new JSONObject(config)));
            } catch (Exception e) {
                listener.onFailure(e);
            }
        });
    }

    /**
     * Never throws on a missing part: with no request.files it returns an empty map and a null HLS
     * address. Progressive files keep the array's order, keyed by quality ("" when absent); a
     * repeated quality keeps its first place but takes the later url.
     */
    static VimeoVideo parse(JSONObject config) {
        JSONObject files = config.optJSONObject("request") == null ? null
                : config.optJSONObject("request").optJSONObject("files");
        Map<String, String> streams = new LinkedHashMap<>();
        String hls = null;
        if (files != null) {
            JSONArray progressive = files.optJSONArray("progressive");
            if (progressive != null) {
                for (int i = 0; i < progressive.length(); i++) {
                    JSONObject file = progressive.optJSONObject(i);
                    if (file != null && file.has("url")) streams.put(file.optString("quality"), file.optString("url"));
                }
            }
            JSONObject hlsObject = files.optJSONObject("hls");
            if (hlsObject != null && hlsObject.optJSONObject("cdns") != null) {
                JSONObject cdns = hlsObject.optJSONObject("cdns");
                // The HLS address is taken only from the CDN that default_cdn names; any other
                // CDNs are ignored.
                JSONObject cdn = cdns.optJSONObject(hlsObject.optString("default_cdn"));
                if (cdn != null) hls = cdn.optString("url", null);
            }
        }
        return new VimeoVideo(streams, hls);
    }

    /**
     * Connecting and reading each wait at most 10 s. Any status other than 200 fails with an
     * IOException, the body is decoded as UTF-8, and the connection is closed in finally on both
     * paths.
     */
    private static String get(String address, String referrer) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (referrer != null) connection.setRequestProperty("Referer", referrer);
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) throw new IOException("Vimeo answered " + status);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }
}
