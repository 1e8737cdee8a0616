package com.obvomex.ObvoMex.api.model.response.obvomex;

/**
 * Settings of the advanced audio player: whether it is on, its colours and the VIP text shown when
 * a song is locked.
 */
public class AapSetting {

    private boolean is_aap_enable;
    private boolean is_favorites;
    private String aap_bck_color;
    private String aap_vip_desc;
    private int music_bar_setting;
    private String song_name;

    public boolean is_aap_enable() {
        return is_aap_enable;
    }

    public boolean is_favorites() {
        return is_favorites;
    }

    public String getAap_bck_color() {
        return aap_bck_color;
    }

    public String getAap_vip_desc() {
        return aap_vip_desc;
    }

    public int getMusic_bar_setting() {
        return music_bar_setting;
    }

    public String getSong_name() {
        return song_name;
    }

    // music: the names the community gives its music screens, and how the mini bar opens
    private String favorites;
    private String album_plural_name;
    private String song_plural_name;
    private boolean music_bar_default_open;

    /** The community's name for favourites ("Favourites" when blank). */
    public String getFavorites() {
        return favorites;
    }

    public String getAlbum_plural_name() {
        return album_plural_name;
    }

    public String getSong_plural_name() {
        return song_plural_name;
    }

    /** Whether the mini bar opens expanded on each screen. */
    public boolean isMusic_bar_default_open() {
        return music_bar_default_open;
    }
}
