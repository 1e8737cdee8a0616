/* Stand-in for the Brightcove player SDK's Video: a catalog video, its id, source address and frame size. */
package com.brightcove.player.model;

public class Video {
    private final String id;
    private final String sourceUrl;
    private final int width;
    private final int height;

    public Video(String id, String sourceUrl, int width, int height) {
        this.id = id;
        this.sourceUrl = sourceUrl;
        this.width = width;
        this.height = height;
    }

    public String getId() {
        return id;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
