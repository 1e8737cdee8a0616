/*
 * Loads the community's groups through the view model, shows them as a multiple-choice list, and
 * leaves for the launcher after Skip or after a successful join of the ticked groups. The three
 * observers are registered before the fetch, so the list, an error and a join success all arrive
 * through LiveData. Rows and the groups field share positions, which is how ticks map back to ids.
 */
package com.obvomex.ObvoMex.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.GroupItem
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.ui.custom.LoaderView
import com.obvomex.ObvoMex.ui.viewmodel.NewUserGroupSelectViewModel
import com.obvomex.ObvoMex.utils.gone
import com.obvomex.ObvoMex.utils.observe
import com.obvomex.ObvoMex.utils.visible

/**
 * A new user's choice of groups to join (onboarding, after registering): the community's open
 * groups in a ticked list. Join sends the ticked ones; Skip joins none. Either way the app starts.
 */
class NewUserGroupSelectActivity : BaseActivity() {
    private lateinit var viewModel: NewUserGroupSelectViewModel
    private lateinit var listView: ListView
    private lateinit var loader: LoaderView
    /**
     * Kept in the list's row order, so row i is groups[i]; selectedGroupIds relies on this.
     */
    private val groups = ArrayList<GroupItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_user_group_select)
        supportActionBar?.hide()
        viewModel = ViewModelProvider(this).get(NewUserGroupSelectViewModel::class.java)
        listView = findViewById(R.id.list_groups)
        loader = findViewById(R.id.loaderview)
        // Multiple choice makes checkedItemPositions record one tick per row.
        listView.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        findViewById<TextView>(R.id.tv_skip_groups).setOnClickListener { navigateToNextScreen() }
        findViewById<android.view.View>(R.id.ll_join_groups).setOnClickListener { onJoinClicked() }

        observe(viewModel.availableGroupLiveData, ::onGroupsRetrieved)
        observe(viewModel.responseErrorLiveData, ::onResponseError)
        observe(viewModel.successLiveData) { navigateToNextScreen() }

        // The loader stays up until onGroupsRetrieved or onResponseError hides it.
        loader.visible()
        viewModel.fetchAvailableGroups()
    }

    private fun onGroupsRetrieved(list: ArrayList<GroupItem>) {
        loader.gone()
        groups.clear()
        groups.addAll(list)
        // A group without a title shows as an empty row rather than being dropped, so positions
        // stay aligned with groups.
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, groups.map { it.title ?: "" })
        // Groups the user is in already start ticked.
        groups.forEachIndexed { index, group ->
            listView.setItemChecked(index, group.membership_status == GroupItem.GroupState.JOINED)
        }
    }

    private fun onResponseError(response: Response) {
        loader.gone()
        showResponseError(response)
    }

    /** The ticked groups' ids. */
    fun selectedGroupIds(): ArrayList<Long> {
        val checked = listView.checkedItemPositions
        val ids = ArrayList<Long>()
        groups.forEachIndexed { index, group ->
            if (checked.get(index) && group.membership_status != GroupItem.GroupState.JOINED) ids.add(group._id)
        }
        return ids
    }

    private fun onJoinClicked() {
        val ids = selectedGroupIds()
        if (ids.isEmpty()) {
            showWarningDialog(R.string.error_select_one_group)
            return
        }
        loader.visible()
        viewModel.joinGroups(ids)
    }

    private fun navigateToNextScreen() {
        // Skip and a successful join both pass here, so the flag is set either way; finish removes
        // this screen so Back does not return to it.
        AppDelegate.getInstance().setThisAsNewUser(true)
        startActivity(Intent(this, AppLauncherActivity::class.java))
        finish()
    }
}
