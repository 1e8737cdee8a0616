/*
 * Shows one GroupItem and lets the user change their membership from it. setGroupItem binds every
 * view from the item and runs again after a change. A tap on the button runs joinForumGroup on a
 * background thread and posts the result to the main thread. The result handler updates the same
 * item's status and member count, rebinds the views and sends a local broadcast carrying the item.
 * The button stays disabled while a request runs.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.GroupMembersActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * The head of one forum group's discussions: its picture, title and description, its member
 * count (which opens the members) and the join / leave button. Joining, asking to join and
 * leaving are told to the forum lists as GROUP_JOINED, GROUP_REQUESTED and GROUP_LEFT local
 * broadcasts with the changed group ("key_group"), as the groups screen does.
 */
public class DiscussionGroupDetailWidget extends LinearLayout {

    /**
     * These hold the same values as the groups screen's constants, so the broadcasts from both
     * places look alike.
     */
    public static final String ACTION_GROUP_JOINED = "com.obvomex.ObvoMex.intent.action.GROUP_JOINED";
    public static final String ACTION_GROUP_LEFT = "com.obvomex.ObvoMex.intent.action.GROUP_LEFT";
    public static final String ACTION_GROUP_REQUESTED = "com.obvomex.ObvoMex.intent.action.GROUP_REQUESTED";
    public static final String EXTRA_GROUP = "key_group";

    /**
     * Carries the network result back to the main thread, where the views may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageView heroImage;
    private TextView title;
    private TextView description;
    private TextView members;
    private Button membership;
    /**
     * The bound item; a membership change updates this object in place.
     */
    private GroupItem groupItem;

    public DiscussionGroupDetailWidget(Context context) {
        super(context);
        init(context);
    }

    public DiscussionGroupDetailWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_discussion_group_detail, this, true);
        heroImage = findViewById(R.id.ivGroupHero);
        title = findViewById(R.id.tvGroupTitle);
        description = findViewById(R.id.tvGroupDescription);
        members = findViewById(R.id.tvGroupMembers);
        membership = findViewById(R.id.btnGroupMembership);
        membership.setOnClickListener(v -> onMembershipClick());
        members.setOnClickListener(v -> openMembers());
    }

    public GroupItem getGroupItem() {
        return groupItem;
    }

    public void setGroupItem(GroupItem item) {
        this.groupItem = item;
        // A null item hides the whole widget, and taps on the members count or the button then do
        // nothing.
        if (item == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // A blank URL hides the picture instead of leaving an empty space.
        if (StringUtils.isBlank(item.getHeroImageUrl())) {
            heroImage.setVisibility(GONE);
        } else {
            heroImage.setVisibility(VISIBLE);
            ImageHelper.displayDefaultImage(item.getHeroImageUrl(), heroImage);
        }
        title.setText(item.getTitle());
        description.setText(item.getDescription());
        description.setVisibility(StringUtils.isBlank(item.getDescription()) ? GONE : VISIBLE);
        // The plural form is picked by the count, so a count of 1 gets the singular text.
        members.setText(getResources().getQuantityString(R.plurals.group_members_count,
                item.getTotalMembersCount(), item.getTotalMembersCount()));
        members.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        switch (item.getMembership_status()) {
            case JOINED:
                membership.setText(R.string.button_leave_group);
                break;
            case REQUESTED:
                membership.setText(R.string.button_group_requested);
                break;
            // Any other state, including JOIN, offers to join.
            default:
                membership.setText(R.string.button_join_group);
                break;
        }
        // Re-enables the button, which may have been disabled by a request that was still running.
        membership.setEnabled(true);
    }

    private void openMembers() {
        if (groupItem == null) return;
        // The cms id is passed as text, together with the title for the members screen.
        getContext().startActivity(new Intent(getContext(), GroupMembersActivity.class)
                .putExtra(GroupMembersActivity.GROUP_CMS_ID, String.valueOf(groupItem.getCms_id()))
                .putExtra(GroupMembersActivity.GROUP_NAME, groupItem.getTitle()));
    }

    private void onMembershipClick() {
        final GroupItem item = groupItem;
        if (item == null) return;
        // When hosted in a BaseActivity, a false result from the guest check stops the tap before
        // any request; other hosts skip the check.
        if (getContext() instanceof BaseActivity && !((BaseActivity) getContext()).checkGuestUserWithWarning()) return;
        // joined or requested: the button leaves (or takes the request back)
        final boolean join = item.getMembership_status() == GroupItem.GroupState.JOIN;
        // Blocks repeated taps until the result comes back.
        membership.setEnabled(false);
        new Thread(() -> {
            // A blocking network call, so it runs on its own thread rather than the main thread.
            Response response = RestContext.joinForumGroup(item.getCms_id(), join);
            // The item captured at tap time is the one this result updates.
            mainHandler.post(() -> onMembershipChanged(item, join, response));
        }, "group-membership").start();
    }

    private void onMembershipChanged(GroupItem item, boolean join, Response response) {
        membership.setEnabled(true);
        // On failure the item is left unchanged, and the error is shown only when the host is a
        // BaseActivity.
        if (!response.isSuccess()) {
            if (getContext() instanceof BaseActivity) ((BaseActivity) getContext()).showResponseError(response);
            return;
        }
        // The member count is taken from the server's answer only when that answer is a GroupItem.
        if (response instanceof GroupItem) item.setTotalMembersCount(((GroupItem) response).getTotalMembersCount());
        String action;
        if (join) {
            // The server's GroupItem can report REQUESTED, for example for a locked group; any
            // other successful answer counts as JOINED.
            GroupItem.GroupState state = response instanceof GroupItem
                    ? ((GroupItem) response).getMembership_status() : GroupItem.GroupState.JOINED;
            item.setMembership_status(state.ordinal());
            action = state == GroupItem.GroupState.JOINED ? ACTION_GROUP_JOINED : ACTION_GROUP_REQUESTED;
        } else {
            // Leaving and withdrawing a request both set the status back to JOIN.
            item.setMembership_status(GroupItem.GroupState.JOIN.ordinal());
            action = ACTION_GROUP_LEFT;
        }
        // Rebinding refreshes the button text and the member count.
        setGroupItem(item);
        // Sent after the local update, so the broadcast item already holds the new status and
        // count.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(action).putExtra(EXTRA_GROUP, item));
    }
}
