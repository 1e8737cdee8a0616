/*
 * Loads the user's groups off the main thread, splits them into joined and available lists and
 * publishes each through LiveData for the UI. Failed responses go to responseErrorLiveData
 * instead. The join, leave and request callbacks each take a copy of a published list, edit it and
 * post it again. Join and leave also keep the main user's forum_groups in step. These callbacks
 * expect getGroups to have filled both lists first.
 */
package com.obvomex.ObvoMex.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.api.model.response.GroupItem
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.utils.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GroupsViewModel(application: Application) : BaseAndroidViewModel(application) {
    val joinedGroupsLiveData = MutableLiveData<ArrayList<GroupItem>>()
    val availableGroupsLiveData = MutableLiveData<ArrayList<GroupItem>>()
    val responseErrorLiveData by lazy { SingleLiveEvent<Response>() }
    val errorLiveData by lazy { SingleLiveEvent<String>() }

    /**
     * When true, groups whose isForum_enabled is false are left out of both lists.
     */
    var showOnlyForumGroups = false

    fun getGroups() {
        uiScope.launch {
            // The request runs on the IO dispatcher, and the result is handled back on uiScope, so
            // the LiveData values can be set directly.
            val groups = withContext(Dispatchers.IO) {
                getGroupsResponse()
            }
            if (groups.isSuccess().not()) {
                responseErrorLiveData.value = groups
                return@launch
            }
            if (groups is List<*>) {
                onAllGroupsRetrieved(groups as List<GroupItem>)
            }
        }
    }

    private fun onAllGroupsRetrieved(groups: List<GroupItem>) {
        val joinedGroups = ArrayList<GroupItem>()
        val availableGroups = ArrayList<GroupItem>()
        groups.forEach { group ->
            if (showOnlyForumGroups && !group.isForum_enabled)
                return@forEach
            // Only JOINED goes to the joined list; every other membership status counts as
            // available.
            when (group.membership_status) {
                GroupItem.GroupState.JOINED -> {
                    joinedGroups.add(group)
                }
                else -> {
                    availableGroups.add(group)
                }
            }
        }
        // Lists of zero or one item are posted unsorted. Longer lists are ordered by the
        // comparators from retrievedJoinedOrder and retrievedAvailableOrder.
        if (joinedGroups.size > 1) {
            joinedGroups.sortWith(retrievedJoinedOrder())
        }
        if (availableGroups.size > 1) {
            availableGroups.sortWith(retrievedAvailableOrder())
        }
        joinedGroupsLiveData.value = joinedGroups
        availableGroupsLiveData.value = availableGroups
    }

    fun joinGroup(groupItem: GroupItem) {
        uiScope.launch {
            doJoinGroup(groupItem)
        }
    }

    fun leaveGroup(groupItem: GroupItem) {
        uiScope.launch {
            doLeaveGroup(groupItem)
        }
    }

    fun onGroupJoined(groupItem: GroupItem) {
        lateinit var joinedGroups: ArrayList<GroupItem>
        lateinit var availableGroups: ArrayList<GroupItem>
        // Copies make the posted value a new instance. The cast throws if getGroups has not yet
        // set a value.
        joinedGroups = ArrayList(joinedGroupsLiveData.value as ArrayList<GroupItem>)
        availableGroups = ArrayList(availableGroupsLiveData.value as ArrayList<GroupItem>)

        val mainUser = AppDelegate.getInstance().mainUser
        mainUser.forum_groups.add(groupItem)

        joinedGroups.add(groupItem)
        if (joinedGroups.size > 1)
            joinedGroups.sortWith(joinedOrder())
        // remove matches by GroupItem equality. If no item in the list matches, the available list
        // is posted unchanged.
        availableGroups.remove(groupItem)

        joinedGroupsLiveData.value = joinedGroups
        availableGroupsLiveData.value = availableGroups
    }

    fun onGroupLeft(groupItem: GroupItem) {
        // The group is reset to JOIN status before it moves back to the available list.
        groupItem.setMembership_status(GroupItem.GroupState.JOIN.ordinal)
        lateinit var joinedGroups: ArrayList<GroupItem>
        lateinit var availableGroups: ArrayList<GroupItem>
        joinedGroups = ArrayList(joinedGroupsLiveData.value as ArrayList<GroupItem>)
        availableGroups = ArrayList(availableGroupsLiveData.value as ArrayList<GroupItem>)

        joinedGroups.remove(groupItem)
        availableGroups.add(groupItem)
        if (availableGroups.size > 1)
            availableGroups.sortWith(leftAvailableOrder())

        if (AppDelegate.getInstance().mainUser.forum_groups != null &&
            AppDelegate.getInstance().mainUser.forum_groups.isEmpty().not()
        ) {
            AppDelegate.getInstance().mainUser.forum_groups.remove(groupItem)
        }

        joinedGroupsLiveData.value = joinedGroups
        availableGroupsLiveData.value = availableGroups
    }

    fun onGroupRequested(groupItem: GroupItem) {
        availableGroupsLiveData.value?.let {
            val index = it.indexOf(groupItem)
            if (index >= 0)
                it[index].setMembership_status(groupItem.membership_status.ordinal)
            // The status is changed in place on the stored item, then a fresh ArrayList is posted
            // so observers get a new instance. If the group is not found, the list is still posted
            // again unchanged.
            availableGroupsLiveData.value = ArrayList(it)
        }
    }
}
