/*
 * Holds the filter pages of the feed filter drawer as two lists that callers fill directly, one of
 * fragments and one of tab titles, and serves them to the pager by position.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.obvomex.ObvoMex.ui.fragment.BaseFragment

class FeedFilterDrawerPagerAdapter(
    val context: Context,
    fragmentManager: FragmentManager,
) : FragmentPagerAdapter(fragmentManager) {

    /**
     * Parallel to titleList: the title at index i labels the fragment at index i, and getCount
     * reads only this list, so titleList needs at least as many entries.
     */
    val filterFragmentList: ArrayList<BaseFragment> = arrayListOf()
    val titleList: ArrayList<String> = arrayListOf()

    override fun getCount(): Int {
        return filterFragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        return filterFragmentList[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titleList[position]
    }
}
