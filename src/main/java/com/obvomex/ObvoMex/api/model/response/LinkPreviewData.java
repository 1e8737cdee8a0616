package com.obvomex.ObvoMex.api.model.response;

/**
 * The preview of a link in a post's text, as the server fetched it: the page's title, text, image
 * and address.
 */
public class LinkPreviewData {
    private String url;
    private String title;
    private String description;
    private String image_url;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return image_url;
    }
}
