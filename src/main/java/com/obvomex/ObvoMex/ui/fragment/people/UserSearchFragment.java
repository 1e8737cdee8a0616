/*
 * Shows a paged list of users that match a search query and lets the viewer open a user's profile
 * or follow and unfollow them from the list. onCreate reads the query from the arguments, and
 * getRequestBuilder puts it into a SearchUsers page request that the base list fragment loads into
 * a FriendFinderAdapter. A tap on a row's follow button goes through showMessageDialog, which asks
 * for confirmation only when unfollowing, and then to followUser, which sends the API request with
 * the row position in its metadata. mApiListener receives the result only while it is registered
 * between onStart and onStop. It then updates that row's flags in place through
 * updateFollowingStatus.
 */
package com.obvomex.ObvoMex.ui.fragment.people;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.adapter.FriendFinderAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseAPIListFragment;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SharedPref;

public class UserSearchFragment extends BaseAPIListFragment<MainUser> implements AdapterView.OnItemClickListener, OnSubItemClickListener<MainUser> {
    /**
     * Argument key read in onCreate; if the fragment has no arguments, searchQuery stays null and
     * string concatenation renders it as the text null in the title and empty-list message.
     */
    public static final String EXTRA_SEARCH_QUERY = "search_query";
    /**
     * Metadata keys attached to follow and unfollow requests; the listener reads back only the
     * list position.
     */
    private static final String KEY_LIST_POSITION = "key_list_position";
    private static final String KEY_USER_OBJECT = "key_user_object";
    /**
     * Tag passed with every follow and unfollow request and subscribed to by mApiListener, which
     * is how results are routed back here.
     */
    private static final String TAG_API_LISTENER = "followers_fragment_api_listener";

    private String searchQuery;

    private SimpleClientAPIListaner mApiListener = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            super.init();
            addSubscription(TAG_API_LISTENER);
        }

        @Override
        protected void onAPIResult(String tag, Response response) {
            // Runs before the switch, so the progress dialog opened by followUser is closed for
            // any result, including request types the switch ignores.
            dismissProgressDialog();
            switch (response.getRequestType()) {
                case FollowUser:
                    if (response.isSuccess()) {
                        Bundle metadata = response.getRequstMetadata();
                        // The position stored in followUser maps the response back to the tapped
                        // row; Bundle.getInt yields 0 if the key is missing.
                        int listPos = metadata.getInt(KEY_LIST_POSITION);
                        updateFollowingStatus(listPos, true);
                        // Only a successful follow also reloads the list; a successful unfollow
                        // just updates the row.
                        swipeRefresh();
                        return;
                    }
                    // On failure the error is shown and the row's flags stay unchanged.
                    getBaseActivity().showResponseError(response);
                    break;
                case UnfollowUser:
                    if (response.isSuccess()) {
                        Bundle metadata = response.getRequstMetadata();
                        int listPos = metadata.getInt(KEY_LIST_POSITION);
                        updateFollowingStatus(listPos, false);
                        return;
                    }
                    getBaseActivity().showResponseError(response);
                    break;
            }
        }
    };

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
        super.getListView().setBackgroundColor(Color.WHITE);
        super.getListView().setPadding(0, 0, 0, 0);
        super.getListView().setDivider(new ColorDrawable(Color.LTGRAY));
        super.getListView().setDividerHeight(1);
        // Row taps go to onItemClick; follow-button taps arrive separately through the adapter's
        // sub-item listener.
        super.getListView().setOnItemClickListener(this);
    }

    @Override
    protected BaseListAdapter<MainUser> createAdapter() {
        final FriendFinderAdapter adapter = new FriendFinderAdapter(getLifecycleActivity());
        // Lets the adapter report follow-button taps to onClick(View, MainUser, int).
        adapter.setOnSubItemClickListener(this);
        return adapter;
    }

    @Override
    protected APIRequest.Builder getRequestBuilder() {
        RequestBuilder.PageBuilder builder = RequestBuilder.getPageBuilder();
        // The query set in onCreate becomes the q value of every page request.
        builder.setQ(searchQuery);
        return builder;
    }

    @Override
    protected String getNoContentText() {
        // For the query anna this gives the no_search_result text followed by "anna" in quotes.
        return getString(R.string.no_search_result) + " \"" + searchQuery + "\"";
    }

    @Override
    protected RequestType getRequestType() {
        return RequestType.SearchUsers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
        if (getArguments() != null) {
            searchQuery = getArguments().getString(EXTRA_SEARCH_QUERY);
        }
        // Title is the query wrapped in double quotes.
        ActionBarUtils.setTitle(getBaseActivity(), "\"" + searchQuery + "\"");
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        MainUser user = (MainUser) getAdapter().getItem(position);
        // Nothing happens when the tapped user is attached to the feed topic.
        if (!getBaseActivity().isUserProfileAttachedToFeedTopic(user)) {
            // When profile access is limited to VIP and the signed-in user is not VIP, a VIP popup
            // replaces the profile; isNewSubscriptionEnable chooses which popup fragment is shown.
            if (AppUtils.isAccessToUserProfileToVip() && ! AppSession.getInstance().getMainUser().isObvoMexVip()){
                new DialogActivity.Builder(getLifecycleActivity())
                        .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show();
            }else {
                // The tapped user is passed to the profile screen as a Bundle.
                Bundle data = user.toBundle();
                ApplicationPager.openProfile(getLifecycleActivity(), data);
            }

        }
    }

    @Override
    public void onClick(View v, MainUser obj, int position) {
        // Any other sub-item click is ignored.
        if (v.getId() == com.obvomex.GoodIsTheNewCool.R.id.btnFollow) {
            showMessageDialog(obj, position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set on attach, so the flag is in place before onCreate and view creation run.
        setFromUserSearchFragment(true);
    }

    /**
     * Sends UnfollowUser when the user is currently followed and FollowUser otherwise, with the
     * user's id as path id; the progress dialog shown here is closed by mApiListener.
     */
    private void followUser(final MainUser user, int pos) {
        showProgressDialog(R.string.dialog_msg_wait);
        if (user.getIs_following()) {
            APIRequest.Builder unfollowBuilder = RequestBuilder.getBuilder();
            unfollowBuilder.setPathIds(user.getId());
            Bundle metaData = new Bundle();
            metaData.putInt(KEY_LIST_POSITION, pos);
            // The whole user is attached as well, though the listener reads only the position.
            metaData.putBundle(KEY_USER_OBJECT, user.toBundle());
            unfollowBuilder.setMetadata(metaData);
            AppDelegate.getAPIClient().request(RequestType.UnfollowUser, unfollowBuilder.build(), TAG_API_LISTENER);
        }
        else {
            APIRequest.Builder unfollowBuilder = RequestBuilder.getBuilder();
            unfollowBuilder.setPathIds(user.getId());

            Bundle metaData = new Bundle();
            metaData.putInt(KEY_LIST_POSITION, pos);
            metaData.putBundle(KEY_USER_OBJECT, user.toBundle());
            unfollowBuilder.setMetadata(metaData);
            AppDelegate.getAPIClient().request(RequestType.FollowUser, unfollowBuilder.build(), TAG_API_LISTENER);
        }

    }

    /**
     * Updates the cached row instead of reloading; for example, unfollowing a friend at position 3
     * sets both is_following and is_friend to false on that item, while following sets only
     * is_following to true.
     */
    private void updateFollowingStatus(int listPos, boolean isFollowed) {
        GuestUser user = (GuestUser) getAdapter().getItem(listPos);
        user.setIs_following(isFollowed);
        if(user.getIs_friend() && !isFollowed)
            user.setIs_friend(false);
        // Redraws the list so the row's follow button reflects the new flags.
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairing registration with onStart and onStop means results are handled only while the
        // fragment is started.
        AppDelegate.getAPIClient().registerListener(mApiListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListener);
    }

    private void showMessageDialog(final MainUser user, final int listPosition) {
        if (user.getIs_following()) {
            // The confirmation names the user by first name.
            final String alertMsg = getString(R.string.unfollowing_alert_msg, user.getFirstName());
            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity())
                    .setTitle(R.string.client_name)
                    .setMessage(alertMsg);

            builder.setPositiveButton(getString(R.string.unfollow_txt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is closed before the request is sent, and followUser then shows
                    // its own progress dialog.
                    dialog.dismiss();
                    followUser(user, listPosition);
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            // The dialog buttons exist only after show(), so they are recoloured afterwards; the
            // null checks guard against a missing button.
            dialog.show();
            Button btnPost = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (btnPost != null) {
                btnPost.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            }
            Button btnCancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (btnCancel != null) {
                btnCancel.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            }
        }
        else {
            // Following needs no confirmation and sends the request at once.
            followUser(user, listPosition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list on every resume while the stored isUserIgnoreActionTaken flag is set;
        // the flag is not cleared here.
        if (SharedPref.getInstance(getLifecycleActivity()).isUserIgnoreActionTaken()) {
            swipeRefresh();
        }
    }
}
