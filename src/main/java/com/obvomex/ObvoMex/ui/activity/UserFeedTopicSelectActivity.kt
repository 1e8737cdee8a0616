/*
 * Lets the user pick feed topics and sub topics from an expandable list and submits the choice.
 * onCreate fills the adapter's selected ids from the session user's stored topics, shows the
 * loader and asks the view model for the available topics. Observers on the view model's live data
 * hide the loader and then load topics into the adapter, show an error, or handle the submit
 * result. The adapter's selectedIds set is the shared state: group clicks change it, and a
 * successful submit writes it back to the session user before finishing with RESULT_OK.
 */
package com.obvomex.ObvoMex.ui.activity

import android.app.Activity
import android.os.Bundle
import android.widget.ExpandableListView
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.FeedTopic
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedSubTopic
import com.obvomex.ObvoMex.ui.adapter.FeedTopicSelectExpandableAdapter
import com.obvomex.ObvoMex.ui.custom.LoaderView
import com.obvomex.ObvoMex.ui.viewmodel.UserFeedTopicSelectViewModel
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView
import com.obvomex.ObvoMex.utils.gone
import com.obvomex.ObvoMex.utils.observe
import com.obvomex.ObvoMex.utils.visible

class UserFeedTopicSelectActivity : BaseActivity() {

    private lateinit var viewModel: UserFeedTopicSelectViewModel
    private val adapter = FeedTopicSelectExpandableAdapter(this)

    /**
     * Holds the one open group so that expanding another group can collapse it first.
     */
    private var expandedGroupPosition = -1      // -1 means no group is expanded

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_user_feed_topic_select)

        viewModel = ViewModelProvider(this).get(UserFeedTopicSelectViewModel::class.java)

        initUI()

        setListeners()

        setObservers()

        // Stored topics are strings, and each is parsed with toInt, so a non-numeric entry throws
        // NumberFormatException here.
        AppSession.getInstance().mainUser?.selectedFeedTopics?.forEach { str ->
            adapter.selectedIds.add(str.toInt())
        }

        findViewById<LoaderView>(R.id.loaderview).visible()

        viewModel.fetchAvailableFeedTopics()
    }

    private fun initUI() {
        findViewById<ExpandableListView>(R.id.list_feed_topic).setGroupIndicator(null)
        findViewById<ExpandableListView>(R.id.list_feed_topic).setAdapter(adapter)
    }

    private fun setListeners() {

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<RobotoRegularTextView>(R.id.tv_save).setOnClickListener {
            onSaveClicked()
        }

        // The Boolean from onGroupClicked decides whether the list handles the click: true
        // consumes it, so the group does not expand.
        findViewById<ExpandableListView>(R.id.list_feed_topic).setOnGroupClickListener { expandableListView, view, i, l ->
            onGroupClicked(i)
        }

        // Example: with group 1 open, expanding group 3 collapses group 1. The collapse listener
        // sees that 1 matches and resets the field to -1, and the field is then set to 3.
        findViewById<ExpandableListView>(R.id.list_feed_topic).setOnGroupExpandListener { groupPosition ->
            if (expandedGroupPosition != -1) {
                findViewById<ExpandableListView>(R.id.list_feed_topic).collapseGroup(expandedGroupPosition)
            }
            expandedGroupPosition = groupPosition
        }

        findViewById<ExpandableListView>(R.id.list_feed_topic).setOnGroupCollapseListener { groupPosition ->
            if (expandedGroupPosition == groupPosition) {
                expandedGroupPosition = -1
            }
        }

    }

    private fun onGroupClicked(groupPosition: Int): Boolean {
        val list = viewModel.feedTopicLiveData.value
        if (list != null) {

            // The list view's position indexes the view model's list, which works because
            // onFeedTopicRetrieved hands that same list to the adapter in the same order.
            val topic = list.elementAt(groupPosition)
            val hasAccess = userHasAccess(topic)

            if (!hasAccess) {
                // Don't let the user expand this group
                return true
            }

            // Check if this feed topic has no sub topics. If such topic(feed) is clicked, then treat the click of the feed topic as click for selection.
            if (topic.subTopicList.isNullOrEmpty()) {

                if (adapter.selectedIds.contains(topic.id)) {

                    adapter.selectedIds.remove(topic.id)

                } else {
                    adapter.selectedIds.add(topic.id)
                }

                adapter.notifyDataSetChanged()
            }

        }

        // Returning false lets the default expand or collapse run. A topic without sub topics has
        // nothing to show, so for it the click acts only as the selection toggle above.
        return false
    }

    private fun setObservers() {
        observe(viewModel.responseErrorLiveData, ::onResponseError)
        observe(viewModel.feedTopicLiveData, ::onFeedTopicRetrieved)
        observe(viewModel.submitLiveData, ::onSubmitClickResponse)
    }

    private fun onResponseError(response: Response) {
        findViewById<LoaderView>(R.id.loaderview).gone()
        showResponseError(response)
    }

    private fun onFeedTopicRetrieved(list: ArrayList<FeedTopic>) {

        findViewById<LoaderView>(R.id.loaderview).gone()

        // The first-entry name check stops a second 'Select all' from being added if the same
        // topic objects are delivered again. Otherwise, the sub topics are sorted by name and the
        // 'Select all' entry is put at index 0 with the parent topic's id.
        list.forEach { topic ->

            // No need for 'Select all' option for feed topics which does not have any sub topics
            if (!topic.subTopicList.isNullOrEmpty() && topic.subTopicList[0].name != getString(R.string.txt_select_all)) {

                // sort the list by alphabetic order
                topic.subTopicList.sortBy { it.name }

                // Add an option for 'Select all'
                topic.subTopicList.add(
                    0,
                    FeedSubTopic(topic.id, getString(R.string.txt_select_all))
                )

            }

        }

        adapter.addFeedTopics(list)

    }

    private fun onSubmitClickResponse(sve: UserFeedTopicSelectViewModel.SubmitValueEnum) {

        findViewById<LoaderView>(R.id.loaderview).gone()

        when(sve) {

            UserFeedTopicSelectViewModel.SubmitValueEnum.ERROR_EMPTY -> {
                showWarning(R.string.error_select_one_feed_topic)
            }

            UserFeedTopicSelectViewModel.SubmitValueEnum.SUCCESS -> {

                // Save to the session user
                val list = adapter.selectedIds.map {
                    it.toString()
                }

                // Ids go back as strings, the same form that onCreate parses.
                AppSession.getInstance().mainUser.selectedFeedTopics = list

                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            else -> { }

        }

    }

    private fun onSaveClicked() {
        findViewById<LoaderView>(R.id.loaderview).visible()
        // The loader stays visible until the error or submit observer hides it.
        viewModel.submitSelectedFeedTopics(adapter.selectedIds)
    }

    override fun onResume() {
        super.onResume()
        // Redraws the rows on return, since the selection state lives only in the adapter.
        adapter.notifyDataSetChanged()
    }

}
