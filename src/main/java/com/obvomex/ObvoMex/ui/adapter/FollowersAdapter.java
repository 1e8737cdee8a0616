package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.custom.CheckableButton;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.HashMap;

/**
 * Rows of a user's followers (item_following_new): avatar, name, location, level and badges, and
 * for the signed-in user's own list a follow button showing whether they follow the follower
 * back. The friends map (ids of the users the signed-in user follows) marks mutual follows.
 */
public class FollowersAdapter extends BaseListAdapter<GuestUser> {
    /**
     * False until set, so the follow button stays hidden by default.
     */
    private boolean displayFollowButton;
    /**
     * Only its keys are read, through containsKey on the follower's id.
     */
    private HashMap<String, String> friendsMap = new HashMap<>();

    public FollowersAdapter(Context context) {
        super(context);
    }

    public void setDisplayFollowButton(boolean displayFollowButton) {
        this.displayFollowButton = displayFollowButton;
    }

    /**
     * Ids (with usernames) of the users the signed-in user follows; the map is kept, not copied.
     */
    public void setOnFriendsStatus(HashMap<String, String> friendsMap) {
        // A null map is replaced by an empty one, so containsKey never runs on null; the given map
        // is stored directly, so the caller's later changes show on the next redraw.
        this.friendsMap = friendsMap == null ? new HashMap<>() : friendsMap;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its holder stored as the tag; a recycled row reuses that tag,
        // so every field below is set on each call.
        if (view == null) {
            view = View.inflate(getContext(), R.layout.item_following_new, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final GuestUser user = getItem(position);
        AppUtils.changeImageViewTintColor(getContext(), holder.starImage);
        ImageHelper.displayAvatarImage(user.getThumbImgUrl(), holder.image);
        holder.userName.setText(user.getDisplayName());

        GuestUser.FriendStatus status = user.getFriendStatus();
        // The follow button shows as checked when the signed-in user follows this person, whether
        // or not they follow back.
        boolean iFollow = status == GuestUser.FriendStatus.FriendStatusIFollow || status == GuestUser.FriendStatus.FriendStatusFriends;
        holder.btnFollow.setChecked(iFollow);
        boolean mutual = user.getIs_friend() || (iFollow && friendsMap.containsKey(user.getId()));
        holder.star.setVisibility(mutual ? View.VISIBLE : View.GONE);

        // With no signed-in user, no row counts as the user's own.
        boolean self = AppSession.getInstance().getMainUser() != null
                && user.getId().equals(AppSession.getInstance().getMainUser().getId());
        // The button needs both the flag and a row that is not the signed-in user's own.
        holder.btnFollow.setVisibility(displayFollowButton && !self ? View.VISIBLE : View.GONE);

        if (user.isOnline()) {
            // The online badge's background layer is recoloured with the primary CMS colour before
            // it is shown.
            LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.drawable_chronological_users);
            AppUtils.changeDrawableColor(layerDrawable.findDrawableByLayerId(R.id.background), AppUtils.getObvomexPrimaryColorCms(getContext()));
            holder.status.setImageDrawable(layerDrawable);
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.GONE);
        }

        // A location is shown only when the location feature is on and the text is not blank.
        if (AppUtils.isUserLocationEnable() && !StringUtils.isBlank(user.getLocation())) {
            holder.tvAddress.setText(user.getLocation());
            holder.tvAddress.setVisibility(View.VISIBLE);
        } else {
            holder.tvAddress.setVisibility(View.GONE);
        }

        // controls is null when there is no client, which hides the VIP icon below.
        SubscriptionControlBean controls = AppSession.getInstance().getObvoMexClient() == null ? null
                : AppSession.getInstance().getObvoMexClient().getSubscription_controls();
        // A VIP icon needs a VIP user who is not verified and a non-blank small icon URL.
        if (user.isObvoMexVip() && !user.isVarifieduser() && controls != null
                && !StringUtils.isBlank(controls.getSubscription_small_icon())) {
            holder.ivVip.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(controls.getSubscription_small_icon(), holder.ivVip);
        } else {
            holder.ivVip.setVisibility(View.GONE);
        }

        String level = StringUtils.isBlank(user.getLevel()) ? null
                : AppUtils.getSupporterLevelDisplay(user.getLevel().toLowerCase(), user.getDisplayLevel());
        // Verified users never show a level, even when one resolves.
        if (!StringUtils.isBlank(level) && !user.isVarifieduser()) {
            holder.tvLevel.setText(level);
            holder.tvLevel.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            holder.tvLevel.setVisibility(View.VISIBLE);
        } else {
            holder.tvLevel.setVisibility(View.GONE);
        }

        // Verified or tagged users get both the label and the icon; a user who is only validated
        // gets the icon without the label.
        if (user.isVarifieduser() || user.isTaggedUser() || user.isValidatedUser()) {
            if (user.isVarifieduser() || user.isTaggedUser()) {
                holder.tvVerified.setText(user.getVerified_user_label(getContext()));
                holder.tvVerified.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                holder.tvVerified.setVisibility(View.VISIBLE);
            } else {
                holder.tvVerified.setVisibility(View.GONE);
            }
            AppUtils.setVerifiedDrawable(getContext(), user.getVerified_user_icon(), holder.ivVerified);
            holder.ivVerified.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
            holder.ivVerified.setVisibility(View.VISIBLE);
        } else {
            holder.tvVerified.setVisibility(View.GONE);
            holder.ivVerified.setVisibility(View.GONE);
        }
        // This list never uses the lock or time views, so they are hidden on every bind.
        holder.flLocked.setVisibility(View.GONE);
        holder.tvTime.setVisibility(View.GONE);

        // The avatar and the follow button pass on the same user and the position from bind time;
        // the receiver tells them apart by the view.
        holder.image.setOnClickListener(v -> redirectToSubItemClick(v, user, position));
        holder.btnFollow.setOnClickListener(v -> redirectToSubItemClick(v, user, position));
        return view;
    }

    private static class ViewHolder {
        final ImageView image;
        final ImageView status;
        final View star;
        final ImageView starImage;
        final TextView userName;
        final TextView tvLevel;
        final TextView tvAddress;
        final TextView tvVerified;
        final TextView tvTime;
        final ImageView ivVerified;
        final ImageView ivVip;
        final CheckableButton btnFollow;
        final View flLocked;

        ViewHolder(View view) {
            image = view.findViewById(R.id.user_imageview);
            status = view.findViewById(R.id.status_imageview);
            star = view.findViewById(R.id.star_imageview);
            starImage = view.findViewById(R.id.mStarImage);
            userName = view.findViewById(R.id.username);
            tvLevel = view.findViewById(R.id.tvLevel);
            tvAddress = view.findViewById(R.id.tvAddress);
            tvVerified = view.findViewById(R.id.tvVerified);
            tvTime = view.findViewById(R.id.tvTime);
            ivVerified = view.findViewById(R.id.iverified);
            ivVip = view.findViewById(R.id.ivVip);
            btnFollow = view.findViewById(R.id.btnFollow);
            flLocked = view.findViewById(R.id.fl_locked);
        }
    }
}
