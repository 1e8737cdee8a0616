package com.obvomex.ObvoMex.audioplayer;

import android.content.Context;

/**
 * The app-wide music mini bar shown over the screens while a song plays.
 */
public class MusicBar {
    private static MusicBar instance;
    private final Context context;
    private boolean visible;

    private MusicBar(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MusicBar getMusicBarInstance(Context context) {
        if (instance == null) instance = new MusicBar(context);
        return instance;
    }

    public void hideMusicBar() {
        visible = false;
    }
}
