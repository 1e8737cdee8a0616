package com.obvomex.ObvoMex.dao;

/**
 * A song added to one or more local playlists: the feed item it came from (as JSON) and its
 * download state. count says how many times the song was added to a playlist.
 */
public class Song {
    private final String songId;
    private final String item;
    private final boolean downloaded;
    private int count;
    /**
     * Where the downloaded file is; null when not downloaded.
     */
    private final String filePath;
    /**
     * The download's id and progress; -1 when no download ran.
     */
    private final int downloadId;
    private final int downloadProgress;
    private final String downloadedOn;

    public Song(String songId, String item, boolean downloaded, int count, String filePath,
                int downloadId, int downloadProgress, String downloadedOn) {
        this.songId = songId;
        this.item = item;
        this.downloaded = downloaded;
        this.count = count;
        this.filePath = filePath;
        this.downloadId = downloadId;
        this.downloadProgress = downloadProgress;
        this.downloadedOn = downloadedOn;
    }

    public String getSongId() {
        return songId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    // music
    /** The feed item (audio card) the song was made from, or null when its JSON is unreadable. */
    public com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem getItem() {
        try {
            return com.obvomex.ObvoMex.utils.ConversionHelper.objectFromJson(item,
                    com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
