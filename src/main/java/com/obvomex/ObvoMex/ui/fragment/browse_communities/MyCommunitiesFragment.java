/*
 * Shows the main user's subscribed communities in a grid, opens one on tap, and in edit mode
 * removes the tapped one instead. Two receivers listen for the same COMMUNITY_SUBSCRIPTIONS
 * action. One, registered from onCreate to onDestroy, rebuilds the grid from the session's
 * subscription list. The other, registered from onStart to onStop, dismisses the progress dialog
 * and redraws the grid. Edit mode is held by the adapter, and the edit and cancel labels are
 * swapped to match it after each change. Taps on the browse button and on communities are
 * forwarded to the host activity through the listener.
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
import android.widget.GridView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.adapter.CommunityAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public class MyCommunitiesFragment extends BaseFragment implements View.OnClickListener,
        OnSubItemClickListener<Community> {

    //region FIELDS
    private static String TAG_GET_COMMUNITY = "communitiesfragment_get_community";

    //endregion

    //region UI
    private GridView mCommunitiesGrid;
    private Button mBrowseButton;
    private TextView tvEdit, tvCancelEdit;
    //endregion

    //region HELPER
    private CommunityAdapter mCommunityAdapter;
    //endregion

    //region LIFECYCLE
    private WeakReference<MyCommunitiesFragmentListener> listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Falls back to the NULL listener so the click handlers can call listener.get() without
        // checking the host's type.
        if (activity instanceof MyCommunitiesFragmentListener) {
            listener = new WeakReference<>((MyCommunitiesFragmentListener) activity);
        } else {
            listener = new WeakReference<>(MyCommunitiesFragmentListener.NULL);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCommunityAdapter = new CommunityAdapter(getLifecycleActivity(), true);
        mCommunityAdapter.setOnSubItemClickListener(this);

        // Fills the grid data before the view exists; onCreateView later attaches this adapter to
        // the GridView.
        populateCommunities();
        //get notified when communities got subscribed/unsubscribed
        IntentFilter intentFilter = new IntentFilter("com.obvomex.ObvoMex.intent.action.COMMUNITY_SUBSCRIPTIONS");
        // Registered for the whole create-to-destroy span and removed in onDestroy, so the list is
        // rebuilt on subscription changes even while the fragment is stopped.
        getLifecycleActivity().getApplicationContext().registerReceiver(mCommunitySubscriptionsChangedReceiver, intentFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter("com.obvomex.ObvoMex.intent.action.COMMUNITY_SUBSCRIPTIONS");
        // Registered in onStart and removed in onStop with the same receiver object; it handles
        // dialog dismissal only while the fragment is started.
        getLifecycleActivity().getApplicationContext().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getLifecycleActivity().getApplicationContext().unregisterReceiver(mReceiver);
    }

    private void populateCommunities() {
        // Clearing first means each rebuild mirrors the session's list exactly, with no leftovers
        // from removed communities.
        mCommunityAdapter.clear();

        List<Community> communities = AppSession.getInstance().getMainUser().getCommunitySubscriptions();
        // A null subscription list leaves the grid empty instead of failing.
        if (communities != null) {
            mCommunityAdapter.addAll(communities);
        }

        mCommunityAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the same receiver object must be passed here.
        getLifecycleActivity().getApplicationContext().unregisterReceiver(mCommunitySubscriptionsChangedReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_communities, container, false);

        mCommunitiesGrid = (GridView) v.findViewById(R.id.gvCommunities);
        mBrowseButton = (Button) v.findViewById(R.id.btnBrowse);
        tvEdit = (TextView) v.findViewById(R.id.tvEdit);
        tvCancelEdit = (TextView) v.findViewById(R.id.tvCancelEdit);

        mBrowseButton.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        tvCancelEdit.setOnClickListener(this);

        mCommunitiesGrid.setAdapter(mCommunityAdapter);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    //endregion

    //region LISTENERS
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBrowse:
                // Browsing is handled by the host activity; with the NULL listener the tap does
                // nothing.
                listener.get().onBrowseRequested();
                break;
            case R.id.tvEdit: {
                // Edit mode is stored in the adapter; setEditButtonState then reads it back to
                // swap the labels.
                mCommunityAdapter.setEditMode(true);
                setEditButtonState();
            }
            break;
            case R.id.tvCancelEdit:
                mCommunityAdapter.setEditMode(false);
                setEditButtonState();
                break;
        }
    }

    @Override
    public void onClick(View view, Community data, int position) {
        // The same tap means two things: in edit mode it removes the community, otherwise it opens
        // it.
        if (mCommunityAdapter.isEditMode()) {
            removeUserCommunity(data);
        } else {
            // Sends a request for the tapped community by id before the host is told which one was
            // selected.
            RestContext.requestCommunity(data.getId());
            listener.get().onCommunitySelected(data);
        }
    }
    //endregion

    //region HELPER
    private void removeUserCommunity(Community data) {
        // Leaving the last subscription is refused with a warning here in every mode, unlike
        // CommunitiesFragment, which refuses only while browsing.
        if(AppSession.getInstance().getMainUser().getCommunitySubscriptions().size() == 1){
            getBaseActivity().showWarningDialog(R.string.warning_msg_select_one_community);
        }else {
            // The wait dialog opened here is closed by mReceiver when the subscription broadcast
            // arrives.
            showProgressDialog(R.string.dialog_msg_wait);
            RestContext.removeUserCommunity(data);
        }
    }

    /**
     * Public so the host can leave edit mode from outside, for example when the user navigates
     * away.
     */
    public void cancelEdit() {
        mCommunityAdapter.setEditMode(false);
        setEditButtonState();
    }

    private void setEditButtonState() {
        // Exactly one of the two labels is visible: Edit when not editing, Cancel while editing.
        if (mCommunityAdapter.isEditMode()) {
            tvEdit.setVisibility(View.GONE);
            tvCancelEdit.setVisibility(View.VISIBLE);
        } else {
            tvEdit.setVisibility(View.VISIBLE);
            tvCancelEdit.setVisibility(View.GONE);
        }
    }
    //endregion

    //region TAGS
    private BroadcastReceiver mCommunitySubscriptionsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the grid from AppSession, so a removed community disappears once the
            // broadcast arrives.
            populateCommunities();
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the wait dialog opened by removeUserCommunity and redraws the grid.
            dismissProgressDialog();
            mCommunityAdapter.notifyDataSetChanged();
        }
    };
    //endregion

    public interface MyCommunitiesFragmentListener {
        /**
         * No-op listener used when the host activity does not implement the interface, so
         * forwarded taps are simply dropped.
         */
        MyCommunitiesFragmentListener NULL = new MyCommunitiesFragmentListener() {
            @Override
            public void onBrowseRequested() {
            }

            @Override
            public void onCommunitySelected(Community data) {
            }
        };

        void onBrowseRequested();

        void onCommunitySelected(Community data);
    }
}
