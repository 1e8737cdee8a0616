/*
 * Fetches the available feed topics and submits the topic ids a new user picks.
 * fetchAvailableFeedTopics runs the request inside withContext(Dispatchers.IO), then back in
 * uiScope it sends failed responses to responseErrorLiveData. A successful FeedTopicResponse goes
 * to onFeedTopicsRetrieved, which filters, sorts and publishes the list. submitSelectedFeedTopics
 * checks the ids, posts them the same way, and on success adds them to the main user's
 * selectedFeedTopics before emitting SUCCESS.
 */
package com.obvomex.ObvoMex.ui.viewmodel

import androidx.lifecycle.MutableLiveData

import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.FeedTopic
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedSubTopic
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedTopicResponse
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.utils.ConversionHelper
import com.obvomex.ObvoMex.utils.SingleLiveEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewUserFeedTopicSelectViewModel : BaseViewModel() {

    enum class SubmitValueEnum {
        ERROR_EMPTY,
        SUCCESS
    }

    val feedTopicLiveData = MutableLiveData<ArrayList<FeedTopic>>()

    val responseErrorLiveData = SingleLiveEvent<Response>()

    val submitLiveData = SingleLiveEvent<SubmitValueEnum>()

    fun fetchAvailableFeedTopics() {
        uiScope.launch {

            val response = withContext(Dispatchers.IO) {
                RestContext.getFeedTopics()
            }

            if (!response.isSuccess()) {
                responseErrorLiveData.value = response
                return@launch
            }

            // A successful response that is not a FeedTopicResponse is ignored, so neither
            // LiveData gets a value.
            if (response is FeedTopicResponse) {
                onFeedTopicsRetrieved(response)
            }
        }
    }

    private fun onFeedTopicsRetrieved(response: FeedTopicResponse) {
        val result = ConversionHelper.objectFromJson(ConversionHelper.objectToJson(response), FeedTopicResponse::class.java)
        // Only topics whose access is null are kept.
        val filteredFeedTopicList = ArrayList(result.feedTopicList.filter { it.access == null })

        if (filteredFeedTopicList.size > 1) {
            filteredFeedTopicList.sortBy { it.name }
        }

        for (feedTopic in filteredFeedTopicList) {
            feedTopic.subTopicList?.let { it ->
                if (it.isNotEmpty()) {
                    if (it.size > 1) {
                        it.sortBy { it.name }
                    }
                    // Each non-empty sub-topic list gets a select-all entry at index 0, after
                    // sorting, carrying the parent topic's id; null or empty lists get none.
                    it.add(0, FeedSubTopic(feedTopic.id, AppDelegate.getAppContext().getString(R.string.txt_select_all)))
                }
            }
        }
        feedTopicLiveData.value = filteredFeedTopicList
    }

    fun submitSelectedFeedTopics(selectedIdsSet: HashSet<Int>) {
        // Ids of zero or below are dropped, so a set such as {0, 3, 7} sends "3" and "7"; if
        // nothing is left, ERROR_EMPTY is emitted and no request is made.
        val selectedItemIds = selectedIdsSet.filter { it > 0 }.map { it.toString() }

        if (selectedItemIds.isEmpty()) {
            submitLiveData.value = SubmitValueEnum.ERROR_EMPTY
            return
        }

        uiScope.launch {

            val response = withContext(Dispatchers.IO) {
                RestContext.selectUserFeedTopics(selectedItemIds)
            }

            if (!response.isSuccess()) {
                responseErrorLiveData.value = response
                return@launch
            }

            AppSession.getInstance().mainUser.let { user ->
                user.selectedFeedTopics ?: run {
                    user.selectedFeedTopics = arrayListOf()
                }
                AppSession.getInstance().mainUser.selectedFeedTopics.addAll(selectedItemIds)
            }
            submitLiveData.value = SubmitValueEnum.SUCCESS
        }
    }

}
