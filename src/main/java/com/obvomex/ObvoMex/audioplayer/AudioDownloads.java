package com.obvomex.ObvoMex.audioplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.utils.StorageUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Audio tracks kept on the device to play offline: one file per track in the app's directory
 * (StorageUtils), fetched in the background with its progress told on the main thread.
 */
public class AudioDownloads {

    /** Told how one download goes; every call comes on the main thread. */
    public interface Listener {
        void onStarted(long downloadId, NewsFeedItem item);

        void onProgress(long downloadId, NewsFeedItem item, int percent, long bytesReceived);

        void onFinished(long downloadId, NewsFeedItem item);

        void onFailed(NewsFeedItem item);
    }

    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Where the tracks are kept. */
    public static File directory(Context context) {
        File dir = new File(StorageUtils.getApplicationDirectory(context), "audio");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /** The file of a track (it may not exist yet). */
    public static File fileFor(Context context, String songId) {
        return new File(directory(context), songId + ".audio");
    }

    public static boolean isDownloaded(Context context, String songId) {
        File file = fileFor(context, songId);
        return file.isFile() && file.length() > 0;
    }

    /** Removes a kept track; true when a file was removed. */
    public static boolean delete(Context context, String songId) {
        return fileFor(context, songId).delete();
    }

    /**
     * Fetches the track's audio into its file (a partial file is removed when the download fails).
     * Returns the download's id.
     */
    public static long download(Context context, final NewsFeedItem item, final Listener listener) {
        final long id = SEQUENCE.incrementAndGet();
        final String url = item.getContent() == null ? null : item.getContent().getAudio_url();
        final File target = fileFor(context.getApplicationContext(), item.getId());
        listener.onStarted(id, item);
        new Thread(() -> {
            File partial = new File(target.getPath() + ".part");
            try {
                if (StringUtils.isBlank(url)) throw new java.io.IOException("no audio address");
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                int status = connection.getResponseCode();
                if (status < 200 || status >= 300) throw new java.io.IOException("HTTP " + status);
                long total = connection.getContentLengthLong();
                long received = 0;
                int lastPercent = -1;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[16384];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        received += n;
                        int percent = total > 0 ? (int) (received * 100 / total) : 0;
                        if (percent != lastPercent && percent < 100) {
                            lastPercent = percent;
                            final long bytes = received;
                            MAIN.post(() -> listener.onProgress(id, item, percent, bytes));
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                if (!partial.renameTo(target)) throw new java.io.IOException("can't keep " + target);
                MAIN.post(() -> listener.onFinished(id, item));
            } catch (Exception e) {
                AndroidLogger.logException("download " + url + ": " + e);
                partial.delete();
                MAIN.post(() -> listener.onFailed(item));
            }
        }, "audio-download").start();
        return id;
    }
}
