/*
 * Shows a tabbed filter panel for the feed. It has a topic tab and, only when groups are active
 * and the client enables feed groups, a groups tab. Each child fragment is kept both as a typed
 * reference and as a listener. The apply and remove buttons read or clear filters through those
 * listeners and report the result to feedFilterListener. initUI must run after the view exists,
 * because it finds the pager and tabs through requireView.
 */
package com.obvomex.ObvoMex.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.listeners.FeedFilterListener
import com.obvomex.ObvoMex.listeners.FeedTopicFilterListener
import com.obvomex.ObvoMex.listeners.GroupFilterListener
import com.obvomex.ObvoMex.ui.FeedGroupFilterFragment
import com.obvomex.ObvoMex.ui.adapter.FeedFilterDrawerPagerAdapter
import com.obvomex.ObvoMex.ui.widget.base.BaseButtonTF
import com.obvomex.ObvoMex.utils.AppUtils

class FeedFiltersFragment : BaseFragment() {

    /**
     * These listener views of the child fragments stay null if no activity was available in
     * initUI, or for groups when that tab is not built, so calls through them are skipped.
     */
    private var feedTopicFilterListener: FeedTopicFilterListener? = null
    private var groupFilterListener: GroupFilterListener? = null

    /**
     * The host sets this to receive applied filters; while it is null, the buttons only affect the
     * child fragments.
     */
    var feedFilterListener: FeedFilterListener? = null

    private lateinit var pagerAdapter: FeedFilterDrawerPagerAdapter
    private lateinit var feedTopicFilterFragment: FeedTopicFilterFragment
    /**
     * This is initialized only when the groups tab is added, which is why refresh checks
     * isInitialized before using it.
     */
    private lateinit var groupNavigationFragment: FeedGroupFilterFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feed_filters, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        setListeners()
    }

    private fun initUI() {
        getLifecycleActivity()?.let { context ->
            pagerAdapter = FeedFilterDrawerPagerAdapter(context, childFragmentManager)
            // The topic fragment is added first, so it is the first page and tab; fragments and
            // titles are appended in pairs to keep their indexes matched.
            feedTopicFilterFragment = FeedTopicFilterFragment.newInstance()
            feedTopicFilterListener = feedTopicFilterFragment
            pagerAdapter.filterFragmentList.add(feedTopicFilterFragment)
            pagerAdapter.titleList.add(getString(R.string.txt_feed_topic))

            // The groups tab is only shown when groups are active and enabled for the feed
            if (AppUtils.isGroupActive() && AppSession.getInstance().obvoMexClient.isFeedGroupsEnabled) {
                groupNavigationFragment = FeedGroupFilterFragment()
                groupFilterListener = groupNavigationFragment
                pagerAdapter.filterFragmentList.add(groupNavigationFragment)
                pagerAdapter.titleList.add(getString(R.string.text_groups))
            }
            requireView().findViewById<ViewPager>(R.id.filter_pager).apply {
                adapter = pagerAdapter
                // ViewPager treats a limit below 1 as 1, so one page on each side is still kept
                // alive.
                offscreenPageLimit = 0
            }
        }
        requireView().findViewById<TabLayout>(R.id.tab_layout).apply {
            setTabTextColors(
                    ContextCompat.getColor(getLifecycleActivity()!!, R.color.c_a2a2a2),
                    AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()),
            )
            setSelectedTabIndicatorColor(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity()))
            // The tabs take their labels from the pager adapter's titleList, in the order the
            // pages were added.
            setupWithViewPager(requireView().findViewById(R.id.filter_pager))
        }
    }

    /**
     * This has no effect if it is called before initUI has created the topic fragment.
     */
    fun setFavouriteSelectionIds(favSelectionIds: HashSet<Int>) {
        if (::feedTopicFilterFragment.isInitialized) {
            feedTopicFilterFragment.setFavouriteSelectionIds(favSelectionIds)
        }
    }

    fun refresh() {
        if (::groupNavigationFragment.isInitialized) {
            groupNavigationFragment.refresh()
        }
    }

    private fun setListeners() {
        requireView().findViewById<BaseButtonTF>(R.id.button_apply).setOnClickListener {
            applyFeedFilters()
        }
        requireView().findViewById<BaseButtonTF>(R.id.button_remove).setOnClickListener {
            clearAllFilters()
        }
    }

    private fun applyFeedFilters() {
        val topicIds = feedTopicFilterListener?.getFeedTopicFilterIds()
        val groupFilterIds = groupFilterListener?.getGroupFilterIds()

        // Either id set may be null when its tab was never created.
        feedFilterListener?.onApplyFeedFilter(topicIds, groupFilterIds)
    }

    private fun clearAllFilters() {
        feedTopicFilterListener?.clearAllFilters()
        groupFilterListener?.clearAllFilters()

        // Passing null for both id sets tells the host that no topic or group filter applies after
        // everything is cleared.
        feedFilterListener?.onApplyFeedFilter(null, null)
    }

    companion object {
        @JvmStatic
        fun newInstance() = FeedFiltersFragment()
    }
}
