package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * A feed topic ("featured feed") of the community.
 */
public class FeaturedFeeds extends Response {
    private Integer _id;

    public Integer get_id() {
        return _id;
    }

    // profile
    /**
     * How the topic is unlocked: 0 open to all, otherwise locked (VIP or coins).
     */
    private int unlock_type;

    public int getUnlockType() {
        return unlock_type;
    }
}
