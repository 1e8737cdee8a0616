package com.obvomex.ObvoMex.ui.viewmodel

import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.api.model.response.GroupItem
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.data.RestContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/*
 * The calls of the new user's group choice (NewUserGroupSelectViewModel): the community's groups,
 * and joining the chosen ones.
 */

/** The groups, alphabetically by title (case ignored). */
val groupComparator: Comparator<GroupItem> = Comparator { a, b -> (a.title ?: "").compareTo(b.title ?: "", ignoreCase = true) }

/** The community's groups with the user's membership of each (blocking; call off the main thread). */
fun fetchAvailableGroupsResponse(): Response = RestContext.getAllForumGroups()

/**
 * Joins the groups: the answer goes to the model's successLiveData, or the failed response to its
 * responseErrorLiveData. The joined groups are added to the session user's forum groups.
 */
suspend fun joinGroupsRequest(viewModel: NewUserGroupSelectViewModel, groupIds: ArrayList<Long>) {
    val response = withContext(Dispatchers.IO) { RestContext.joinForumGroups(groupIds) }
    if (response.isSuccess) {
        val user = AppDelegate.getInstance().mainUser
        if (user != null && response is com.obvomex.ObvoMex.api.model.response.ResponseList<*>) {
            response.filterIsInstance<GroupItem>().forEach { user.addForumGroup(it) }
        }
        viewModel.successLiveData.value = response
    } else {
        viewModel.responseErrorLiveData.value = response
    }
}
