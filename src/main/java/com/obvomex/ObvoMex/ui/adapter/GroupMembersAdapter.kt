/*
 * Fills each member row from a GuestUser and routes its taps back through the base adapter.
 * onBindViewHolder reads the item with getItem and then sets, one after another, the avatar, name,
 * follow button, online dot, verified badge, location, VIP icon, level label, friend star and lock
 * overlay. Besides the item, it reads shared global state on every bind: the signed-in user's
 * ignore list, the main session user, client settings and featured feeds. Because rows are
 * recycled, most blocks set both the shown and the hidden state of their view.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.GuestUser
import com.obvomex.ObvoMex.data.BaseRecyclerViewAdapter
import com.obvomex.ObvoMex.ui.custom.CheckableButton
import com.obvomex.ObvoMex.ui.widget.base.BaseTextView
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.ImageHelper
import com.obvomex.ObvoMex.utils.StringUtils
import com.obvomex.ObvoMex.utils.gone
import com.obvomex.ObvoMex.utils.visible

import java.util.Locale

class GroupMembersAdapter(context: Context) : BaseRecyclerViewAdapter<GuestUser, GroupMembersAdapter.GroupMemberViewHolder>(context) {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): GroupMemberViewHolder {
        // The row is inflated with no parent; RecyclerView attaches it once the holder is
        // returned.
        val view: View = View.inflate(context, R.layout.item_following_new, null)
        return GroupMemberViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroupMemberViewHolder, position: Int) {
        // With no item at this position, the method returns and the row keeps whatever it showed
        // before.
        val item: GuestUser = getItem(position) ?: return
        AppUtils.changeImageViewTintColor(context, holder.itemView.findViewById(R.id.mStarImage))

        ImageHelper.displayAvatarImage(item.thumbImgUrl,holder.itemView.findViewById(R.id.user_imageview))

        holder.itemView.findViewById<BaseTextView>(R.id.username)
                .text = item.displayName

        val user = AppDelegate.getUserManager().user
        // The follow button is hidden on the signed-in user's own row and for users on that user's
        // ignore list; otherwise its checked state mirrors is_following.
        if (user.ignoredUsers.contains(item.id) || item.id == AppSession.getInstance().mainUser.id) {
            holder.itemView.findViewById<CheckableButton>(R.id.btnFollow).gone()
        } else {
            holder.itemView.findViewById<CheckableButton>(R.id.btnFollow).visible()
            holder.itemView.findViewById<CheckableButton>(R.id.btnFollow).isChecked = item.is_following
        }

        if (item.isOnline) {
            // Only the layer with id background is recolored to the primary colour; the other
            // layers of the drawable keep their own colours.
            val drawable = ContextCompat.getDrawable(context, R.drawable.drawable_chronological_users) as LayerDrawable
            AppUtils.changeDrawableColor(drawable.findDrawableByLayerId(R.id.background), AppUtils.getObvomexPrimaryColorCms(context))
            holder.itemView.findViewById<ImageView>(R.id.status_imageview).setImageDrawable(drawable)
            holder.itemView.findViewById<ImageView>(R.id.status_imageview).visible()
        } else {
            holder.itemView.findViewById<ImageView>(R.id.status_imageview).gone()
        }

        // Any of the three flags shows the badge icon, but only verified or tagged users also get
        // the text label, so a user who is only validated shows the icon alone.
        if (item.isVarifieduser || item.isTaggedUser || item.isValidatedUser) {
            if (item.isVarifieduser || item.isTaggedUser) {
                holder.itemView.findViewById<BaseTextView>(R.id.tvVerified).text = item.getVerified_user_label(context)
                holder.itemView.findViewById<BaseTextView>(R.id.tvVerified).visible()
                holder.itemView.findViewById<BaseTextView>(R.id.tvVerified).setTextColor(AppUtils.getObvomexPrimaryColorCms(context))
            } else holder.itemView.findViewById<BaseTextView>(R.id.tvVerified).gone()
            AppUtils.setVerifiedDrawable(context, item.verified_user_icon, holder.itemView.findViewById<ImageView>(R.id.iverified))
            holder.itemView.findViewById<ImageView>(R.id.iverified).visible()
            holder.itemView.findViewById<ImageView>(R.id.iverified)
                    .setColorFilter(AppUtils.getObvomexPrimaryColorCms(context))
        } else {
            holder.itemView.findViewById<ImageView>(R.id.iverified).gone()
            holder.itemView.findViewById<BaseTextView>(R.id.tvVerified).gone()
        }

        // An address needs both the app-wide location setting and a non-blank location; otherwise
        // the field is hidden.
        if (AppUtils.isUserLocationEnable() && !StringUtils.isBlank(item.location)) {
            holder.itemView.findViewById<BaseTextView>(R.id.tvAddress).text = item.location
            holder.itemView.findViewById<BaseTextView>(R.id.tvAddress).visible()
        } else {
            holder.itemView.findViewById<BaseTextView>(R.id.tvAddress).gone()
        }

        if (item.isObvoMexVip) {
            // A verified value of "true" or "1" in any case hides the VIP icon even for VIP
            // members; otherwise the icon appears only when the client sets a small subscription
            // icon.
            if (!StringUtils.isBlank(item.verified)
                    && (item.verified.equals("true", ignoreCase = true) || item.verified.equals("1", ignoreCase = true))) {
                holder.itemView.findViewById<ImageView>(R.id.ivVip).gone()
            } else {
                val subscriptionControls = AppSession.getInstance().obvoMexClient
                        .getSubscription_controls()
                if (!StringUtils.isBlank(subscriptionControls.subscription_small_icon)) {
                    holder.itemView.findViewById<ImageView>(R.id.ivVip).visible()
                    ImageHelper.displayDefaultImage(subscriptionControls.subscription_small_icon,holder.itemView.findViewById(R.id.ivVip))
                }
            }
        } else {
            holder.itemView.findViewById<ImageView>(R.id.ivVip).gone()
        }

        if (StringUtils.isBlank(item.level)) {
            holder.itemView.findViewById<BaseTextView>(R.id.tvLevel).gone()
        } else {
            // Starts from the display form of the lower-cased level, which the checks below may
            // prefix with a VIP name or replace.
            var strLevel = AppUtils.getSupporterLevelDisplay(item.level.lowercase(Locale.getDefault()),
                    item.displayLevel)

            var strVip = ""
            if (item.isObvoMexVip) {
                strVip = AppSession.getInstance().obvoMexClient.getSubscription_controls().subscription_program_name
                if (StringUtils.isBlank(strVip)) {
                    // VIP members always get a non-blank prefix, so strVip stays blank only for
                    // non-VIP members.
                    strVip = "VIP"
                }
            }

            // With coins disabled, the label is just the VIP name, which is empty for non-VIP
            // members and then hidden by the isNotEmpty check below.
            if (AppSession.getInstance().obvoMexClient.isCoinsDisabled){
                strLevel = strVip.trim()
            } else {
                // Only the four metal tiers get a VIP prefix; for example, a VIP gold member whose
                // display level is Gold, with no program name set, becomes "VIP - Gold".
                if (item.level.lowercase(Locale.getDefault()) == "platinum" || item.level.lowercase(Locale.getDefault()) == "gold" || item.level.lowercase(Locale.getDefault()) == "silver" || item.level.lowercase(Locale.getDefault()) == "bronze") {
                    if (!StringUtils.isBlank(strLevel)) strLevel = "$strVip - $strLevel" else strLevel = strVip
                }
                // For a non-VIP member the join above yields " - Gold"; substring(2) leaves "
                // Gold", and the trim below makes it "Gold".
                if (!StringUtils.isBlank(strLevel) && StringUtils.isBlank(strVip) && strLevel.startsWith(" - ")) strLevel = strLevel.substring(2)
            }
            // Verified users never show the level label, whatever it holds.
            if (StringUtils.isBlank(item.verified)
                    || !item.verified.equals("true", ignoreCase = true) && !item.verified.equals("1", ignoreCase = true)) {
                if (strLevel.isNotEmpty()) {
                    holder.itemView.findViewById<BaseTextView>(R.id.tvLevel).visible()
                    holder.itemView.findViewById<BaseTextView>(R.id.tvLevel).text = strLevel.trim()
                    holder.itemView.findViewById<BaseTextView>(R.id.tvLevel).setTextColor(AppUtils.getObvomexPrimaryColorCms(context))
                } else {
                    holder.itemView.findViewById<BaseTextView>(R.id.tvLevel).gone()
                }
            } else {
                holder.itemView.findViewById<BaseTextView>(R.id.tvLevel).gone()
            }
        }

        // Rows in this list never show a time.
        holder.itemView.findViewById<BaseTextView>(R.id.tvTime).gone()
        if (item.is_friend) {
            holder.itemView.findViewById<RelativeLayout>(R.id.star_imageview).visible()
        } else {
            holder.itemView.findViewById<RelativeLayout>(R.id.star_imageview).gone()
        }
        // lock icon for members that redirect to a locked feed topic
        if (AppSession.getInstance().obvoMexClient.isShowUserFtRedirectionLockIcon &&
                item.isNavigateToFeedTopic && item.navigationFeedTopicId != 0 && AppSession
                        .getInstance().getFeaturedFeedByID(item.navigationFeedTopicId) != null) {
            // unlockType 0 means the linked topic is not locked, so no overlay is drawn.
            val mFeaturedFeed = AppSession.getInstance().getFeaturedFeedByID(item.navigationFeedTopicId)
            if (mFeaturedFeed.unlockType != 0) {
                holder.itemView.findViewById<FrameLayout>(R.id.fl_locked).visible()
                AppUtils.changeImageViewTintColor(context, holder.itemView.findViewById(R.id.iv_locked))

                // The VIP access icon from the subscription controls is loaded into the overlay,
                // with ic_locked as the fallback when loading fails.
                Glide.with(context).load(AppSession.getInstance().obvoMexClient.subscription_controls.vip_access_icon).error(R.drawable.ic_locked).into(holder.itemView.findViewById<ImageView>(R.id.iv_locked))
            } else holder.itemView.findViewById<FrameLayout>(R.id.fl_locked).gone()
        } else holder.itemView.findViewById<FrameLayout>(R.id.fl_locked).gone()

        // Listeners are set again on each bind, replacing those from the row's earlier item, and
        // capture the item and position given to this bind.
        holder.itemView.findViewById<CheckableButton>(R.id.btnFollow).setOnClickListener {
            redirectToSubItemClick(holder.itemView.findViewById<CheckableButton>(R.id.btnFollow),
                    item, position) }
        holder.itemView.findViewById<RelativeLayout>(R.id.rl_root).setOnClickListener { redirectToSubItemClick(holder.itemView.findViewById(R.id.rl_root),
                item, position) }
    }

    /**
     * No child views are cached, so each bind finds every view by id again.
     */
    class GroupMemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
