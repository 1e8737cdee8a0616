/*
 * Callback that receives the chosen feed and group ids, either of which may be null.
 */
package com.obvomex.ObvoMex.listeners

interface FeedFilterListener {
    fun onApplyFeedFilter(
        feedIds: List<String>?,
        groupIds: List<String>?
    )
}
