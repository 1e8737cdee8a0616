/*
 * Lists communities for either one category or the combined categories, lets the user join or
 * leave each one, and closes the flow with a finish button. Joining and leaving call RestContext
 * behind a progress dialog. A receiver for the COMMUNITY_SUBSCRIPTIONS broadcast, registered only
 * between onStart and onStop, dismisses that dialog and refreshes the list, finish button and
 * progress bar. Subscription counts are always read from the main user in AppSession instead of
 * being kept here. The onboarding flag decides whether finishing needs three subscriptions,
 * whether the feed is opened on finish, and whether leaving the last community is refused.
 */
package com.obvomex.ObvoMex.ui.fragment.browse_communities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Category;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.CommunityAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.List;

public class CommunitiesFragment extends BaseFragment implements View.OnClickListener, OnSubItemClickListener<Community> {

    //region FIELDS
    public static final String EXTRA_FILTER_CATEGORY_BUNDLE = "Communities_categorybundle_filter";
    public static final String EXTRA_ALL_CATEGORIES_BUNDLE = "Communities_categorybundle_all";
    public static final String EXTRA_SEARCH_QUERY = "Communities_search_query";
    public static final String EXTRA_IS_ONBOARDING = "communities_is_onboarding";
    private static String TAG_GET_COMMUNITY = "communitiesfragment_get_community";
    private static String TAG_ADD_USER_COMMUNITY = "communitiesfragment_add_user_community";
    private static String TAG_UPDATE_USER_COMMUNITY = "communitiesfragment_update_user_community";
    //endregion

    //region UI
    private ListView mListView;
    private Button btnFinish;
    private TextView tvInfo;
    private ProgressBar progressBar;
    //endregion

    //region HELPER
    private Category mFilterCategory;
    private Category[] mAllCategories;

    private CommunityAdapter mCommunityAdapter;

    private String mSearchQuery;

    private boolean onboarding;
    //endregion

    //region LIFECYCLE
    private WeakReference<CommunitiesFragmentListener> listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if(getLifecycleActivity() instanceof CommunitiesFragmentListener){
            listener = new WeakReference<>((CommunitiesFragmentListener) getLifecycleActivity());
        }else{
            listener = new WeakReference<>(CommunitiesFragmentListener.NULL);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both category arguments default to null, so a caller may supply only one of them.
        Bundle filterCategoryBundle = (Bundle) getArgument(EXTRA_FILTER_CATEGORY_BUNDLE, null);
        Bundle allCategoriesBundle = (Bundle) getArgument(EXTRA_ALL_CATEGORIES_BUNDLE, null);
        if(filterCategoryBundle != null){
            mFilterCategory = (Category) ConversionHelper.objectFromBundle(filterCategoryBundle);
        }

        if(allCategoriesBundle != null){
            mAllCategories = (Category[]) ConversionHelper.objectFromBundle(allCategoriesBundle);
        }

        // The search query is read from the arguments and kept in mSearchQuery, and
        // updateSearchQuery replaces it.
        mSearchQuery = (String) getArgument(EXTRA_SEARCH_QUERY, null);

        mCommunityAdapter = new CommunityAdapter(getLifecycleActivity());
        mCommunityAdapter.setOnSubItemClickListener(this);

        // Unboxed straight to boolean, so this argument is expected to be present.
        onboarding = (boolean) getArgument(EXTRA_IS_ONBOARDING);

        // The list is filled before any view exists; onCreateView binds this already-populated
        // adapter to the ListView.
        populateCommunities();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_community_list, container, false);

        mListView = (ListView) v.findViewById(android.R.id.list);
        tvInfo = (TextView) v.findViewById(R.id.tvInfo);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        mListView.setAdapter(mCommunityAdapter);

        btnFinish = (Button) v.findViewById(R.id.btnFinish);
        btnFinish.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        btnFinish.setOnClickListener(this);

        // Runs only after btnFinish is found, since it sets that button's enabled state.
        setFinishButtonState();

        if(onboarding){
            tvInfo.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }else{
            tvInfo.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on the application context in onStart and removed in onStop with the same
        // receiver object, so subscription broadcasts are handled only while the fragment is
        // started.
        IntentFilter intentFilter = new IntentFilter("com.obvomex.ObvoMex.intent.action.COMMUNITY_SUBSCRIPTIONS");
        getLifecycleActivity().getApplicationContext().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getLifecycleActivity().getApplicationContext().unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set only when one category is shown; in all-categories mode the current
        // title is left alone.
        if(mFilterCategory != null){
            ActionBarUtils.setTitle(getBaseActivity(), mFilterCategory.getName());
        }
    }

    //endregion

    //region HELPER
    public void updateSearchQuery(String searchQuery){
        //TODO Implement search correctly
        mSearchQuery = searchQuery;
        populateCommunities();
    }

    /**
     * Rebuilds the adapter contents from the category fields; updateSearchQuery calls it again.
     */
    private void populateCommunities(){
        // Clearing first keeps repeated calls from appending the same communities twice.
        mCommunityAdapter.clear();

        if(mFilterCategory != null){
            List<Community> communities = mFilterCategory.getCommunities();
            mCommunityAdapter.addAll(communities);
        }else if(mAllCategories != null){
            Hashtable<String, String> accountIdTracker = new Hashtable<>();
            for(Category category : mAllCategories){
                List<Community> subCommunities = category.getCommunities();
                // A community listed under several categories is added once, using the adapter's
                // contains check; e.g. categories A {x, y} and B {y, z} give x, y, z.
                for(Community subCom : subCommunities){ //Filter duplicates
                    if(!mCommunityAdapter.contains(subCom)) {
                        mCommunityAdapter.add(subCom);
                    }
                }
            }
        }
        // Refreshes the ListView after the adapter contents are rebuilt.
        mCommunityAdapter.notifyDataSetChanged();
    }
    //endregion

    //region LISTENERS
    @Override
    public void onClick(View view, Community data, int position) {
        switch (view.getId()){
            case R.id.btnJoin:
                // The join button toggles membership: if the main user already follows this
                // community it is removed, otherwise it is added.
                if(AppSession.getInstance().getMainUser().isSubscribed(data.getId())){
                  removeUserCommunity(data);
                }else{
                  addUserCommunity(data);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFinish:
                // Only onboarding opens the feed before closing; while browsing the host activity
                // is simply finished.
                if(onboarding){
                    startActivity(new Intent(getLifecycleActivity(), FeedActivity.class));
                }

                getBaseActivity().finish();
                break;
        }
    }

    private void setFinishButtonState() {
        if (onboarding) {
            // Same threshold of three as the category screen, but counted from the main user's
            // current subscriptions; e.g. 2 keeps finish disabled, 3 enables it.
            if (AppSession.getInstance().getMainUser().getCommunitySubscriptions().size() < 3) {
                btnFinish.setEnabled(false);
            } else {
                btnFinish.setEnabled(true);
            }
        } else {
            //its always enabled on browse
            btnFinish.setEnabled(true);
        }
    }

    private void setProgressBar(){
        // The progress bar value equals the number of communities the main user follows.
        int subscribed = AppSession.getInstance().getMainUser().getCommunitySubscriptions().size();
        progressBar.setProgress(subscribed);
    }
    //endregion

    //region TAGS
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgressDialog();
            mCommunityAdapter.notifyDataSetChanged();
            setFinishButtonState();
            setProgressBar();
        }
    };

    private void addUserCommunity(Community community) {
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.addUserCommunity(community);
    }

    private void removeUserCommunity(Community community) {
        //only for browse
        if(!onboarding &&AppSession.getInstance().getMainUser().getCommunitySubscriptions().size() == 1){
            getBaseActivity().showWarningDialog(R.string.warning_msg_select_one_community);
        }else{
            // The wait dialog opened here is closed by mReceiver when the subscription broadcast
            // arrives.
            showProgressDialog(R.string.dialog_msg_wait);
            RestContext.removeUserCommunity(community);
        }
    }

    //endregion

    public interface CommunitiesFragmentListener{
        /**
         * No-op listener used when the host activity does not implement the interface, so
         * listener.get() always returns something callable.
         */
        CommunitiesFragmentListener NULL = new CommunitiesFragmentListener() {
            @Override
            public void onFollow(Community data) {
            }

            @Override
            public void onUnFollow(Community community) {
            }
        };

        void onFollow(Community data);
        void onUnFollow(Community community);
    }
}
