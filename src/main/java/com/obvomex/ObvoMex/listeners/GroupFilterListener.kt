/*
 * Contract to clear all filters and report the current group filter ids.
 */
package com.obvomex.ObvoMex.listeners

interface GroupFilterListener {
    fun clearAllFilters()
    fun getGroupFilterIds(): List<String>
}
