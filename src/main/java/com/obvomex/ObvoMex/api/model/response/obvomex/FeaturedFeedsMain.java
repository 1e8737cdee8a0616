package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.List;

/**
 * The list of the community's feed topics.
 */
public class FeaturedFeedsMain extends Response {
    private List<FeaturedFeeds> featured_feeds;

    public List<FeaturedFeeds> getFeatured_feeds() {
        return featured_feeds;
    }
}
