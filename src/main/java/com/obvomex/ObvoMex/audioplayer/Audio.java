package com.obvomex.ObvoMex.audioplayer;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;

/**
 * One track of the audio player's queue: what plays (its address) and what the player and the
 * mini bar show of it. A locked track (one the user has not unlocked) is listed but not played.
 */
public class Audio {
    private final String id;
    private final String title;
    private final String albumName;
    private final String artist;
    private final String url;
    private final String imageUrl;
    private final int position;
    private final boolean locked;

    public Audio(String id, String title, String albumName, String artist, String url, String imageUrl,
                 int position, boolean locked) {
        this.id = id;
        this.title = title;
        this.albumName = albumName;
        this.artist = artist;
        this.url = url;
        this.imageUrl = imageUrl;
        this.position = position;
        this.locked = locked;
    }

    /**
     * The track of an audio card at the given place of the queue; a track kept on the device
     * plays from its file.
     */
    public static Audio fromCard(NewsFeedItem card, int position) {
        NewsFeedItemContent content = card.getContent() == null ? new NewsFeedItemContent() : card.getContent();
        android.content.Context context = com.obvomex.ObvoMex.AppDelegate.getAppContext();
        String url = com.obvomex.ObvoMex.utils.StringUtils.isBlank(content.getAudio_url()) ? content.getUrl() : content.getAudio_url();
        if (context != null && AudioDownloads.isDownloaded(context, card)) {
            url = AudioDownloads.fileFor(context, card.getId()).getPath();
        }
        return new Audio(card.getId(), content.getTitle(), content.getAlbum_name(), content.getArtist(),
                url, content.getImageUrl(), position, card.getUnlockType() != 0);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** The track's place in the queue (and in getOriginalPlaylist). */
    public int getPosition() {
        return position;
    }

    public boolean isLocked() {
        return locked;
    }
}
