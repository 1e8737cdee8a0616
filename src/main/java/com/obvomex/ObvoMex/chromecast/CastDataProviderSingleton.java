package com.obvomex.ObvoMex.chromecast;

import android.content.Context;

/**
 * The state of a cast session: whether a cast device is connected, its name and the title of what
 * it plays. The session's owner sets it; the mini bars read it.
 */
public class CastDataProviderSingleton {
    private static CastDataProviderSingleton instance;
    private boolean castConnected;
    private String deviceName;
    private String mediaTitle;
    private boolean mediaPlaying;

    public static synchronized CastDataProviderSingleton getInstance() {
        if (instance == null) instance = new CastDataProviderSingleton();
        return instance;
    }

    public static CastDataProviderSingleton getInstance(Context context) {
        return getInstance();
    }

    public boolean isCastConnected() {
        return castConnected;
    }

    /** A session started (with the device's name) or ended (null). */
    public void setCastDevice(String deviceName) {
        this.deviceName = deviceName;
        this.castConnected = deviceName != null;
        if (!castConnected) {
            mediaTitle = null;
            mediaPlaying = false;
        }
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public void setMediaTitle(String mediaTitle) {
        this.mediaTitle = mediaTitle;
    }

    public boolean isMediaPlaying() {
        return mediaPlaying;
    }

    public void setMediaPlaying(boolean mediaPlaying) {
        this.mediaPlaying = mediaPlaying;
    }
}
