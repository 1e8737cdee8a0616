/*
 * Shows the signed-in user's activity notifications in a pull-to-refresh list, loading them from
 * the API in pages of fifteen and opening whatever each notification refers to when tapped.
 * fetchData only sends the request. The reply arrives later through onResponse, which this
 * fragment receives while it is registered with the shared API client between onStart and onStop.
 * populateInteractionResponse converts each item and appends it to the adapter, clearing the list
 * first when the reply is for page 1. Scrolling near the end asks for the next page, and the menu
 * action marks every loaded notification as read.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.IClient;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.dao.Interaction;
import com.obvomex.ObvoMex.data.InteractionType;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.converters.DaoConverter;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.adapter.InteractionAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.widget.RecyclerViewEndlessScrollListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.NotificationUtilLocal;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class NotificationsFragment extends  BaseFragment implements SwipeRefreshLayout.OnRefreshListener, IClient.IClientAPIListener,OnSubItemClickListener<Interaction> {
    /**
     * Page size, used to work out which page to ask for next and whether a further page can exist.
     */
    private static final int NOTIFICATION_PER_PAGE = 15;
    /**
     * A result delivered with this request code reloads page 1 in onActivityResult.
     */
    private final int REQUEST_CODE_DO_REFERSH = 100;
    private RecyclerView rvNotifications;
    private SwipeRefreshLayout refreshLayout;
    private InteractionAdapter adapter;

    private RecyclerViewEndlessScrollListener endlessScrollListener;
    /**
     * Shown in place of the list when page 1 comes back empty.
     */
    private TextView tvNoContent = null;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_swipe_refresh_recycler_view, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        refreshLayout = view.findViewById(com.obvomex.GoodIsTheNewCool.R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        rvNotifications = view.findViewById(com.obvomex.GoodIsTheNewCool.R.id.recycler_view);
        adapter = new InteractionAdapter(getLifecycleActivity());
        tvNoContent = view.findViewById(R.id.tvNoContent);
        tvNoContent.setText(R.string.text_no_notification_to_view);
        // Converts 80dp of top padding to pixels; on a screen with density 2.0 this gives 160px.
        float dpToPixel = getResources().getDisplayMetrics().density;
        int px = (int) (80 * dpToPixel);
        if (tvNoContent != null) {
            tvNoContent.setPadding(tvNoContent.getPaddingLeft(), px, tvNoContent.getPaddingRight(), tvNoContent.getPaddingBottom());
        }
        adapter.setOnSubItemClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getLifecycleActivity(), RecyclerView.VERTICAL, false);
        rvNotifications.setLayoutManager(linearLayoutManager);
        rvNotifications.setAdapter(adapter);

        // Of the callbacks below, only onLoadMore does any work.
        endlessScrollListener = new RecyclerViewEndlessScrollListener(linearLayoutManager) {
            @Override
            public void onScrolledRecyclerView() {
            }

            @Override
            public void onScroll(int lastVisibleItem) {
            }

            @Override
            public void onLoadFromTop() {

            }

            @Override
            public void onLoadMore(int page, int itemCount) {
                // only request the next page when the current pages are full
                if (itemCount % NOTIFICATION_PER_PAGE == 0) {
                    // With 30 items loaded, 30 % 15 == 0, so page 3 is requested; with 22 items
                    // the last page was partial and nothing is fetched; with 0 items page 1 is
                    // fetched again.
                    int pageToFetch = (itemCount / NOTIFICATION_PER_PAGE) + 1;
                    fetchData(pageToFetch);
                }


            }
        };
        endlessScrollListener.setVisibleThreshold(3);
        rvNotifications.addOnScrollListener(endlessScrollListener);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads page 1 and shows the spinner, which stays until onResponse calls stopRefreshing.
        fetchData(1);
        startRefreshing();
    }


    /**
     * Marks the tapped notification as read on the server, in the row and in local shared
     * preferences, then navigates. A tap on the notification icon opens the creator's profile,
     * except for gifts. Any other tap, and any tap on a gift, is routed by interaction type. Types
     * not listed below only get marked as read.
     */
    @Override
    public void onClick(View view, Interaction item, int position) {

        if(item==null){
            return;
        }

        RestContext.readMyActivityNotification(item.getObjectId());
        item.setHasRead(true);
        // Redraws just this row so the read state shows at once, before any navigation.
        adapter.notifyItemChanged(position);
        NotificationUtilLocal.getInstance().updateSharedPref(getLifecycleActivity(),item.getObjectId());

        // The first clause sends gifts down the type routing even when the icon itself was tapped.
        if (item.getDeclaredType() == InteractionType.InteractionTypeGift || view.getId() != R.id.ivNotification) {
            if (item.getDeclaredType() == InteractionType.InteractionTypeNewOwnedGroup || item.getDeclaredType() == InteractionType.InteractionTypeNewFriendGroup || item.getDeclaredType() == InteractionType.InteractionTypeLikeMessage
                    || item.getDeclaredType() == InteractionType.InteractionTypeGroupLike || item.getDeclaredType() == InteractionType.InteractionGroupComment || item.getDeclaredType() == InteractionType.InteractionTypeMention
                    || item.getDeclaredType() == InteractionType.InteractionTypeMentionPost ||item.getDeclaredType() == InteractionType.InteractionTypeReplied) {
                // Discussion-related types open the parent message, scrolled to the comment, with
                // the keyboard open.
                ApplicationPager.openDiscussionScreen((BaseActivity) getBaseActivity(), item.getParentMessageId(), item.getCommentMessageId(), item.getGroupId(), true /* open keybaord */);
            }
            else if(item.getDeclaredType() == InteractionType.InteractionTypeFollow || item.getDeclaredType() == InteractionType.InteractionTypeFollowBack){
                // The owner is resolved relative to the current user's id; if there is none, the
                // tap does nothing more.
                if (item.getOwner(AppDelegate.getUserManager().getUser().getId()) != null) {
                    openUserProfile(GuestUser.from(item.getOwner(AppDelegate.getUserManager().getUser().getId())));
                }
            }
            else if (item.getDeclaredType() == InteractionType.InteractionTypeGift) {
                Bundle bundle = new Bundle();
                bundle.putBundle("from", GuestUser.from(item.getCreatedByUser()).toBundle());
                bundle.putBundle("swag", item.getSwag().toBundle());
                // The creation date is passed as a Joda DateTime string rather than as a raw
                // value.
                bundle.putString("gift_date", new DateTime((item.getCreateDate())).toString());
                bundle.putBoolean("send_gift_mode_enabled", false);
                bundle.putString("gift_message", item.getText());
                ApplicationPager.openProfile(getLifecycleActivity(), bundle, "show_gift_details");
            }
            else if(item.getDeclaredType()==InteractionType.InteractionTypeFanwallExpire){
                ApplicationPager.openForumActivity(getLifecycleActivity());
            }
        }
        else {
            // A notification without a creator has no profile to open.
            if (item.getCreatedByUser() == null) return;
            openUserProfile(GuestUser.from(item.getCreatedByUser()));
        }
    }
    /**
     * Opens a guest profile unless the activity reports that this user is already attached to the
     * feed topic. When profile access is limited to VIPs and a signed-in non-VIP taps, it shows
     * the upsell dialog instead, choosing the fragment by the new-subscription flag. A null
     * current user skips the VIP check and goes straight to the profile.
     */
    private void openUserProfile(GuestUser guestUser) {
        if (getBaseActivity().isUserProfileAttachedToFeedTopic(guestUser)) {
            return;
        }
        MainUser currentUser = AppSession.getInstance().getMainUser();
        if (AppUtils.isAccessToUserProfileToVip() && currentUser != null && !currentUser.isObvoMexVip()) {
            new DialogActivity.Builder(getLifecycleActivity())
                    .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class :  BecomeVIPFragment.class)
                    .dimBackground(true)
                    .enableCloseButton(true)
                    .show();
        } else {
            ApplicationPager.openProfile(getLifecycleActivity(), guestUser.toBundle());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Responses are delivered only while registered, so replies that arrive after onStop are
        // not applied to this list.
        AppDelegate.getAPIClient().registerListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(this);
        // invalidate the menu
        getBaseActivity().invalidateOptionsMenu();
    }




    private void startRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }



    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // This menu provides the mark_all_as_read item handled below.
        inflater.inflate(R.menu.notifications_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.mark_all_as_read) {
            markAllRead();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Only sends the request. The result is applied in onResponse, so callers cannot assume the
     * list has changed when this returns.
     */
    protected void fetchData(int page) {
        RestContext.getInteractions(page);
    }


    /**
     * Tells the server that everything is read, then updates the rows that are already loaded.
     * Items on pages not yet fetched are not touched locally. Finally it broadcasts the
     * INTERACTION_UPDATED action so any registered receiver can react.
     */
    public void markAllRead() {
        RestContext.readAllMyActivityNotifications();
        List<Interaction> notificationsList = new ArrayList<>();
        // The size is read once, before the loop.
        for (int i = 0, size = adapter.getItemCount(); i < size; i++) {
            Interaction data = adapter.getItem(i);
            if (data != null) {
                data.setHasRead(true);
                notificationsList.add(data);
            }
        }
        adapter.notifyDataSetChanged();
        Intent interactionUpdatedAction = new Intent("com.obvomex.ObvoMex.intent.action.INTERACTION_UPDATED");
        getLifecycleActivity().sendBroadcast(interactionUpdatedAction);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_DO_REFERSH:
                // Reloads from the first page, which clears the list when the reply arrives.
                fetchData(1);
                startRefreshing();
                break;
        }
    }



    @Override
    public void onResponse(String requestTag, Response response) {
        // A null or failed response ends the loading state and hides the spinner, so a later
        // refresh or scroll can request again.
        if (response == null || response.isSuccess() == false) {
            endlessScrollListener.loaded();
            stopRefreshing();
            return;
        }
        // The API client listener receives replies to every request type, and only GetInteractions
        // replies change the list. Any successful reply still ends the loading state and hides the
        // spinner below.
        if (response.getRequestType() == RequestType.GetInteractions) {
            populateInteractionResponse(response);
        }
        endlessScrollListener.loaded();
        stopRefreshing();
    }

    private void populateInteractionResponse(Response response) {
        Bundle requestMetaData = response.getRequstMetadata();
        // For this request type the response object is itself the list of interactions.
        List<com.obvomex.ObvoMex.api.model.response.Interaction> interactionsList = (List<com.obvomex.ObvoMex.api.model.response.Interaction>) response;
        // Only a reply tagged as page 1 clears the list and switches between the list and the
        // empty message. A reply for a later page, or one with no page metadata, is appended, so
        // an empty later page leaves the visibility as it was.
        if (requestMetaData != null && requestMetaData.containsKey("page") && requestMetaData.getInt("page", 0) == 1) {
            adapter.clearData();
            if (interactionsList.size() == 0) {
                tvNoContent.setVisibility(View.VISIBLE);
                rvNotifications.setVisibility(View.GONE);
            } else {
                rvNotifications.setVisibility(View.VISIBLE);
                tvNoContent.setVisibility(View.GONE);
            }
        }
        for (com.obvomex.ObvoMex.api.model.response.Interaction data : interactionsList) {
            // Converts each API model into the adapter's dao Interaction, using the current main
            // user.
            Interaction interaction = DaoConverter.convert(Interaction.class, data, AppSession.getInstance().getMainUser());
            adapter.add(interaction);
        }
    }
    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 1 and puts the scroll listener into its loading state
        // until onResponse calls loaded().
        fetchData(1);
        endlessScrollListener.loading();
    }
}
