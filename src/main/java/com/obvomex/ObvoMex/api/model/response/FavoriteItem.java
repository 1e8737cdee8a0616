package com.obvomex.ObvoMex.api.model.response;

/**
 * One favourited post: the feed card or forum post it is, and the discussion group that holds it.
 */
public class FavoriteItem {

    private String _id;
    private String feed_id;
    private String group_uuid;
    private String type;
    private String title;
    private String image_url;
    private String created_at;

    public String get_id() {
        return _id;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public String getGroup_uuid() {
        return group_uuid;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getCreated_at() {
        return created_at;
    }
}
