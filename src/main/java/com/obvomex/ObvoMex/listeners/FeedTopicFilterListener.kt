/*
 * Contract to clear all filters and report the current feed topic filter ids.
 */
package com.obvomex.ObvoMex.listeners

interface FeedTopicFilterListener {
    fun clearAllFilters()
    fun getFeedTopicFilterIds() : List<String>
}
