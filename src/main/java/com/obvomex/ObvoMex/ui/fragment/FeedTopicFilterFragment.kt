/*
 * Shows an expandable list of feed topics with subtopics that the user ticks to filter a feed, and
 * returns the chosen ids through FeedTopicFilterListener. onViewCreated builds the adapter and
 * view model, seeds adapter.selectedIds from the session user's saved topics, wires the listeners,
 * then shows the loader and starts the fetch. The observed feedTopicLiveData fills the adapter and
 * hides the loader. The click handlers read that same live data and edit adapter.selectedIds, the
 * selection set that getFeedTopicFilterIds and clearAllFilters read and reset. At most one group
 * stays expanded at a time.
 */
package com.obvomex.ObvoMex.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.FeedTopic
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.listeners.FeedTopicFilterListener
import com.obvomex.ObvoMex.ui.ApplicationPager
import com.obvomex.ObvoMex.ui.adapter.FeedTopicFilterAdapter
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener
import com.obvomex.ObvoMex.ui.viewmodel.UserFeedTopicSelectViewModel
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.gone
import com.obvomex.ObvoMex.utils.observe
import com.obvomex.ObvoMex.utils.visible
import kotlinx.android.synthetic.main.fragment_feed_topic_filter.*

class FeedTopicFilterFragment : BaseFragment(), FeedTopicFilterListener {

    private lateinit var adapter: FeedTopicFilterAdapter
    private lateinit var viewModel: UserFeedTopicSelectViewModel
    // Position of the group currently expanded, or -1 when none is, kept by the expand and
    // collapse listeners below.
    private var previousExpandedGroup = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feed_topic_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter must exist before initUI, which fills its selectedIds and attaches it to the
        // list.
        adapter = FeedTopicFilterAdapter(lifecycleActivity!!)
        viewModel = ViewModelProvider(this)[UserFeedTopicSelectViewModel::class.java]

        initUI()
        setListeners()
        setObservers()

        // The loader is hidden again by whichever observer fires, success or error.
        loaderview.visible()
        viewModel.fetchAvailableFeedTopics()
    }

    private fun initUI() {
        list_feed_topic.setGroupIndicator(null)
        val mainUser = AppSession.getInstance().mainUser
        val selectedFeedTopics = mainUser.selectedFeedTopics
        // Saved topic ids are strings, and Integer.parseInt throws NumberFormatException on any
        // that is not numeric.
        selectedFeedTopics?.let { adapter.selectedIds.addAll(it.map { itemId -> Integer.parseInt(itemId) }) }
        list_feed_topic.setAdapter(adapter)
        // The settings button is shown only when the client enables subtopics and the user is not
        // a guest.
        if (AppSession.getInstance().obvoMexClient.isEnableFeedSubTopic && !AppSession.getInstance().mainUser.isGuest) {
            fab_settings.visible()
        } else {
            fab_settings.gone()
        }
        fab_settings.setColorFilter(AppUtils.getObvomexPrimaryColorCms(lifecycleActivity))
    }

    private fun setListeners() {
        list_feed_topic.setOnGroupClickListener { _, _, groupPosition, _ -> onGroupClicked(groupPosition) }
        list_feed_topic.setOnChildClickListener { _, _, groupPosition, childPosition, _ -> onChildClicked(groupPosition, childPosition) }
        // Expanding group 2 while group 0 is open collapses 0 first. The collapse listener still
        // sees 0 as the previous group and resets it to -1, then this line stores 2.
        list_feed_topic.setOnGroupExpandListener { groupPosition ->
            if (previousExpandedGroup != -1) {
                list_feed_topic.collapseGroup(previousExpandedGroup)
            }
            previousExpandedGroup = groupPosition
        }
        list_feed_topic.setOnGroupCollapseListener { groupPosition ->
            if (previousExpandedGroup == groupPosition) {
                previousExpandedGroup = -1
            }
        }
        // Only taps on the iv_expand view react, toggling that group open or shut.
        adapter.onFeedTopicClickListener = OnSubItemClickListener { view, item, groupPosition ->
            when (view.id) {
                com.obvomex.GoodIsTheNewCool.R.id.iv_expand -> onExpandGroupClicked(groupPosition)
            }
        }
        fab_settings.setOnClickListener {
            openFeedTopicSelectActivity()
        }

    }

    // Returns true to consume the click, so the list does not toggle expansion itself. A group the
    // user cannot access is still consumed but left unchanged. Before data arrives it returns
    // false.
    private fun onGroupClicked(groupPosition: Int): Boolean {
        val feedTopicList = viewModel.feedTopicLiveData.value
        if (feedTopicList != null) {
            val selectedItem = feedTopicList[groupPosition]
            if (baseActivity.userHasAccess(selectedItem)) {
                if (adapter.selectedIds.contains(selectedItem.id)) {
                    adapter.selectedIds.remove(selectedItem.id)
                    // Toggling a parent cascades the same state to all of its subtopics, and
                    // selecting one also opens it.
                    if (!selectedItem.subTopicList.isNullOrEmpty()) { // unselect all subtopics
                        adapter.unSelectAllFeedSubTopic(selectedItem)
                    }
                } else {
                    adapter.selectedIds.add(selectedItem.id)
                    if (!selectedItem.subTopicList.isNullOrEmpty()) {   // select all subtopics
                        adapter.selectAllFeedSubTopic(selectedItem)
                        // expand group if it is not expanded
                        if (!list_feed_topic.isGroupExpanded(groupPosition)) {
                            list_feed_topic.expandGroup(groupPosition)
                        }
                    }
                }
                adapter.notifyDataSetChanged()
            }
            return true
        }
        return false
    }

    private fun onChildClicked(groupPosition: Int, childPosition: Int): Boolean {
        // change selection of child
        val feedTopicList = viewModel.feedTopicLiveData.value
        if (feedTopicList != null) {
            val selectedParent = feedTopicList[groupPosition]
            // childPosition indexes the parent's subTopicList.
            val selectedChild = selectedParent.subTopicList[childPosition]
            if (adapter.selectedIds.contains(selectedChild.id)) {
                adapter.selectedIds.remove(selectedChild.id)
                // Deselecting any child also drops the parent, so a parent is selected only while
                // every child is.
                adapter.selectedIds.remove(selectedParent.id)   // un-select parent if any child is unselected
            } else {
                adapter.selectedIds.add(selectedChild.id)
                if (adapter.isAllSubTopicSelected(selectedParent)) {   // select parent if all child are selected
                    adapter.selectedIds.add(selectedParent.id)
                }
            }

            adapter.notifyDataSetChanged()
        }
        // Returns false, leaving the click unconsumed.
        return false
    }

    private fun onExpandGroupClicked(groupPosition: Int) {
        if (list_feed_topic.isGroupExpanded(groupPosition)) {
            list_feed_topic.collapseGroup(groupPosition)
        } else {
            list_feed_topic.expandGroup(groupPosition)
        }
    }

    private fun openFeedTopicSelectActivity() {
        if (baseActivity.checkGuestUserWithWarning())
            ApplicationPager.openFeedTopicActivity(lifecycleActivity)
    }

    private fun setObservers() {
        observe(this, viewModel.responseErrorLiveData) { response -> onResponseError(response) }
        observe(this, viewModel.feedTopicLiveData) { selectedFeedTopicList -> onFeedTopicRetrieved(selectedFeedTopicList) }
    }

    private fun onResponseError(response: Response) {
        loaderview.gone()
        showResponseError(response)
    }

    private fun onFeedTopicRetrieved(list: ArrayList<FeedTopic>?) {
        loaderview.gone()
        // A null or empty result leaves the adapter's existing topics untouched.
        if (list != null && list.isNullOrEmpty().not()) {
            adapter.addFeedTopics(list)
        }
    }

    override fun getFeedTopicFilterIds(): List<String> {
        // Only positive ids are reported, as strings. For example, {-1, 0, 12} yields ["12"].
        return adapter.selectedIds.filter { it > 0 }.map { it.toString() }
    }

    override fun clearAllFilters() {
        adapter.selectedIds.clear()
        adapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Redraws rows so selection changes made while paused show up.
        adapter.notifyDataSetChanged()
    }

    companion object {

        @JvmStatic
        fun newInstance(): FeedTopicFilterFragment {
            return FeedTopicFilterFragment()
        }
    }

    // Adds to the current selection rather than replacing it, and does not redraw. The adapter is
    // lateinit, so calling this before onViewCreated throws UninitializedPropertyAccessException.
    fun setFavouriteSelectionIds(favSelectionIds: HashSet<Int>) {
        adapter.selectedIds.addAll(favSelectionIds)
    }
}
