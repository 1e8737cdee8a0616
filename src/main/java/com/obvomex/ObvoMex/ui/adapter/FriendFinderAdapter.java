/*
 * Fills the rows of a user list with MainUser items, using the item_following_new layout. Pages
 * arrive through addItems, which appends the users, stores the page's PageInfo in the base adapter
 * and refreshes the list. clear empties the list and resets that info to PageInfo.NULL. getView
 * reuses recycled rows through a ViewHolder kept in the view tag and sets each row indicator
 * (online dot, verified badge, VIP icon, level text, lock overlay) from the user and from the
 * client settings held in AppSession. Follow-button taps go to the base adapter's
 * redirectToSubItemClick with the user and position.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.MainUserList;
import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.data.loader.BaseSubListAdapter;
import com.obvomex.ObvoMex.ui.custom.CheckableButton;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

public class FriendFinderAdapter extends BaseSubListAdapter<MainUser> {

    private LayoutInflater mInflater;
    private String currentUserId;


    /**
     * Does nothing on null. Otherwise the page's users are appended before its PageInfo replaces
     * the stored one, and notifyDataSetChanged makes the list redraw with the new rows.
     */
    public final void addItems(MainUserList feedActivities) {
        if (feedActivities != null) {
            super.addAll(feedActivities);
            super.setPageInfo(feedActivities.getPageInfo());
            notifyDataSetChanged();
        }
    }

    /**
     * Reads the signed-in user's id from the user manager during construction, so a user must
     * already be available when the adapter is created.
     */
    public FriendFinderAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        currentUserId = AppDelegate.getUserManager().getUser().getId();
    }

    /**
     * Resets the page info together with the items, so a stale PageInfo is not left describing an
     * emptied list.
     */
    @Override
    public void clear() {
        super.clear();
        super.setPageInfo(PageInfo.NULL);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated only when no recycled view is passed in, and its ViewHolder is
        // stored as the tag so later calls skip the findViewById lookups. Because rows are reused,
        // the branches below set visibility both ways so that state from a previous user does not
        // carry over to this one.
        ViewHolder viewHolder;
        final MainUser mainUser = getItem(position);
        if (view == null) {
            view = mInflater.inflate(R.layout.item_following_new, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        AppUtils.changeImageViewTintColor(getContext(), viewHolder.mStarImage);
        ImageHelper.displayAvatarImage(mainUser.getThumbImgUrl(), viewHolder.profilePicture);
        viewHolder.userName.setText(mainUser.getDisplayName());
        // Users the current user follows, and mutual friends, start with a checked follow button.
        // The getIs_following check further down sets the same button again, and its result is the
        // one that remains.
        if (mainUser.getFriendStatus() == GuestUser.FriendStatus.FriendStatusIFollow ||
                mainUser.getFriendStatus() == GuestUser.FriendStatus.FriendStatusFriends) {
            viewHolder.btnFollow.setChecked(true);
        } else {
            viewHolder.btnFollow.setChecked(false);
        }
        // The online dot is a LayerDrawable whose layer with id background is recoloured to the
        // primary colour. Offline users have the status image hidden.
        if (mainUser.isOnline()) {
            LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.drawable_chronological_users);
            AppUtils.changeDrawableColor(layerDrawable.findDrawableByLayerId(R.id.background), AppUtils.getObvomexPrimaryColorCms(getContext()));
            viewHolder.status.setImageDrawable(layerDrawable);
            viewHolder.status.setVisibility(View.VISIBLE);
        } else
            viewHolder.status.setVisibility(View.GONE);

        // Verified or tagged users get the label text and the icon. A user who is only validated
        // gets the icon without the label.
        if (mainUser.isVarifieduser() || mainUser.isTaggedUser() || mainUser.isValidatedUser()) {
            if (mainUser.isVarifieduser() || mainUser.isTaggedUser()){
                viewHolder.tvVerified.setText(mainUser.getVerified_user_label(getContext()));
                viewHolder.tvVerified.setVisibility(View.VISIBLE);
                viewHolder.tvVerified.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            }else
                viewHolder.tvVerified.setVisibility(View.GONE);
            AppUtils.setVerifiedDrawable(getContext(), mainUser.getVerified_user_icon(),viewHolder.ivVerified);
            viewHolder.ivVerified.setVisibility(View.VISIBLE);
            viewHolder.ivVerified.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
        } else {
            viewHolder.ivVerified.setVisibility(View.GONE);
            viewHolder.tvVerified.setVisibility(View.GONE);
        }
        if (AppUtils.isUserLocationEnable() && !StringUtils.isBlank(mainUser.getLocation())) {
            viewHolder.tvAddress.setText(mainUser.getLocation());
            viewHolder.tvAddress.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvAddress.setVisibility(View.GONE);
        }

        // A VIP whose verified string is "true" or "1" (in any case) shows no VIP icon. Other VIPs
        // show the subscription's small icon when the client configuration provides one.
        if (mainUser.isObvoMexVip()) {
            if (!StringUtils.isBlank(mainUser.getVerified()) && (mainUser.getVerified().equalsIgnoreCase("true") || mainUser.getVerified().equalsIgnoreCase("1"))) {
                viewHolder.ivVip.setVisibility(View.GONE);
            } else {
                SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                if (!StringUtils.isBlank(subscriptionControlBean.getSubscription_small_icon())) {
                    viewHolder.ivVip.setVisibility(View.VISIBLE);
                    ImageHelper.displayDefaultImage(subscriptionControlBean.getSubscription_small_icon(), viewHolder.ivVip);
                }
            }
        } else {
            viewHolder.ivVip.setVisibility(View.GONE);
        }
        // Builds the level text. Example: level "gold" with display text "Gold", for a VIP whose
        // program name is blank, gives "VIP - Gold". The same user without VIP gives " - Gold",
        // which is cut to " Gold" and trimmed to "Gold" when shown.
        if (!StringUtils.isBlank(mainUser.getLevel())) {
            String supportLevel = mainUser.getLevel().toLowerCase();
            String levelDisplay = AppUtils.getSupporterLevelDisplay(supportLevel, mainUser.getDisplayLevel());
            String subscriptionName = "";
            if (mainUser.isObvoMexVip()) {
                SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                subscriptionName = subscriptionControlBean.getSubscription_program_name();
                if (StringUtils.isBlank(subscriptionName))
                    subscriptionName = "VIP";
            }

            // With coins disabled the level is dropped and only the subscription name remains.
            // Non-VIP users then end with an empty string, and the level line is hidden.
            if (AppSession.getInstance().getObvoMexClient().isCoinsDisabled()) {
                levelDisplay = subscriptionName.trim();
            } else {
                if (supportLevel.equals("platinum") || supportLevel.equals("gold") || supportLevel.equals("silver") || supportLevel.equals("bronze")) {
                    if (StringUtils.isBlank(levelDisplay))
                        levelDisplay = subscriptionName;
                    else
                        levelDisplay = subscriptionName + " - " + levelDisplay;
                }
                // substring(2) removes the space and dash in front of the level when there is no
                // subscription name. The leading space that remains is removed by the trim at
                // display.
                if (!StringUtils.isBlank(levelDisplay) && StringUtils.isBlank(subscriptionName) && levelDisplay.startsWith(" - ")) {
                    levelDisplay = levelDisplay.substring(2);
                }
            }
            // The same "true"/"1" verified check used for the VIP icon hides the level line,
            // whatever text was computed.
            if (!StringUtils.isBlank(mainUser.getVerified()) && (mainUser.getVerified().equalsIgnoreCase("true") || mainUser.getVerified().equalsIgnoreCase("1"))) {
                viewHolder.tvLevel.setVisibility(View.GONE);
            } else if (levelDisplay.isEmpty()) {
                viewHolder.tvLevel.setVisibility(View.GONE);
            } else {
                viewHolder.tvLevel.setVisibility(View.VISIBLE);
                viewHolder.tvLevel.setText(levelDisplay.trim());
                viewHolder.tvLevel.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            }

        } else
            viewHolder.tvLevel.setVisibility(View.GONE);
        viewHolder.tvTime.setVisibility(View.GONE);
        viewHolder.btnFollow.setVisibility(View.VISIBLE);
        if (mainUser.getIs_following()) {
            viewHolder.btnFollow.setChecked(true);
        } else {
            viewHolder.btnFollow.setChecked(false);
        }

        // The listener is created again on every bind, so the captured user and position match the
        // row's current item and not the item the row was first built for.
        viewHolder.btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, mainUser, position);
            }
        });
        view.setBackgroundColor(Color.WHITE);

        // The follow button was made visible above and is hidden again for users the signed-in
        // user ignores and for the session's own user.
        if (AppDelegate.getUserManager().getUser().getIgnoredUsers().contains(mainUser.getId()) ||
                mainUser.getId().equals(AppSession.getInstance().getMainUser().getId())) {
            viewHolder.btnFollow.setVisibility(View.GONE);
        }

        if (mainUser.getIs_friend()) {
            viewHolder.starImg.setVisibility(View.VISIBLE);
        } else
            viewHolder.starImg.setVisibility(View.GONE);

        // The lock overlay appears only when the client enables it, the row is not the session's
        // own user, the user links to a featured feed the session knows, and that feed's unlock
        // type is nonzero. Glide loads the configured VIP access icon and falls back to ic_locked
        // on error.
        if (AppSession.getInstance().getObvoMexClient().isShowUserFtRedirectionLockIcon() &&
                !AppSession.getInstance().getMainUser().getId().equals(mainUser.getId())
                && mainUser.isNavigateToFeedTopic() && AppSession.getInstance().getFeaturedFeedByID(mainUser.getNavigationFeedTopicId()) != null
                && AppSession.getInstance().getFeaturedFeedByID(mainUser.getNavigationFeedTopicId()).getUnlockType() != 0) {
            viewHolder.flLocked.setVisibility(View.VISIBLE);
            AppUtils.changeImageViewTintColor(getContext(),viewHolder.ivLocked);
            Glide.with(getContext()).load(AppSession.getInstance().getObvoMexClient().getSubscription_controls().getVip_access_icon()).error(R.drawable.ic_locked).into(viewHolder.ivLocked);
        } else {
            viewHolder.flLocked.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Holds the row's child views, looked up once per inflated layout in the constructor.
     */
    private static class ViewHolder {
        ImageView profilePicture;
        TextView userName;
        CheckableButton btnFollow;
        ImageView status;
        TextView tvLevel, tvAddress;
        TextView tvVerified, tvTime;
        ImageView ivVerified ,ivVip;
        View starImg;
        ImageView mStarImage;
        private FrameLayout flLocked;
        private ImageView ivLocked;

        public ViewHolder(View view) {
            profilePicture = (ImageView) view.findViewById(R.id.user_imageview);
            userName = (TextView) view.findViewById(R.id.username);
            btnFollow = (CheckableButton) view.findViewById(R.id.btnFollow);
            status = (ImageView) view.findViewById(R.id.status_imageview);
            tvLevel = (TextView) view.findViewById(R.id.tvLevel);
            tvAddress = (TextView) view.findViewById(R.id.tvAddress);
            tvVerified = (TextView) view.findViewById(R.id.tvVerified);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            ivVerified = (ImageView) view.findViewById(R.id.iverified);
            ivVip = (ImageView) view.findViewById(R.id.ivVip);
            starImg = view.findViewById(R.id.star_imageview);
            mStarImage = (ImageView) view.findViewById(R.id.mStarImage);
            flLocked = view.findViewById(R.id.fl_locked);
            ivLocked = view.findViewById(R.id.iv_locked);
        }
    }
}
