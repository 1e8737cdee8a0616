/*
 * Shows a paged list of a group's members and lets the user follow, unfollow or open a member's
 * profile. onCreate builds the toolbar and list, starts the first fetch through
 * GroupMembersViewModel and observes its LiveData. Each members update replaces the whole adapter
 * contents, while a follow or unfollow result only redraws the matching row. Scrolling near the
 * end asks for another page only when the loaded count is a multiple of MEMBER_PER_PAGE and no
 * load is running. Opening a profile first loads the user's data, then passes a VIP gate before
 * handing a bundle to ApplicationPager.
 */
package com.obvomex.ObvoMex.ui.activity

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.GuestUser
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.ui.ApplicationPager
import com.obvomex.ObvoMex.ui.adapter.GroupMembersAdapter
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment
import com.obvomex.ObvoMex.ui.viewmodel.GroupMembersViewModel
import com.obvomex.ObvoMex.ui.widget.RecyclerViewEndlessScrollListener
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.DialogUtils
import com.obvomex.ObvoMex.utils.DividerItemDecorator
import com.obvomex.ObvoMex.utils.gone
import com.obvomex.ObvoMex.utils.observe
import com.obvomex.ObvoMex.utils.visible
import kotlinx.android.synthetic.main.activity_group_members.*

class GroupMembersActivity : BaseActivity(), OnSubItemClickListener<GuestUser> {
    companion object {
        /**
         * Page size assumed by the load-more check; a list whose size is not a multiple of it is
         * treated as complete.
         */
        const val MEMBER_PER_PAGE = 10
        const val GROUP_CMS_ID = "group_cms_id"
        const val GROUP_NAME = "group_name"
    }

    private lateinit var viewModel: GroupMembersViewModel
    private val adapter = GroupMembersAdapter(this)
    private lateinit var endlessScrollListener: RecyclerViewEndlessScrollListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_members)
        viewModel = ViewModelProvider(this).get(GroupMembersViewModel::class.java)
        setUpToolbar()
        setUpRecyclerView()


        // Without a group id there is nothing to load, so the activity closes; the observers below
        // are still registered in that case.
        if (intent.hasExtra(GROUP_CMS_ID)) {
            loaderview.visible()
            viewModel.setGroupCmsId(intent.getStringExtra(GROUP_CMS_ID))
            viewModel.fetchGroupMembers()
        } else {
            finish()
        }

        // Follow and unfollow results share one handler because both only need their row redrawn.
        observe(viewModel.groupMembersLiveData, ::onMembersRetrieved)
        observe(viewModel.responseErrorLiveData, ::onResponseError)
        observe(viewModel.followedUserLiveData, ::onUserFollowStatusChanged)
        observe(viewModel.unFollowedUserLiveData, ::onUserFollowStatusChanged)
        iv_back.setOnClickListener { onBackPressed() }
    }

    private fun setUpToolbar() {
        setSupportActionBar(toolbar_members)
        supportActionBar?.setBackgroundDrawable(
                ColorDrawable(Color.parseColor(AppSession.getInstance().obvoMexClient.getMain_feed_header_theme_color()))
        )
        AppUtils.changeHeaderImageViewTintColor(this, iv_back)
        AppUtils.changeHeaderTextColorFromApi(this, tv_title)
        val groupName = intent.getStringExtra(GROUP_NAME)
        tv_title.text = getString(R.string.txt_group_members, groupName)
    }

    private fun setUpRecyclerView() {
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv_group_members.layoutManager = layoutManager
        rv_group_members.adapter = adapter
        adapter.setOnSubItemClickListener(this)

        val dividerDrawable = ContextCompat.getDrawable(this, R.drawable.divider_recycler_view)
        val changedColorDrawable =
                dividerDrawable?.let {
                    val newColor = ContextCompat.getColor(this, R.color.c_d8d8d8)
                    AppUtils.changeDrawableColor(it, newColor)
                }
        rv_group_members.addItemDecoration(DividerItemDecorator(changedColorDrawable))

        endlessScrollListener = object : RecyclerViewEndlessScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                // Example: with 20 members loaded, 20 % 10 == 0, so another page is requested;
                // with 23 loaded the last page was partial and nothing is fetched. A null value,
                // meaning no data yet, also skips the fetch, and isLoadingData blocks a second
                // request while one is running.
                val previousItemCount = viewModel.groupMembersLiveData.value?.size
                if (previousItemCount != null && previousItemCount % MEMBER_PER_PAGE == 0 && !viewModel.isLoadingData) {
                    viewModel.fetchGroupMembers()
                }
            }

            override fun onLoadFromTop() {}

            override fun onScroll(dy: Int) {
            }

            override fun onScrolledRecyclerView() {

            }
        }
        endlessScrollListener.setVisibleThreshold(3)
        rv_group_members.addOnScrollListener(endlessScrollListener)
    }

    private fun onMembersRetrieved(memebrs: List<GuestUser>) {
        loaderview.gone()
        endlessScrollListener.loaded()
        // onLoadMore treats this list's size as the total loaded so far, so the adapter is cleared
        // and refilled from it rather than appended to.
        adapter.clearData()
        adapter.addAll(memebrs)
    }

    private fun onResponseError(errorResponse: Response) {
        loaderview.gone()
        showResponseError(errorResponse)
    }

    private fun onUserFollowStatusChanged(user: GuestUser) {
        loaderview.gone()
        // The row is found by GuestUser equality; if the user is not in the list, indexOf gives -1
        // and no row is refreshed.
        val itemIndex = adapter.getAllItems().indexOf(user)
        if (itemIndex >= 0) {
            adapter.notifyItemChanged(itemIndex)
        }
    }

    override fun onClick(v: View, item: GuestUser, i: Int) {
        // A tap on the row loads the full user data before opening the profile, while a tap on the
        // follow button goes through the follow dialog.
        when (v.id) {
            com.obvomex.GoodIsTheNewCool.R.id.rl_root -> {
                fetchUserData(item)
            }
            com.obvomex.GoodIsTheNewCool.R.id.btnFollow -> {
                showFollowDialog(item)
            }
        }
    }

    private fun showFollowDialog(followingUser: GuestUser) {
        // Unfollowing asks for confirmation first, but following is sent at once. The loader is
        // shown only after the positive button is chosen, and the dialog is dismissed whichever
        // button was pressed.
        if (followingUser.is_following) {
            DialogUtils.showUnfollowAlert(this, followingUser.displayName) { dialog, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    loaderview.visible()
                    viewModel.unFollowUser(followingUser)
                }
                dialog.dismiss()
            }
        } else {
            loaderview.visible()
            viewModel.followUser(followingUser)
        }
    }

    private fun fetchUserData(guestUser: GuestUser) {
        showProgressDialog(R.string.dialog_msg_wait)
        // The progress dialog is dismissed only inside this callback, and the returned user is
        // cast to GuestUser before the profile opens.
        viewModel.fetchUserData(guestUser.id) { user ->
            dismissProgressDialog()
            openUserProfile(user as GuestUser)
        }
    }

    /**
     * Opens global profile activity and passes user object via bundle
     *
     */
    private fun openUserProfile(userObject: GuestUser) {
        if (isUserProfileAttachedToFeedTopic(userObject)) return
        // When profile access is limited to VIPs and the main user is not one, a VIP dialog opens
        // instead of the profile. isNewSubscriptionEnable decides which fragment that dialog
        // shows.
        if (AppUtils.isAccessToUserProfileToVip()) {
            if (!AppSession.getInstance().mainUser.isObvoMexVip()) {
                DialogActivity.Builder(this@GroupMembersActivity) // Instantiate it
                        .fragmentClass(if (AppUtils.isNewSubscriptionEnable()) NewVipPopupFragment::class.java else BecomeVIPFragment::class.java) // Set our dialog fragment
                        .dimBackground(true) // Do or not dim the background
                        .enableCloseButton(true) // Show or hide close button
                        .show()
                return
            }
        }
        // Reached only when no gate stopped the call; the user is passed to the profile screen as
        // a bundle built by toBundle.
        ApplicationPager.openProfile(this@GroupMembersActivity, userObject.toBundle())
    }
}
