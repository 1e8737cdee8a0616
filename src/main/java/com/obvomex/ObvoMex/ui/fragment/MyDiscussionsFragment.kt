/*
 * Lists the signed-in user's discussion posts through the shared paged-list base class. This class
 * supplies only the pieces that base asks for: the adapter, the GetMyGroups request built by the
 * page builder, paging switched on, the empty-list text and the broadcast actions it listens to.
 * Row taps and taps on parts of a row arrive through two listeners, and both ignore any item that
 * is not a Group.
 */
package com.obvomex.ObvoMex.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.client.RequestType
import com.obvomex.ObvoMex.api.model.request.APIRequest
import com.obvomex.ObvoMex.api.model.request.RequestBuilder
import com.obvomex.ObvoMex.api.model.response.Group
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.data.loader.BaseListAdapter
import com.obvomex.ObvoMex.ui.ApplicationPager
import com.obvomex.ObvoMex.ui.adapter.DiscussionAdapter
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener

/**
 * The signed-in user's own posts, newest first, page by page (the first tab of My Activity). A
 * tap on a post, or on its comment button, opens its thread; the list reloads when a post was
 * written or deleted.
 */
class MyDiscussionsFragment : BaseAPIListFragment<Response>(), AdapterView.OnItemClickListener,
    OnSubItemClickListener<Response> {

    companion object {
        /**
         * Public so that other screens can send the same action string; it is one of the two
         * actions getBroadcastActions returns.
         */
        const val ACTION_DISCUSSION_GROUPS = "com.obvomex.ObvoMex.intent.action.DISCUSSION_GROUPS"

        @JvmStatic
        fun getInstance(): Fragment = MyDiscussionsFragment().apply { arguments = Bundle() }
    }

    override fun createAdapter(): BaseListAdapter<Response> {
        val adapter = DiscussionAdapter(requireContext())
        // The adapter reports taps on a row's buttons back to onClick below.
        adapter.setOnSubItemClickListener(this)
        return adapter
    }

    override fun getRequestBuilder(): APIRequest.Builder = RequestBuilder.getPageBuilder()

    override fun getRequestType(): RequestType = RequestType.GetMyGroups

    override fun isPagingEnabled(): Boolean = true

    override fun getNoContentText(): String = getString(R.string.text_no_my_posts)

    /**
     * The second action is a plain literal, so it has to match the string used by whoever sends
     * it.
     */
    override fun getBroadcastActions(): Array<String> = arrayOf(ACTION_DISCUSSION_GROUPS, "action_group_delete")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // listView belongs to the base class and exists only after super.onViewCreated has run, so
        // the listener is attached after that call.
        listView.onItemClickListener = this
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // A row that is not a Group does nothing.
        val group = parent.getItemAtPosition(position) as? Group ?: return
        ApplicationPager.openDiscussionChatOnly(requireContext(), group)
    }

    override fun onClick(view: View, item: Response, position: Int) {
        val group = item as? Group ?: return
        // The when has no else branch, so taps on any other view id are ignored.
        when (view.id) {
            // The title, the comment icon and the comment text open the thread with the card shown
            // above it, while a tap on the row opens the chat alone.
            R.id.tv_comment, R.id.ivComment, R.id.tvDiscussionTitle ->
                ApplicationPager.openDiscussionChatOnlyWithCardUi(requireContext(), group)
            // The like bar opens the list of who liked the post, using the group's id and its
            // per-type like counts.
            R.id.like_count_bar_layout ->
                ApplicationPager.openLikeDetailScreen(requireContext(), group.id, group.likeFrequency, false)
        }
    }
}
