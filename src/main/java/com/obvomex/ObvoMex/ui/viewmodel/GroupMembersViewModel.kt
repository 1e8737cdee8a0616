/*
 * Loads a group's members into one growing list, page by page, and follows or unfollows a member.
 * setGroupCmsId picks the group and resets paging. fetchGroupMembers reads the next page on the IO
 * dispatcher, then appends it on the main thread and takes the next page number from the response.
 * Failed calls from every method go to responseErrorLiveData. A follow or unfollow result changes
 * the passed user object itself and is then posted once to its own event.
 */
package com.obvomex.ObvoMex.ui.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.obvomex.ObvoMex.api.model.response.GuestUser
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.api.model.response.ResponseList
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.utils.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A forum group's members, page by page (groupMembersLiveData holds all loaded so far), and
 * following or unfollowing one of them.
 */
class GroupMembersViewModel(application: Application) : BaseAndroidViewModel(application) {

    companion object {
        /**
         * Page size sent with every members request.
         */
        const val MEMBERS_PER_PAGE = 10
    }

    val groupMembersLiveData = MutableLiveData<List<GuestUser>>()
    val responseErrorLiveData = SingleLiveEvent<Response>()
    val followedUserLiveData = SingleLiveEvent<GuestUser>()
    val unFollowedUserLiveData = SingleLiveEvent<GuestUser>()

    /** A page is being fetched. */
    var isLoadingData = false
        private set

    private var groupCmsId: String? = null
    /**
     * 1 is the first page. 0 means the last page has already come, and fetchGroupMembers then does
     * nothing.
     */
    private var nextPage = 1

    fun setGroupCmsId(cmsId: String?) {
        // Setting the same id again keeps the loaded members and the page position, so nothing is
        // reloaded.
        if (cmsId == groupCmsId) return
        groupCmsId = cmsId
        nextPage = 1
        // Observers get an empty list instead of the previous group's members; a list that was
        // never posted stays null.
        if (groupMembersLiveData.value != null) groupMembersLiveData.value = emptyList()
    }

    /** Fetches the next page of members (nothing once the last page came). */
    fun fetchGroupMembers() {
        val cmsId = groupCmsId ?: return
        // Stops a second request for the same page while one is running, and stops fetching after
        // the last page.
        if (isLoadingData || nextPage == 0) return
        isLoadingData = true
        uiScope.launch {
            val response = withContext(Dispatchers.IO) { RestContext.getForumGroupMembers(cmsId, nextPage, MEMBERS_PER_PAGE) }
            // This flag is cleared before the success check, so after a failure another call can
            // retry the same nextPage.
            isLoadingData = false
            if (!response.isSuccess) {
                responseErrorLiveData.value = response
                return@launch
            }
            // Items that are not GuestUser are dropped; a successful response that is not a list
            // gives an empty page.
            val page = (response as? ResponseList<*>)?.filterIsInstance<GuestUser>() ?: emptyList()
            nextPage = response.nextPage
            // Appends rather than replaces: 10 members loaded plus a page of 10 gives 20 in the
            // list.
            groupMembersLiveData.value = (groupMembersLiveData.value ?: emptyList()) + page
        }
    }

    /** The member's full profile, for opening it. */
    fun fetchUserData(userId: String?, onFetched: (Response) -> Unit) {
        RestContext.getUserAsync(userId) { response ->
            if (response.isSuccess) onFetched(response) else responseErrorLiveData.value = response
        }
    }

    fun followUser(user: GuestUser) {
        RestContext.followUserAsync(user.id) { response ->
            if (response.isSuccess) {
                // The flag is set on the same object the caller holds, so any list showing it sees
                // the new state.
                user.setIs_following(true)
                followedUserLiveData.value = user
            } else {
                responseErrorLiveData.value = response
            }
        }
    }

    fun unFollowUser(user: GuestUser) {
        RestContext.unfollowUserAsync(user.id) { response ->
            if (response.isSuccess) {
                user.setIs_following(false)
                unFollowedUserLiveData.value = user
            } else {
                responseErrorLiveData.value = response
            }
        }
    }
}
