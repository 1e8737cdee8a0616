/*
 * Lists the joined and available groups in one GroupsAdapter, fed by two LiveData lists of
 * GroupsViewModel. Each list's observer renders both lists together, taking the other list's
 * latest value. An optional set of group ids from the intent narrows both lists to one profile
 * user's groups. A join or leave click marks the group busy in the adapter while the view model
 * works; a response error clears that mark, hides the loader and shows the server's message.
 */
package com.obvomex.ObvoMex.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.GroupItem
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.ui.ApplicationPager
import com.obvomex.ObvoMex.ui.adapter.GroupsAdapter
import com.obvomex.ObvoMex.ui.viewmodel.GroupsViewModel
import com.obvomex.ObvoMex.utils.gone
import com.obvomex.ObvoMex.utils.observe
import com.obvomex.ObvoMex.utils.visible

/**
 * The forum groups: the ones the user joined and the ones they can join, each with a join or
 * leave button (a locked group takes a request). A tap on a group opens its posts; "members" its
 * members. With EXTRA_FORUM_ONLY only groups that have a forum are listed.
 */
class GroupsActivity : BaseActivity(), GroupsAdapter.Listener {

    /**
     * Copied into viewModel.showOnlyForumGroups before getGroups is called, so the first load
     * already uses it.
     */
    companion object {
        const val EXTRA_FORUM_ONLY = "forum_groups_only"
    }

    private lateinit var viewModel: GroupsViewModel
    private lateinit var adapter: GroupsAdapter
    private lateinit var loader: View
    private lateinit var empty: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_groups)
        supportActionBar?.setTitle(R.string.title_groups)
        // The title from the intent replaces the default title only when it is present.
        intent.getStringExtra(ApplicationPager.EXTRA_GROUPS_TITLE)?.let { supportActionBar?.title = it }
        // Read before the observers are registered, so the id filter is in place before any list
        // reaches show.
        userGroupIds = intent.getLongArrayExtra(ApplicationPager.EXTRA_USER_GROUP_IDS)?.toSet()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        loader = findViewById<View>(R.id.loaderview)
        empty = findViewById<TextView>(R.id.tvNoContent)
        val list = findViewById<RecyclerView>(R.id.rv_groups)
        adapter = GroupsAdapter(this, this)
        list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        list.adapter = adapter

        viewModel = ViewModelProvider(this).get(GroupsViewModel::class.java)
        viewModel.showOnlyForumGroups = intent.getBooleanExtra(EXTRA_FORUM_ONLY, false)
        // Either list can arrive first, so each observer pairs its new value with the other list's
        // current value. For example, 3 joined groups arriving while available is still null
        // render as 3 joined and 0 available.
        observe(viewModel.joinedGroupsLiveData) { joined -> show(joined, viewModel.availableGroupsLiveData.value) }
        observe(viewModel.availableGroupsLiveData) { available -> show(viewModel.joinedGroupsLiveData.value, available) }
        observe(viewModel.responseErrorLiveData, ::onError)
        loader.visible()
        viewModel.getGroups()
    }

    private fun show(joined: List<GroupItem>?, available: List<GroupItem>?) {
        // The loader hides on the first list that arrives, whichever one it is.
        loader.gone()
        adapter.setGroups(ofUser(joined ?: emptyList()), ofUser(available ?: emptyList()))
        // The "no content" text depends on the adapter's own item count after setGroups.
        if (adapter.itemCount == 0) empty.visible() else empty.gone()
    }

    private fun onError(response: Response) {
        loader.gone()
        // Passing null clears the busy mark left by a failed join or leave.
        adapter.setBusy(null)
        showResponseError(response)
    }

    override fun onJoinClick(group: GroupItem) {
        adapter.setBusy(group)
        viewModel.joinGroup(group)
    }

    override fun onLeaveClick(group: GroupItem) {
        adapter.setBusy(group)
        viewModel.leaveGroup(group)
    }

    override fun onGroupClick(group: GroupItem) {
        ApplicationPager.openSelectedGroupDiscussionsActivity(this, group)
    }

    override fun onMembersClick(group: GroupItem) {
        // The group's cms_id is passed as a string under GROUP_CMS_ID.
        startActivity(Intent(this, GroupMembersActivity::class.java)
            .putExtra(GroupMembersActivity.GROUP_CMS_ID, group.cms_id.toString())
            .putExtra(GroupMembersActivity.GROUP_NAME, group.title))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // profile: a user's groups (ApplicationPager.openUserGroupActivity)
    private var userGroupIds: Set<Long>? = null

    /** Only the profile user's groups when the intent names them, else all. */
    private fun ofUser(groups: List<GroupItem>): List<GroupItem> {
        // A null set means the intent named no user, so every group is kept. With ids {4, 9},
        // groups whose cms_id is 4, 5 and 9 are reduced to 4 and 9.
        val ids = userGroupIds ?: return groups
        return groups.filter { ids.contains(it.cms_id) }
    }
}
