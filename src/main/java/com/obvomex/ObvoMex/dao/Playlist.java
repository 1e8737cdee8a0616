package com.obvomex.ObvoMex.dao;

/**
 * A playlist the user made on this device. Its songs are the ids in songIdArray, separated by
 * single spaces, in play order; each id names a stored Song.
 */
public class Playlist {
    /**
     * Given by the local store when the playlist is first saved; null before.
     */
    private Long id;
    private String name;
    private String description;
    private String thumb;
    private String songIdArray;

    public Playlist(Long id, String name, String description, String thumb, String songIdArray) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.thumb = thumb;
        this.songIdArray = songIdArray;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The path of the picked cover image, or null.
     */
    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * Never null: an empty playlist gives "".
     */
    public String getSongIdArray() {
        return songIdArray == null ? "" : songIdArray;
    }

    public void setSongIdArray(String songIdArray) {
        this.songIdArray = songIdArray;
    }
}
