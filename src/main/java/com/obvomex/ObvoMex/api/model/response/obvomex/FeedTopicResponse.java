package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * The feed topics the community offers.
 */
public class FeedTopicResponse extends Response {
}
