/*
 * Loads the groups a new user may pick from and joins the chosen ones. fetchAvailableGroups runs
 * the request on the IO dispatcher, then on the UI scope keeps only unlocked groups, orders them
 * with groupComparator and publishes them through availableGroupLiveData, while a failed response
 * goes once to responseErrorLiveData. joinGroups hands the selected ids to joinGroupsRequest
 * together with this view model.
 */
package com.obvomex.ObvoMex.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.obvomex.ObvoMex.api.model.response.GroupItem
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.api.model.response.ResponseList
import com.obvomex.ObvoMex.utils.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewUserGroupSelectViewModel : BaseViewModel() {

    val availableGroupLiveData = MutableLiveData<ArrayList<GroupItem>>()
    val responseErrorLiveData = SingleLiveEvent<Response>()
    val successLiveData = SingleLiveEvent<Response>()

    fun fetchAvailableGroups() {

        uiScope.launch {

            val response = withContext(Dispatchers.IO) { fetchAvailableGroupsResponse() }

            if (response.isSuccess) {
                // A successful response that is not a ResponseList emits nothing, so observers see
                // neither data nor an error.
                if (response is ResponseList<*>) {
                    onGroupsDataRetrieved(response as ResponseList<GroupItem>)
                }
            } else {
                responseErrorLiveData.value = response
            }
        }
    }

    private fun onGroupsDataRetrieved(groupList: ResponseList<GroupItem>) {

        val filteredGroupList = ArrayList<GroupItem>()

        // Only groups whose isLocked is exactly false pass, so a null isLocked is dropped just
        // like true.
        groupList.forEach { group ->

            if (group.isLocked == false) {
                filteredGroupList.add(group)
            }
        }

        // With zero or one group left there is nothing to order, so the comparator is skipped.
        if (filteredGroupList.size > 1) {
            filteredGroupList.sortWith(groupComparator)
        }

        availableGroupLiveData.value = filteredGroupList
    }

    fun joinGroups(groupIds: ArrayList<Long>) {
        uiScope.launch {
            joinGroupsRequest(this@NewUserGroupSelectViewModel, groupIds)
        }
    }
}
