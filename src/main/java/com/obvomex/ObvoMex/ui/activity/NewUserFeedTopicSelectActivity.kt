/*
 * Lets a new user pick feed topics from an expandable list, then moves on to the next onboarding
 * screen. onCreate wires the list, listeners and LiveData observers before the view model fetches
 * topics, and the shared loader view stays visible until one of the observers hides it. Selection
 * state lives in the adapter's selectedIds, which group clicks toggle and submit sends to the view
 * model. A SUCCESS result, or the skip button, goes to navigateToNextScreen.
 */
package com.obvomex.ObvoMex.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.FeedTopic
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.ui.adapter.FeedTopicSelectExpandableAdapter
import com.obvomex.ObvoMex.ui.viewmodel.NewUserFeedTopicSelectViewModel
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.gone
import com.obvomex.ObvoMex.utils.observe
import com.obvomex.ObvoMex.utils.visible
import kotlinx.android.synthetic.main.activity_new_user_feed_topic_select.*

class NewUserFeedTopicSelectActivity : BaseActivity() {
    private lateinit var viewModel: NewUserFeedTopicSelectViewModel
    private val adapter = FeedTopicSelectExpandableAdapter(this)

    // Index of the currently expanded group, or -1 when none is open.
    private var previousExpandedGroup = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_user_feed_topic_select)
        viewModel = ViewModelProvider(this).get(NewUserFeedTopicSelectViewModel::class.java)

        initUI()
        setListeners()
        setObservers()

        // The loader is shown before the fetch, and onFeedTopicRetrieved or onResponseError hides
        // it.
        loaderview.visible()
        viewModel.fetchAvailableFeedTopics()
    }

    private fun initUI() {
        list_feed_topic.setGroupIndicator(null);
        list_feed_topic.setAdapter(adapter)
    }

    private fun setListeners() {
        tv_skip.setOnClickListener { navigateToNextScreen() }
        ll_next.setOnClickListener { onSubmitClicked() }

        // onGroupClicked always returns false, so the list still runs its own expand and collapse
        // after any selection toggle.
        list_feed_topic.setOnGroupClickListener { parent, v, groupPosition, id ->
            onGroupClicked(groupPosition)
        }

        // Keep only one group expanded at a time
        list_feed_topic.setOnGroupExpandListener {
            // Collapsing first fires the collapse listener, which briefly resets the index to -1
            // before the new position is stored. For example, with group 2 open, expanding group 5
            // collapses 2 and then records 5.
            if (previousExpandedGroup != -1) {
                list_feed_topic.collapseGroup(previousExpandedGroup)
            }
            previousExpandedGroup = it
        }

        list_feed_topic.setOnGroupCollapseListener {
            // The index is cleared only when the tracked group collapses, so the collapse
            // triggered above does not lose the newly expanded group.
            if (previousExpandedGroup == it) {
                previousExpandedGroup = -1
            }
        }
    }

    private fun onGroupClicked(groupPosition: Int): Boolean {
        val list = viewModel.feedTopicLiveData.value
        list?.let { feedTopics ->
            val item = feedTopics[groupPosition]
            // Topics without sub topics are toggled directly from the group row
            if (item.subTopicList.isNullOrEmpty()) {
                // The id is toggled in the adapter's set and the whole list is redrawn so the row
                // shows its new state.
                if (adapter.selectedIds.contains(item.id)) {
                    adapter.selectedIds.remove(item.id)
                } else {
                    adapter.selectedIds.add(item.id)
                }
                adapter.notifyDataSetChanged()
            } else {
                // Topics with sub topics are never selected from the group row; the click only
                // opens or closes them.
                return false
            }
        }

        return false
    }

    private fun setObservers() {
        observe(viewModel.responseErrorLiveData, ::onResponseError)
        observe(viewModel.feedTopicLiveData, ::onFeedTopicRetrieved)
        observe(viewModel.submitLiveData, ::onSubmitClickResponse)
    }

    private fun onResponseError(response: Response) {
        loaderview.gone()
        showResponseError(response)
    }

    private fun onFeedTopicRetrieved(list: ArrayList<FeedTopic>) {
        loaderview.gone()
        adapter.addFeedTopics(list)
    }

    private fun onSubmitClickResponse(value: NewUserFeedTopicSelectViewModel.SubmitValueEnum) {
        loaderview.gone()
        when (value) {
            // On ERROR_EMPTY a warning is shown and the user stays on this screen.
            NewUserFeedTopicSelectViewModel.SubmitValueEnum.ERROR_EMPTY -> {
                showWarning(R.string.error_select_one_feed_topic)
            }

            NewUserFeedTopicSelectViewModel.SubmitValueEnum.SUCCESS -> {
                navigateToNextScreen()
            }
            else -> {
                // for kotlin exhaustive compiler this is needed
            }
        }
    }

    private fun navigateToNextScreen() {
        // The group selection screen opens only when all four client and user conditions hold, and
        // this activity then finishes.
        if(AppSession.getInstance().obvoMexClient.isEnableDefaultGroupSelection && AppUtils.isGroupActive() && AppSession.getInstance().obvoMexClient.isForumGroupsEnabled && AppUtils.isGuestUser().not()){
            startActivity(Intent(this, NewUserGroupSelectActivity::class.java))
            finish()
        } else {
            // Otherwise the user is flagged as new before the launcher starts.
            AppDelegate.getInstance().setThisAsNewUser(true)
            startActivity(Intent(this, AppLauncherActivity::class.java))
        }
    }

    // The loader stays up until submitLiveData or responseErrorLiveData emits.
    private fun onSubmitClicked() {
        loaderview.visible()
        viewModel.submitSelectedFeedTopics(adapter.selectedIds)
    }
}
