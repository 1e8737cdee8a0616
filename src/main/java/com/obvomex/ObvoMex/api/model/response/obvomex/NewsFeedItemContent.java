package com.obvomex.ObvoMex.api.model.response.obvomex;

/**
 * The content block of a feed card: its title and caption.
 */
public class NewsFeedItemContent {

    private String title;
    private String caption;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
