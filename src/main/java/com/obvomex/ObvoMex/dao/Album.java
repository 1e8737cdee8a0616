package com.obvomex.ObvoMex.dao;

/**
 * An album the user marked as a favourite, as the local store keeps it.
 */
public class Album {
    private final String albumId;
    private final int feedId;
    private final String title;
    private final String discription;
    private final String imgUrl;
    private final int active_audio_tracks_count;

    public Album(String albumId, int feedId, String title, String discription, String imgUrl,
                 int active_audio_tracks_count) {
        this.albumId = albumId;
        this.feedId = feedId;
        this.title = title;
        this.discription = discription;
        this.imgUrl = imgUrl;
        this.active_audio_tracks_count = active_audio_tracks_count;
    }

    public String getAlbumId() {
        return albumId;
    }

    /**
     * The feed the album belongs to; 0 when unknown.
     */
    public int getFeedId() {
        return feedId;
    }

    public String getTitle() {
        return title;
    }

    public String getDiscription() {
        return discription;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getActive_audio_tracks_count() {
        return active_audio_tracks_count;
    }
}
