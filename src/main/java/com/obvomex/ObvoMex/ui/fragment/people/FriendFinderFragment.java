/*
 * Loads matched users page by page, fifteen at a time. The first page loads when the view is
 * created or on pull to refresh, and later pages load when the endless scroll listener asks for
 * more. Each request carries a tag, so only this fragment's listener, registered between onStart
 * and onStop, receives the result. Results are appended to the adapter, whose page info supplies
 * the next-page cursor, and an empty cursor ends paging. Follow actions skip that listener: they
 * use asynchronous calls whose callback updates the user object in place.
 */
package com.obvomex.ObvoMex.ui.fragment.people;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.MainUserList;
import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.loader.BaseLoader;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.FriendFinderAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DialogUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.util.List;

/**
 * Shows a paged list of matched users with pull to refresh, and a tap opens that user's profile.
 * A row's follow button follows or unfollows that user.
 */
public class FriendFinderFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        OnSubItemClickListener<MainUser> {

    /**
     * Subscription tag for the matched-users request, so its results reach mApiListener.
     */
    private static final String TAG_GET_MATCHED_USERS = "FriendFinder_GetMatchedUsers";
    private ListView mListView;
    private SwipeRefreshLayout mSwipeLayout;
    private FriendFinderAdapter mAdapter;
    private EndlessScrollListener endlessScrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created once per fragment instance, before any view, so the adapter exists when
        // onCreateView starts the first load.
        mAdapter = new FriendFinderAdapter(getLifecycleActivity());
        mAdapter.setOnSubItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view, container, false);
        view.setBackgroundColor(Color.WHITE);

        // 10dp converted to pixels for the screen density, for example 20px at density 2.0. It is
        // used as the list padding on all four sides.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());

        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setPadding(px, px, px, px);
        mListView.setDivider(null);
        mListView.setSelector(getResources().getDrawable(android.R.color.transparent));
        mListView.setCacheColorHint(Color.TRANSPARENT);

        int color = AppUtils.getObvomexPrimaryColorCms(getContext());
        view.findViewById(R.id.relative_distance).setBackgroundColor(color);
        view.findViewById(R.id.linear_distance).setBackgroundColor(color);
        AppUtils.setProgressColor(getContext(),view,com.obvomex.GoodIsTheNewCool.R.id.progressbar);
        mListView.setScrollingCacheEnabled(true);
        mListView.setAnimationCacheEnabled(true);
        // With clipping off, rows scroll into the padding instead of being cut off at its edge.
        mListView.setClipToPadding(false);

        endlessScrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The page numbers passed in are ignored; the next page comes from the cursor in
                // the adapter's page info.
                loadMatchedUsers(mAdapter.getPageInfo());
            }
        };
        mListView.setOnScrollListener(endlessScrollListener);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setBackgroundColor(Color.TRANSPARENT);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Each new view starts from the first page, which clears rows left in the adapter.
        loadMatchedUsers(null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppDelegate.getAPIClient().registerListener(mApiListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListener);
    }

    private final SimpleClientAPIListaner mApiListener = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            // Subscribes to the tag that loadMatchedUsers sends with its request.
            addSubscription(TAG_GET_MATCHED_USERS);
        }
        @Override
        protected void onAPIResult(String uniqId, Response response) {
            // The spinner stops on any result, success or failure.
            showRefreshProgress(false);

            switch (response.getRequestType()) {
                case GetMatchedUsers:
                    if (response.isSuccess()) {

                        MainUserList mainUserList = (MainUserList) response;
                        // Rows are appended, so pages build up until a refresh clears them.
                        mAdapter.addItems(mainUserList);
                        // Marks the load as finished so the scroll listener can ask for the next
                        // page.
                        endlessScrollListener.loaded();
                    } else
                        getBaseActivity().showResponseError(response);
                    break;
            }

        }
    };

    private void loadMatchedUsers(PageInfo pageInfo) {
        RequestBuilder.PageBuilder builder = RequestBuilder.getPageBuilder();
        // With page info, an empty next cursor means there are no more pages and nothing is sent.
        // Without page info the load is a first page, and existing rows are cleared.
        if (pageInfo != null) {
            if (TextUtils.isEmpty(pageInfo.next))
                return;
            builder.setPid(pageInfo.next);
        } else if (mAdapter != null) {
            mAdapter.clear();
        }
        // Fifteen users per page.
        builder.setPageSize(15);
        AppDelegate.getAPIClient().request(RequestType.GetMatchedUsers, builder.build(), TAG_GET_MATCHED_USERS);

        // The spinner shows only when a request was actually sent, because the early return above
        // skips it.
        showRefreshProgress(true);
    }

    private void showRefreshProgress(boolean show) {
        // The layout is null before the view exists, and then the spinner and visibility are left
        // alone.
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(show);
            if (show)
                mSwipeLayout.setVisibility(View.VISIBLE);
        }
    }

    private static class FriendFinderLoader extends BaseLoader<MainUser> {

        public FriendFinderLoader(Context context) {
            super(context);
        }

        @Override
        public List<MainUser> loadInBackground() {
            return null;
        }

        @Override
        protected BroadcastReceiver createObserver() {
            return null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tapped row's user is passed to the profile screen as a bundle.
        Bundle bundle = mAdapter.getItem(position).toBundle();
        ApplicationPager.openProfile(getLifecycleActivity(), bundle);
    }

    /** The follow button: following is sent at once, unfollowing after the confirmation alert. */
    @Override
    public void onClick(View view, MainUser user, int position) {
        if (user.getIs_following()) {
            DialogUtils.showUnfollowAlert(getLifecycleActivity(), user.getDisplayName(), (dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) followUser(user);
                dialog.dismiss();
            });
        } else {
            followUser(user);
        }
    }

    private void followUser(MainUser user) {
        // The target state is the opposite of the current one. It is captured before the call, so
        // the callback applies that same value even if the row changes meanwhile.
        boolean follow = !user.getIs_following();
        OnResultListener<Response> done = response -> {
            if (!response.isSuccess()) {
                showResponseError(response);
                return;
            }
            // The row shows the new state; losing the follow also ends the friendship.
            user.setIs_following(follow);
            if (!follow) user.setIs_friend(false);
            mAdapter.notifyDataSetChanged();
        };
        if (follow) {
            // The call is chosen by the target state, and both calls share the same callback.
            RestContext.followUserAsync(user.getId(), done);
        } else {
            RestContext.unfollowUserAsync(user.getId(), done);
        }
    }

    @Override
    public void onRefresh() {
        // Clears first so the list empties at once while the first page reloads.
        mAdapter.clear();
        loadMatchedUsers(null);
    }
}
