/*
 * Renders GuestUser rows in the item_following_new layout. Callers configure the adapter through
 * setters before binding: setDisplayFollowButton decides whether the follow button can appear at
 * all, and the online-status flag and the friends map are stored on the adapter. getView keeps
 * child views in a ViewHolder on the row tag. It then sets the follow state, online dot, location,
 * VIP icon, level and verification text, and lock overlay from the user and from the client
 * settings in AppSession. Taps on the avatar and on the follow button both go to the base
 * adapter's redirectToSubItemClick with the user and position.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.data.loader.BaseSubListAdapter;
import com.obvomex.ObvoMex.ui.custom.CheckableButton;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.Collection;
import java.util.HashMap;

public class FriendsAdapter extends BaseSubListAdapter<GuestUser> {
    private boolean displayOnlineStatus;
    private boolean displayFollowButton;
    /**
     * Starts as an empty map and is replaced as a whole, not merged, by setOnFriendsStatus.
     */
    HashMap<String, String> friendsMap = new HashMap<>();

    public void setDisplayOnlineStatus(boolean displayOnlineStatus) {
        this.displayOnlineStatus = displayOnlineStatus;
    }

    public FriendsAdapter(Context context) {
        super(context);
    }

    public void setOnFriendsStatus(HashMap<String, String> value) {
        this.friendsMap = value;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // View.inflate with a null root creates the row without parent layout params. The
            // holder fields are filled once here and reused when the row is recycled.
            view = View.inflate(getContext(), R.layout.item_following_new, null);
            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.user_imageview);
            holder.status = (ImageView) view.findViewById(R.id.status_imageview);
            holder.starImg = view.findViewById(R.id.star_imageview);
            holder.userName = (TextView) view.findViewById(R.id.username);
            holder.tvLevel = (TextView) view.findViewById(R.id.tvLevel);
            holder.tvAddress = (TextView) view.findViewById(R.id.tvAddress);
            holder.tvVerified = (TextView) view.findViewById(R.id.tvVerified);
            holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            holder.ivVerified = (ImageView) view.findViewById(R.id.iverified);
            holder.ivVip = (ImageView)view.findViewById(R.id.ivVip);
            holder.btnFollow = (CheckableButton) view.findViewById(R.id.btnFollow);
            holder.mStarImage = (ImageView) view.findViewById(R.id.mStarImage);
            holder.flLocked = (FrameLayout)view.findViewById(R.id.fl_locked);
            holder.ivLocked = (ImageView)view.findViewById(R.id.iv_locked);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        AppUtils.changeImageViewTintColor(getContext(),holder.mStarImage);
        final GuestUser user = getItem(position);
        ImageHelper.displayAvatarImage(user.getThumbImgUrl(), holder.image);
        // The checked state is set three times in order: first from the friend status, then forced
        // on for friends, then from getIs_following. The final state therefore always equals
        // getIs_following.
        GuestUser.FriendStatus friendStatus = user.getFriendStatus();
        if (friendStatus == GuestUser.FriendStatus.FriendStatusNone || friendStatus == GuestUser.FriendStatus.FriendStatusTheyFollow)
            holder.btnFollow.setChecked(false);
        else
            holder.btnFollow.setChecked(true);

        if (user.getIs_friend()) {
            holder.starImg.setVisibility(View.VISIBLE);
            holder.btnFollow.setChecked(true);
        } else {
            holder.starImg.setVisibility(View.GONE);
        }
        if (user.getIs_following()) {
            holder.btnFollow.setChecked(true);
        } else {
            holder.btnFollow.setChecked(false);
        }

        // displayFollowButton defaults to false, so the button stays hidden until
        // setDisplayFollowButton(true) is called. The session's own user never gets one.
        if (displayFollowButton && !user.getId().equals(AppSession.getInstance().getMainUser().getId())) {
            holder.btnFollow.setVisibility(View.VISIBLE);
        } else {
            holder.btnFollow.setVisibility(View.GONE);
        }

        // Builds an HTML string with the capitalised username in bold black, then the
        // format_was_in text and the group name of the last public message. This happens only when
        // that message, its group and the group's name are all non-null.
        String groupName = "";
        String username = String.format("<font color='black'><b>%s</b></font> ", StringUtils.capitalizeFirstLetter(user.getUsername()));
        if (user.getLastPublicMessage() != null && user.getLastPublicMessage().getGroup() != null && user.getLastPublicMessage().getGroup().getName() != null) {
            groupName = getContext().getString(R.string.format_was_in);
            groupName += " <font color='black'>" + user.getLastPublicMessage().getGroup().getName() + "</font>";
            groupName = username + groupName;
        }

        // The status image shows the online dot: the background layer of the LayerDrawable is
        // recoloured to the primary colour. The image is hidden for offline users.
        if (user.isOnline()) {
            LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.drawable_chronological_users);
            AppUtils.changeDrawableColor(layerDrawable.findDrawableByLayerId(R.id.background),AppUtils.getObvomexPrimaryColorCms(getContext()));
            holder.status.setImageDrawable(layerDrawable);
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.GONE);
        }
        holder.userName.setText(user.getDisplayName());
        if (AppUtils.isUserLocationEnable() && !StringUtils.isBlank(user.getLocation())) {
            holder.tvAddress.setText(user.getLocation());
            holder.tvAddress.setVisibility(View.VISIBLE);
        } else {
            holder.tvAddress.setVisibility(View.GONE);
        }

        // A VIP whose verified string is "true" or "1" (in any case) gets no VIP icon. Other VIPs
        // get the subscription's small icon when one is configured.
        if (user.isObvoMexVip()) {
            if (!StringUtils.isBlank(user.getVerified()) && (user.getVerified().equalsIgnoreCase("true") || user.getVerified().equalsIgnoreCase("1"))) {
                holder.ivVip.setVisibility(View.GONE);
            } else {
                SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                if (!StringUtils.isBlank(subscriptionControlBean.getSubscription_small_icon())) {
                    holder.ivVip.setVisibility(View.VISIBLE);
                    ImageHelper.displayDefaultImage(subscriptionControlBean.getSubscription_small_icon(), holder.ivVip);
                }
            }
        } else {
            holder.ivVip.setVisibility(View.GONE);
        }
        // showLevel records whether the level text came out non-empty, because the verification
        // block below decides the line's final visibility.
        boolean showLevel = false;
        // Example with coins enabled: level "silver", display text "Silver" and VIP program name
        // "Club" give "Club - Silver". If getSupporterLevelDisplay returns blank, the text is just
        // "Club".
        if (!StringUtils.isBlank(user.getLevel())) {
            String supportLevel = user.getLevel().toLowerCase();
            String levelDisplay = AppUtils.getSupporterLevelDisplay(supportLevel, user.getDisplayLevel());
            String subscriptionName = "";
            if (user.isObvoMexVip()) {
                SubscriptionControlBean subscriptionControlBean = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                subscriptionName = subscriptionControlBean.getSubscription_program_name();
                if (StringUtils.isBlank(subscriptionName))
                    subscriptionName = "VIP";
            }
            // With coins disabled, only the trimmed subscription name is kept, which is empty for
            // non-VIP users.
            if (AppSession.getInstance().getObvoMexClient().isCoinsDisabled()) {
                levelDisplay = subscriptionName.trim();
            } else {
                if (supportLevel.equals("platinum") || supportLevel.equals("gold") || supportLevel.equals("silver") || supportLevel.equals("bronze")) {
                    if (StringUtils.isBlank(levelDisplay))
                        levelDisplay = subscriptionName;
                    else
                        levelDisplay = subscriptionName + " - " + levelDisplay;
                }
                // When there is no subscription name, " - Silver" becomes " Silver", and the trim
                // at display removes the remaining space.
                if (!StringUtils.isBlank(levelDisplay) && StringUtils.isBlank(subscriptionName) && levelDisplay.startsWith(" - ")) {
                    levelDisplay = levelDisplay.substring(2);
                }
            }

            // TextUtils.isEmpty counts a string of only spaces as non-empty, so such text still
            // sets showLevel. The colour is applied whether or not the line is shown.
            if (!TextUtils.isEmpty(levelDisplay)) {
                holder.tvLevel.setText(levelDisplay.trim());
                holder.tvLevel.setVisibility(View.VISIBLE);
                showLevel = true;
            } else  {
                holder.tvLevel.setVisibility(View.GONE);
            }
            holder.tvLevel.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        } else {
            holder.tvLevel.setVisibility(View.GONE);
        }
        // For users with any of the three flags, the level visibility chosen above is replaced.
        // The line stays visible only for a VIP who is validated but not verified and whose level
        // text was non-empty. Verified users never show it here.
        if (user.isVarifieduser() || user.isTaggedUser() || user.isValidatedUser()) {
            if (user.isVarifieduser() || user.isTaggedUser()) {
                holder.tvVerified.setVisibility(View.VISIBLE);
                holder.tvVerified.setText(user.getVerified_user_label(getContext()));
                holder.tvVerified.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            }  else
                holder.tvVerified.setVisibility(View.GONE);

            AppUtils.setVerifiedDrawable(getContext(), user.getVerified_user_icon(),holder.ivVerified);
            holder.ivVerified.setVisibility(View.VISIBLE);
            holder.ivVerified.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));

            if (user.isObvoMexVip() && !user.isVarifieduser() && user.isValidatedUser() && showLevel)
                holder.tvLevel.setVisibility(View.VISIBLE);
            else
                holder.tvLevel.setVisibility(View.GONE);

        } else {
            // For users with none of the three flags, the level line keeps the visibility chosen
            // from levelDisplay above.
            holder.tvLevel.setVisibility(showLevel ? View.VISIBLE : View.GONE);
            holder.ivVerified.setVisibility(View.GONE);
            holder.tvVerified.setVisibility(View.GONE);
        }

        // Unlike the friend finder rows, this check requires a nonzero feed topic id and does not
        // exclude the session's own user. Glide falls back to ic_locked if the VIP access icon
        // fails to load.
        if (AppSession.getInstance().getObvoMexClient().isShowUserFtRedirectionLockIcon() && user.isNavigateToFeedTopic()
                && user.getNavigationFeedTopicId() != 0 && AppSession.getInstance().getFeaturedFeedByID(user.getNavigationFeedTopicId()) != null
                && AppSession.getInstance().getFeaturedFeedByID(user.getNavigationFeedTopicId()).getUnlockType() != 0) {
            holder.flLocked.setVisibility(View.VISIBLE);
            AppUtils.changeImageViewTintColor(getContext(),holder.ivLocked);
            Glide.with(getContext()).load(AppSession.getInstance().getObvoMexClient().getSubscription_controls().getVip_access_icon()).error(R.drawable.ic_locked).into(holder.ivLocked);
        } else {
            holder.flLocked.setVisibility(View.GONE);
        }
        holder.tvTime.setVisibility(View.GONE);

        // The avatar and the follow button both hand the same user and position to the base
        // handler. That handler receives the tapped view, so it can tell the two apart.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, user, position);
            }
        });
        holder.btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(v, user, position);
            }
        });
        return view;
    }

    /**
     * Only passes the collection to the base addAll. Unlike FriendFinderAdapter.addItems, it
     * stores no page info and does not call notifyDataSetChanged itself.
     */
    @Override
    public void addAll(Collection<? extends GuestUser> collection) {
        super.addAll(collection);
    }

    /**
     * The fields are filled by getView when a row is inflated. The view ids are the same ones
     * FriendFinderAdapter looks up in the shared layout.
     */
    private static class ViewHolder {
        public ImageView image;
        public ImageView status;
        public View starImg;
        public TextView userName;
        public TextView tvLevel;
        public TextView tvAddress;
        public TextView tvVerified;
        public TextView tvTime;
        public ImageView mStarImage;
        private CheckableButton btnFollow;
        public ImageView ivVerified;
        public ImageView ivVip;
        public TextView discassion;
        private FrameLayout flLocked;
        public ImageView ivLocked;
    }

    /**
     * The flag is read at every bind, so a change applies to rows bound after it. Rows already on
     * screen keep their button state until they are bound again.
     */
    public void setDisplayFollowButton(boolean displayFollowButton) {
        this.displayFollowButton = displayFollowButton;
    }
}
