package com.obvomex.ObvoMex.audioplayer;

import android.content.Context;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

import java.io.File;

/**
 * Where the audio of a card downloaded to the device is kept (BaseFragment.downloadSong puts it
 * there): one file per card in the app's "downloads" folder. The player plays a kept track from
 * its file.
 */
public class AudioDownloads {

    /** The file of a card's track (it may not exist yet). */
    public static File fileFor(Context context, String cardId) {
        return new File(new File(context.getFilesDir(), "downloads"), "card_" + cardId + ".audio");
    }

    public static boolean isDownloaded(Context context, NewsFeedItem card) {
        File file = fileFor(context, card.getId());
        return file.isFile() && file.length() > 0;
    }
}
