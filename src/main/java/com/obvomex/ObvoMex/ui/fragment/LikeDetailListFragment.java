/*
 * Shows a paged list of users who reacted to a post or message, filtered to one reaction type,
 * inside LikeDetailActivity. On view creation it reuses the activity's cached list for this type,
 * or else fetches page 1 through RestContext. The endless scroll listener asks for more pages
 * until the server reports a next page of 0. Each page is appended to the adapter, and the
 * adapter's full list is written back into the activity's map. Row taps open a profile or a VIP
 * prompt, or follow or unfollow the user, updating the row and the activity's map. setLikeType and
 * setShouldShowEmojiIcons must be called before the view is created, since they are read in
 * onViewCreated and onCreateView.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.LikeUser;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.LikeDetailActivity;
import com.obvomex.ObvoMex.ui.adapter.LikeUserAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.widget.RecyclerViewEndlessScrollListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.util.HashMap;
import java.util.List;

public class LikeDetailListFragment extends BaseFragment implements OnSubItemClickListener<LikeUser> {
    /**
     * Serves both as the key into the activity's like-user map and as the reaction filter sent to
     * the server.
     */
    private LikeType likeType = LikeType.ALL;

    public LikeDetailListFragment() {
    }

    public void setLikeType(LikeType likeType) {
        this.likeType = likeType;
    }

    /**
     * Read only once, when setUpRecyclerView builds the adapter.
     */
    private boolean shouldShowEmojiIcons = true;

    public void setShouldShowEmojiIcons(boolean shouldShowEmojiIcons) {
        this.shouldShowEmojiIcons = shouldShowEmojiIcons;
    }

    private LikeUserAdapter adapter;
    private RecyclerViewEndlessScrollListener endlessScrollListener;
    private FrameLayout flProgressBar;
    /**
     * Next page to request; 0 means the server has no more pages and stops further fetches.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recycler_view, container, false);
        flProgressBar = view.findViewById(com.obvomex.GoodIsTheNewCool.R.id.fl_progressBar);
        setUpRecyclerView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only LikeDetailActivity supplies the cached map and the post ID, so no data is loaded
        // under any other host.
        if (getLifecycleActivity() instanceof LikeDetailActivity) {
            HashMap<String, List<LikeUser>> likeUserList = ((LikeDetailActivity) getLifecycleActivity()).getLikeUserData();
            List<LikeUser> userList = likeUserList.get(likeType.getTypeName());
            // With cached entries, the adapter is filled directly and no first request is made;
            // otherwise the progress overlay stays up until the first response.
            if (userList != null && userList.size() > 0) {
                adapter.addAll(likeUserList.get(likeType.getTypeName()));
            } else {
                flProgressBar.setVisibility(View.VISIBLE);
                getLikedUsers();
            }
        }
    }

    private void getLikedUsers() {
        // Stops requests once the last page has been reached.
        if (page == 0)
            return;
        String postId = ((LikeDetailActivity) getLifecycleActivity()).getGroupId();
        boolean isFromMessage = ((LikeDetailActivity) getLifecycleActivity()).isFromMessage();
        // For messages the reaction filter is always ALL, whatever this fragment's type; group
        // posts use likeType.
        String groupType = isFromMessage ? "Message" : "Group";
        String reaction = isFromMessage ? LikeType.ALL.getTypeName() : likeType.getTypeName();
        RestContext.getLikeUsersAsync(postId, groupType, reaction, page, new OnResultListener<com.obvomex.ObvoMex.api.model.response.Response>() {
            @Override
            public void onResult(Response result) {
                Activity activity = getLifecycleActivity();
                // The response can arrive after the fragment is detached, so it returns before
                // touching any views.
                if (activity == null)
                    return;

                flProgressBar.setVisibility(View.GONE);
                if (result.isSuccess()) {
                    if (result instanceof ResponseList) {
                        adapter.addAll((ResponseList) result);
                        // Stores the adapter's accumulated list under this type, so a recreated
                        // fragment can reuse it instead of refetching.
                        if (((LikeDetailActivity) getLifecycleActivity()).getLikeUserData() != null)
                            ((LikeDetailActivity) getLifecycleActivity()).getLikeUserData().put(likeType.getTypeName(), adapter.getAllItems());
                    }
                    // For example, a next page of 3 makes the next scroll request page 3; a 0
                    // stops the listener through pagesFinished.
                    page = result.getNextPage();
                    if (page == 0)
                        endlessScrollListener.pagesFinished();
                } else {
                    getBaseActivity().showMsgServerError(getString(R.string.message_reset_password_fail));
                    // On failure the page stays the same and loaded() resets the listener, so a
                    // later scroll retries that page.
                    endlessScrollListener.loaded();
                }
            }
        });
    }

    private void setUpRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(com.obvomex.GoodIsTheNewCool.R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getLifecycleActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LikeUserAdapter(getLifecycleActivity(), shouldShowEmojiIcons);
        adapter.setOnSubItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // Only onLoadMore does work; the other scroll callbacks are empty.
        endlessScrollListener = new RecyclerViewEndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemCount) {
                getLikedUsers();
            }

            @Override
            public void onLoadFromTop() {
            }

            @Override
            public void onScroll(int dy) {
            }

            @Override
            public void onScrolledRecyclerView() {
            }
        };
        recyclerView.addOnScrollListener(endlessScrollListener);
    }

    @Override
    public void onClick(View view, LikeUser user, int position) {
        int id = view.getId();
        // The clicked view's ID decides the action: the follow button toggles follow, and the row
        // root opens the profile.
        if (id == com.obvomex.GoodIsTheNewCool.R.id.btnFollow) {
            followUser(position, user);
        } else if (id == com.obvomex.GoodIsTheNewCool.R.id.rl_root) {
            openUserProfile(user);
        }
    }

    private void openUserProfile(LikeUser user) {
        MainUser mainUser = AppSession.getInstance().getMainUser();
        // When profile access is limited to VIPs and the signed-in user is not one, an upgrade
        // popup is shown instead; the feature flag picks which popup. A null main user goes
        // straight to the profile fetch.
        if (AppUtils.isAccessToUserProfileToVip() && mainUser != null && !mainUser.isObvoMexVip()) {
            new DialogActivity.Builder(getContext()).
                    fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class).dimBackground(true).
                    enableCloseButton(true).
                    show();
        } else {
            showProgressDialog(R.string.dialog_msg_wait);
            RestContext.getUserAsync(user.getId(), new OnResultListener<Response>() {
                @Override
                public void onResult(Response result) {
                    dismissProgressDialog();
                    if (result.isSuccess()) {
                        // A successful response is cast to GuestUser so it can be bundled for the
                        // profile screen.
                        GuestUser guestUser = (GuestUser) result;
                        ApplicationPager.openProfile(getContext(), guestUser.toBundle());
                    } else {
                        showResponseError(result);
                    }
                }
            });
        }

    }

    private void followUser(final int position, final LikeUser user) {
        // Unfollowing asks for confirmation first, while following is sent right away.
        if (user.isFollowed()) {
            DialogUtils.showUnfollowAlert(getContext(), user.getDisplayName(), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button sends the request, but the dialog is dismissed for
                    // any button.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        showProgressDialog(R.string.dialog_msg_wait);
                        RestContext.unfollowUserAsync(user.getId(), new OnResultListener<Response>() {

                            @Override
                            public void onResult(Response result) {
                                dismissProgressDialog();
                                if (!result.isSuccess()) {
                                    showResponseError(result);
                                } else {
                                    // Updates the model, redraws only the captured row position,
                                    // and mirrors the change into the activity's map.
                                    user.setFollowed(false);
                                    adapter.notifyItemChanged(position);
                                    if (getLifecycleActivity() instanceof LikeDetailActivity) {
                                        ((LikeDetailActivity) getLifecycleActivity()).updateUserFollowInMap(user);
                                    }
                                }
                            }
                        });
                    }
                    dialog.dismiss();
                }
            });
        } else {
            showProgressDialog(R.string.dialog_msg_wait);
            RestContext.followUserAsync(user.getId(), new OnResultListener<Response>() {

                @Override
                public void onResult(Response result) {
                    dismissProgressDialog();
                    if (!result.isSuccess()) {
                        showResponseError(result);
                    } else {
                        // Same update path as unfollow, with the follow flag set to true.
                        user.setFollowed(true);
                        adapter.notifyItemChanged(position);
                        if (getLifecycleActivity() instanceof LikeDetailActivity) {
                            ((LikeDetailActivity) getLifecycleActivity()).updateUserFollowInMap(user);
                        }
                    }
                }
            });
        }
    }

    /**
     * Called when this tab is selected; redraws every row so follow changes made while it was
     * hidden become visible.
     */
    public void onFragmentSelected() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
