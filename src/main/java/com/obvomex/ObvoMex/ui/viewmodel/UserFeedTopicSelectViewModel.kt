/*
 * Lets a user choose feed topics and submits the choice. fetchAvailableFeedTopics fetches topics
 * on the IO dispatcher and, when the result is a FeedTopicResponse, publishes them sorted by name
 * with each subtopic list sorted too, while failures go once to responseErrorLiveData.
 * submitSelectedFeedTopics checks the selection locally, sends the ids as strings and reports the
 * outcome through submitLiveData or responseErrorLiveData.
 */
package com.obvomex.ObvoMex.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.obvomex.ObvoMex.api.model.response.FeedTopic
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedTopicResponse
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.utils.ConversionHelper
import com.obvomex.ObvoMex.utils.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserFeedTopicSelectViewModel : BaseViewModel() {

    val feedTopicLiveData = MutableLiveData<ArrayList<FeedTopic>>()

    val responseErrorLiveData = SingleLiveEvent<Response>()
    /**
     * Carries ERROR_EMPTY for an empty selection, which never starts a request, and SUCCESS once
     * the server accepts the ids.
     */
    val submitLiveData = SingleLiveEvent<SubmitValueEnum>()

    enum class SubmitValueEnum {
        ERROR_EMPTY,
        SUCCESS
    }

    fun fetchAvailableFeedTopics() {

        uiScope.launch {

            val response = withContext(Dispatchers.IO) { RestContext.getFeedTopics() }

            if (response.isSuccess) {
                // A successful response of any other type is ignored, so no topics and no error
                // are published.
                if (response is FeedTopicResponse) {
                    onFeedTopicsRetrieved(response)
                }
            } else {
                responseErrorLiveData.value = response
            }
        }
    }

    private fun onFeedTopicsRetrieved(response: FeedTopicResponse) {

        // copy the response through a JSON round trip
        val responseSerialised =
            ConversionHelper.objectToJson(response)

        val feedTopicResponseFormat =
            ConversionHelper.objectFromJson(responseSerialised, FeedTopicResponse::class.java)

        // The sorting below changes this copied list, so the response object returned by
        // RestContext keeps its original order.
        val feedTopicList = feedTopicResponseFormat.feedTopicList

        // alphabetical order
        feedTopicList.sortBy { feedTopic -> feedTopic.name }
        // Null or empty subtopic lists are left as they are, and non-empty ones are sorted by name
        // in place.
        feedTopicList.forEach { feedTopic ->
            feedTopic.subTopicList?.let { subList ->
                if (subList.isNotEmpty()) {
                    subList.sortBy { subTopic -> subTopic.name }
                }
            }
        }

        feedTopicLiveData.value = feedTopicList
    }

    fun submitSelectedFeedTopics(selectedIdsSet: HashSet<Int>) {

        if (selectedIdsSet.isEmpty()) {
            submitLiveData.value = SubmitValueEnum.ERROR_EMPTY
            return
        }

        // Ids are sent as absolute values in text form, so {-7, 3} becomes "7" and "3". Because
        // the sign is dropped, {-7, 7} sends "7" twice.
        val selectedFeedTopicIds = selectedIdsSet
            .map { feedTopicIdInt -> Math.abs(feedTopicIdInt).toString() }

        uiScope.launch {

            val response = withContext(Dispatchers.IO) {
                RestContext.selectUserFeedTopics(selectedFeedTopicIds)
            }

            if (response.isSuccess) {
                submitLiveData.value = SubmitValueEnum.SUCCESS
            }else{
                responseErrorLiveData.value=response
            }
        }

    }
}
