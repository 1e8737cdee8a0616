package com.obvomex.ObvoMex.ui.viewmodel

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.api.model.response.GroupItem
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.api.model.response.ResponseList
import com.obvomex.ObvoMex.data.RestContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

/*
 * The forum groups' server calls and orders for the groups screen's view model (GroupsViewModel).
 */

const val ACTION_GROUP_JOINED = "com.obvomex.ObvoMex.intent.action.GROUP_JOINED"
const val ACTION_GROUP_LEFT = "com.obvomex.ObvoMex.intent.action.GROUP_LEFT"
const val ACTION_GROUP_REQUESTED = "com.obvomex.ObvoMex.intent.action.GROUP_REQUESTED"
const val EXTRA_GROUP = "key_group"

/** By title, ignoring case. */
private val byTitle: Comparator<GroupItem> = compareBy { it.title?.lowercase(Locale.getDefault()) ?: "" }

/** All forum groups with the signed-in user's membership of each (blocking). */
fun GroupsViewModel.getGroupsResponse(): Response = RestContext.getAllForumGroups()

/**
 * Joins the group. An open group moves to the joined list; a locked one takes a join request and
 * shows as requested. The forum lists hear which (GROUP_JOINED / GROUP_REQUESTED with the group).
 */
suspend fun GroupsViewModel.doJoinGroup(groupItem: GroupItem) {
    val response = withContext(Dispatchers.IO) { RestContext.joinForumGroup(groupItem.cms_id, true) }
    if (!response.isSuccess) {
        responseErrorLiveData.value = response
        return
    }
    val status = (response as? GroupItem)?.membership_status ?: GroupItem.GroupState.JOINED
    groupItem.setMembership_status(status.ordinal)
    if (response is GroupItem) groupItem.totalMembersCount = response.totalMembersCount
    if (status == GroupItem.GroupState.JOINED) {
        onGroupJoined(groupItem)
        tellForum(ACTION_GROUP_JOINED, groupItem)
    } else {
        onGroupRequested(groupItem)
        tellForum(ACTION_GROUP_REQUESTED, groupItem)
    }
}

/** Leaves the group (or takes back the request to join it). */
suspend fun GroupsViewModel.doLeaveGroup(groupItem: GroupItem) {
    val response = withContext(Dispatchers.IO) { RestContext.joinForumGroup(groupItem.cms_id, false) }
    if (!response.isSuccess) {
        responseErrorLiveData.value = response
        return
    }
    if (response is GroupItem) groupItem.totalMembersCount = response.totalMembersCount
    if (groupItem.membership_status == GroupItem.GroupState.JOINED) {
        onGroupLeft(groupItem)
    } else {
        groupItem.setMembership_status(GroupItem.GroupState.JOIN.ordinal)
        onGroupRequested(groupItem)
    }
    tellForum(ACTION_GROUP_LEFT, groupItem)
}

private fun tellForum(action: String, groupItem: GroupItem) {
    LocalBroadcastManager.getInstance(AppDelegate.getAppContext())
        .sendBroadcast(Intent(action).putExtra(EXTRA_GROUP, groupItem))
}

fun GroupsViewModel.retrievedJoinedOrder(): Comparator<GroupItem> = byTitle

fun GroupsViewModel.retrievedAvailableOrder(): Comparator<GroupItem> = byTitle

fun GroupsViewModel.joinedOrder(): Comparator<GroupItem> = byTitle

fun GroupsViewModel.leftAvailableOrder(): Comparator<GroupItem> = byTitle

// The new user's group choice (NewUserGroupSelectViewModel) calls splash's NewUserGroupSelectRequests.kt.
