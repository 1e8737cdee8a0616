package com.obvomex.ObvoMex.dao;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the first YouTube link in a message's text, for the link preview.
 */
final class YoutubeLinks {
    private static final Pattern LINK = Pattern.compile(
            "(?:https?://)?(?:www\\.|m\\.)?(?:youtube\\.com/(?:watch\\?(?:\\S*?&)?v=|embed/|shorts/)|youtu\\.be/)([\\w-]{11})\\S*",
            Pattern.CASE_INSENSITIVE);

    private YoutubeLinks() {
    }

    /**
     * The first YouTube link as written, or null.
     */
    static String link(String text) {
        if (text == null) return null;
        Matcher matcher = LINK.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * The preview image of the first linked video, or null.
     */
    static String preview(String text) {
        if (text == null) return null;
        Matcher matcher = LINK.matcher(text);
        return matcher.find() ? "https://img.youtube.com/vi/" + matcher.group(1) + "/0.jpg" : null;
    }
}
