/*
 * Shows the user's joined, feed-enabled forum groups as a checkable list and, as a
 * GroupFilterListener, hands the chosen group ids to its caller. onViewCreated builds the list and
 * adapter, attaches the row click listener, and then loads groups on an IO dispatcher before
 * applying them on the main thread. A synthetic "select all" row with cms_id -1 goes at position
 * 0. Selection lives in the adapter's selectedIds, which row clicks, clearAllFilters and
 * getGroupFilterIds all read or change.
 */
package com.obvomex.ObvoMex.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.GroupItem
import com.obvomex.ObvoMex.api.model.response.ResponseList
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.listeners.GroupFilterListener
import com.obvomex.ObvoMex.ui.adapter.FeedGroupFilterAdapter
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener
import com.obvomex.ObvoMex.ui.fragment.BaseFragment
import com.obvomex.ObvoMex.ui.widget.HelveticaMediumTextView
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.gone
import com.obvomex.ObvoMex.utils.visible

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeedGroupFilterFragment : BaseFragment(), GroupFilterListener, OnSubItemClickListener<GroupItem> {

    /**
     * Assigned in initUI only when getLifecycleActivity() is non-null; otherwise setListeners and
     * every later use throw UninitializedPropertyAccessException.
     */
    private lateinit var adapter: FeedGroupFilterAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_recycler_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initUI creates the adapter, setListeners needs it, and fetchGroupList
        // fills it.
        initUI()
        setListeners()
        fetchGroupList()
    }

    private fun initUI() {
        getLifecycleActivity()?.let {
            adapter = FeedGroupFilterAdapter(it)
            requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
                LinearLayoutManager(it, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view)
            .addItemDecoration(DividerItemDecoration(getLifecycleActivity() as Context, 1))
        requireView().findViewById<FloatingActionButton>(R.id.fab_settings).visible()
        requireView().findViewById<FloatingActionButton>(R.id.fab_settings).setOnClickListener {
            if (getBaseActivity().checkGuestUserWithWarning()) {
                ApplicationPager.openGroupActivity(getLifecycleActivity() as Context)
            }
        }
        requireView().findViewById<FloatingActionButton>(R.id.fab_settings)
            .setColorFilter(AppUtils.getObvomexPrimaryColorCms(getLifecycleActivity() as Context))
    }

    private fun setListeners() {
        adapter.setOnSubItemClickListener(this)
    }

    fun refresh() {
        fetchGroupList()
    }

    private fun fetchGroupList() {
        val session = AppSession.getInstance()
        // Guest users trigger no request, so the list stays empty and no progress bar is shown.
        if (!session.mainUser.isGuest) {
            requireView().findViewById<FrameLayout>(R.id.fl_progressBar).visible()
            // Running in the view lifecycle scope cancels the job when the fragment's view is
            // destroyed, so a slow response is not applied to a view that no longer exists.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                val response = withContext(Dispatchers.IO) {
                    RestContext.getAllForumGroups()
                }
                // Hidden before branching so the progress bar clears on both the error and the
                // success path.
                requireView().findViewById<FrameLayout>(R.id.fl_progressBar).gone()
                if (!response.isSuccess) {
                    getBaseActivity().showResponseError(response)
                } else if (response is ResponseList<*>) {
                    // Keeps only groups that are both JOINED and enabled for the feed; from a
                    // joined-and-enabled group, a joined-but-disabled group and an unjoined group,
                    // one row survives, and the select-all row makes two.
                    val responseList = (response as ResponseList<GroupItem>)
                        .filter {
                            it.membership_status == GroupItem.GroupState.JOINED &&
                                    it.isEnabled_for_feed
                        }.toMutableList()
                    if (responseList.isNotEmpty()) {
                        requireView().findViewById<HelveticaMediumTextView>(R.id.tv_message).gone()
                        // Sentinel row: its cms_id of -1 routes taps to onSelectAllClicked and is
                        // dropped by getGroupFilterIds.
                        responseList.add(0, GroupItem().apply {
                            cms_id = -1L
                            title = getString(R.string.txt_select_all)
                        })
                        adapter.addAll(responseList)
                    } else {
                        requireView().findViewById<HelveticaMediumTextView>(R.id.tv_message).visible()
                    }
                }
            }
        }
    }

    /**
     * Keeping only positive ids turns, for example, selectedIds {-1, 12, 7} into ["12", "7"].
     */
    override fun getGroupFilterIds(): List<String> {
        // remove group id -1 if added as all selection.
        return adapter.selectedIds.filter { it > 0 }.map { it.toString() }
    }

    override fun clearAllFilters() {
        adapter.selectedIds.clear()
        // Full rebind because every row's checked state may have changed.
        adapter.notifyDataSetChanged()
    }

    override fun onClick(v: View, item: GroupItem, position: Int) {
        when (v.id) {
            com.obvomex.GoodIsTheNewCool.R.id.ll_root -> {
                onGroupItemClicked(item, position)
            }
        }
    }

    private fun onGroupItemClicked(item: GroupItem, position: Int) {
        // A cms_id of -1 marks the prepended select-all row; any other value toggles that one
        // group.
        when (item.cms_id.toInt()) {
            -1 -> {
                onSelectAllClicked()
            }
            else -> {
                if (adapter.selectedIds.contains(item.cms_id)) {
                    adapter.selectedIds.remove(item.cms_id)
                } else {
                    adapter.selectedIds.add(item.cms_id)
                }
                // Recomputed after each toggle so the select-all state follows the individual
                // rows; position 0 holds the select-all row, so it is redrawn together with the
                // tapped row.
                adapter.isAllSelected = adapter.areAllGroupsSelected()
                adapter.notifyItemChanged(0)
                adapter.notifyItemChanged(position)
            }
        }
    }

    private fun onSelectAllClicked() {
        // if select all is selected
        if (adapter.isAllSelected) {
            adapter.unSelectAllGroups()
        } else {
            adapter.selectAllGroups()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): FeedGroupFilterFragment {
            return FeedGroupFilterFragment()
        }
    }
}
