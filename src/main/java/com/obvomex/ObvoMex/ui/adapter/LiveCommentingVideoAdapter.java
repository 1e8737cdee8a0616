/*
 * Backs a list of live video chat comments: it holds DiscussionMessage objects in memory, binds
 * each to a recycled row with avatar, name, text, age, verified badges and an optional lock icon,
 * and forwards avatar and name taps to a registered ItemClickListener. Server batches enter
 * through addOrUpdateItems, which prepends unseen messages. Messages typed locally enter through
 * addLocalMessage under a temporary id, which updateItemId later swaps for the server id. Single
 * additions go through addItem, which also bumps the comment count in LikeAndCommentTracker, and
 * every list change is announced through notifyDataSetChanged, which also tells the owning
 * fragment.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.loader.RefreshableListAdapter;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.LiveCommentingVideoCommentListFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.widget.socialview.ClickableSpanListener;
import com.obvomex.ObvoMex.ui.widget.socialview.MentionTextView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LiveCommentingVideoAdapter extends BaseAdapter implements RefreshableListAdapter<DiscussionMessage> {

    /**
     * Caches a row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        private MentionTextView messageText;
        private ImageView authorImage;
        private TextView username;
        private TextView timeText;
        private TextView tvVerified;
        private ImageView ivVerfied;
        private View chatBubbleLayout;
        private View marginView;
        private FrameLayout flLocked;
        private ImageView ivLocked;
        public ImageView ivdisLike;
    }

    /**
     * Receives taps on a row's avatar or username together with the bound message and its
     * position.
     */
    public interface ItemClickListener {
        void onItenClick(View v, DiscussionMessage item, int position);
    }

    public LiveCommentingVideoAdapter(Context context, UserDiscussionGroup to, LiveCommentingVideoCommentListFragment fragment) {
        this.mContext = context;
        this.to = to;
        this.fragment = fragment;
        // The card style comes from the IS_CARD_LAYOUT_NEW boolean resource, so it is fixed for
        // this adapter; only NEW_CARD changes fonts in getView.
        cardLayoutView = (context.getResources().getBoolean(R.bool.IS_CARD_LAYOUT_NEW)) ? DiscussionMessageAdapter.CardLayout.NEW_CARD : DiscussionMessageAdapter.CardLayout.OLD_CARD;
    }

    private ItemClickListener itemClickListener;

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Server batches are inserted at index 0 and single additions go to the end, so list order
     * depends on the entry point rather than on creation date.
     */
    private List<DiscussionMessage> mObjects = new ArrayList<>();
    /**
     * Filled from the first message of each nonempty batch in addOrUpdateItems and read back
     * through getLastSyncedId.
     */
    private DiscussionMessageAdapter.LastSyncMessageDetail lastSyncMessageDetail = new DiscussionMessageAdapter.LastSyncMessageDetail();

    /**
     * Guards changes to mObjects in addItem, addOrUpdateItems and updateItemId; remove and the
     * reads in getView do not take it.
     */
    private final Object mLock = new Object();
    /**
     * Counter for temporary ids, so the first local message of this adapter gets local_0, the next
     * local_1.
     */
    private int cachedCount;
    private Context mContext;
    private UserDiscussionGroup to;
    private LiveCommentingVideoCommentListFragment fragment;
    NewsFeedThemeInfo newsFeedThemeInfo;
    public DiscussionMessageAdapter.CardLayout cardLayoutView;

    /**
     * Set by addItemWithAnimation and cleared only by stopAnimation, so once it is on every newly
     * reached row slides in.
     */
    private boolean doShowAnimation;

    public void setThemeObject(NewsFeedThemeInfo newsFeedThemeInfo) {
        this.newsFeedThemeInfo = newsFeedThemeInfo;
    }

    private boolean isLandScapeModeOn;

    /**
     * Only stores the flag; rows pick it up when they are next bound, so the caller has to trigger
     * a redraw for visible rows to change.
     */
    public void updateViewOnConfigrationChanged(boolean isLandscapeMode) {
        this.isLandScapeModeOn = isLandscapeMode;
    }

    @Override
    public int getCount() {
        if (mObjects == null) {
            return 0;
        }

        return mObjects.size();
    }

    @Override
    public DiscussionMessage getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id follows the slot, not the message, and it shifts when a
        // batch is prepended.
        return position;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Highest position bound so far; a row animates only when its position exceeds it, so
     * scrolling back to earlier rows never replays the slide.
     */
    private int lastPosition;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder itemHolder;

        // A recycled row already carries its ViewHolder as tag; only a new row is inflated and
        // wired, including the mention listener, which stays attached across reuse.
        if (convertView != null) {
            itemHolder = (ViewHolder) convertView.getTag();
        } else {

            convertView = View.inflate(getContext(), R.layout.item_chat_live_commenting, null);

            itemHolder = new ViewHolder();
            itemHolder.authorImage = (ImageView) convertView.findViewById(R.id.user_avatar);
            itemHolder.marginView = convertView.findViewById(R.id.marginView);
            itemHolder.messageText = ((MentionTextView) convertView.findViewById(R.id.message_text));
            itemHolder.username = ((TextView) convertView.findViewById(R.id.tvUserName));
            itemHolder.tvVerified = ((TextView) convertView.findViewById(R.id.tvVerified));
            itemHolder.ivVerfied = (ImageView) convertView.findViewById(R.id.ivVerified);
            itemHolder.timeText = ((TextView) convertView.findViewById(R.id.message_time));
            itemHolder.chatBubbleLayout = convertView.findViewById(R.id.chatBubbleLayout);
            itemHolder.flLocked = convertView.findViewById(R.id.fl_locked);
            itemHolder.ivLocked = convertView.findViewById(R.id.iv_locked);
            itemHolder.messageText.setHashTagEnabled(false);
            itemHolder.messageText.setMentionTagEnabled(true);
            itemHolder.messageText.setOnMentionNameClickListener(clickableSpanListener);
            convertView.setTag(itemHolder);
        }

        if (isLandScapeModeOn) {
            itemHolder.marginView.setVisibility(View.VISIBLE);
        } else {
            itemHolder.marginView.setVisibility(View.GONE);
        }
        final DiscussionMessage message = getItem(position);

        // The creator user must be non-null here; its photo and feed-topic fields drive the avatar
        // and the lock icon below.
        User user = message.getCreatedByUser();
        ImageHelper.displayAvatarImage(user.getPhotoThumbUrl(), itemHolder.authorImage);

        // Listeners are set again on each bind so they capture this row's message and position,
        // not those of the view's earlier use.
        itemHolder.authorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(itemHolder.authorImage, message, position);
            }
        });

        itemHolder.username.setText(message.getCreatedByUsername());

        itemHolder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToSubItemClick(itemHolder.username, message, position);
            }
        });

        // With MakeMojiProxy enabled the text is converted by the proxy before display; otherwise
        // it is set unchanged.
        if (MakeMojiProxy.isEnabled()) {
            MakeMojiProxy.setText(MakeMojiProxy.fromPlainText(message.getText()), itemHolder.messageText);
        } else {
            itemHolder.messageText.setText(message.getText());
        }

        // LinkMovementMethod makes the mention spans clickable, which is how clickableSpanListener
        // receives taps.
        itemHolder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        itemHolder.messageText.setTextColor(Color.WHITE);

        if (cardLayoutView == DiscussionMessageAdapter.CardLayout.NEW_CARD) {
            applyFontNewCard(itemHolder.messageText, itemHolder.timeText, itemHolder.username,
                    itemHolder.tvVerified);
        }

        itemHolder.timeText.setText(DateUtils.timeDiffBetweenNow(message.getCreatedDate(), getContext(), false));

        // Both badges are reset first because a recycled row may still show the previous message's
        // badges.
        itemHolder.ivVerfied.setVisibility(View.INVISIBLE);//if user is not verified
        itemHolder.tvVerified.setVisibility(View.INVISIBLE);

        if (message.isUserVerified() || message.getTagged() || message.isValidatedUser()) {
            // the label is only shown for verified or tagged users, the icon for validated ones too
            if (message.isUserVerified() || message.getTagged()) {
                itemHolder.tvVerified.setText(message.getVerified_user_label(getContext()));
                itemHolder.tvVerified.setVisibility(View.VISIBLE);
            }

            AppUtils.setVerifiedDrawable(getContext(), message.getVerified_user_icon(), itemHolder.ivVerfied);

            itemHolder.ivVerfied.setVisibility(View.VISIBLE);
        }

        itemHolder.chatBubbleLayout.setBackgroundResource(R.drawable.bg_rounded_corner_white);
        itemHolder.messageText.setTextColor(Color.BLACK);

        // Example: with lastPosition 4, binding position 5 sets it to 5 and may animate; binding
        // position 3 afterwards does neither.
        if (lastPosition < position) {
            lastPosition = position;
            if (doShowAnimation) {
                Animation presentAction = AnimationUtils.loadAnimation(mContext, R.anim.slide_top_to_bottom);
                convertView.startAnimation(presentAction);
            }
        }

        // The lock overlay shows only when the client enables it, the author redirects to a feed
        // topic with a nonzero id, and that featured feed is known locally with a nonzero unlock
        // type; otherwise it is hidden so a recycled row does not keep it.
        if (AppSession.getInstance().getObvoMexClient().isShowUserFtRedirectionLockIcon() && user.isNavigateToFeedTopic() &&
                user.getNavigationFeedTopicId() != 0 && AppSession.getInstance().getFeaturedFeedByID(user.getNavigationFeedTopicId()) != null
                && AppSession.getInstance().getFeaturedFeedByID(user.getNavigationFeedTopicId()).getUnlockType() != 0) {
            itemHolder.flLocked.setVisibility(View.VISIBLE);
            AppUtils.changeImageViewTintColor(getContext(), itemHolder.ivLocked);

            // The icon URL comes from the client's subscription controls; if loading fails Glide
            // shows the bundled ic_locked drawable.
            Glide.with(getContext()).load(AppSession.getInstance().getObvoMexClient().
                            getSubscription_controls().getVip_access_icon())
                    .error(R.drawable.ic_locked)
                    .into(itemHolder.ivLocked);
        } else itemHolder.flLocked.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Does nothing when no listener is registered, so taps are ignored until
     * setOnItemClickListener is called.
     */
    protected final void redirectToSubItemClick(View view, DiscussionMessage message, int pos) {
        if (itemClickListener != null)
            itemClickListener.onItenClick(view, message, pos);
    }

    public DiscussionMessageAdapter.LastSyncMessageDetail getLastSyncedId() {
        return lastSyncMessageDetail;
    }

    private ArrayList<DiscussionMessage> localMsgs = new ArrayList<>();

    @Override
    public void addOrUpdateItems(List<DiscussionMessage> items) {
        // A null or empty batch leaves both the list and the sync detail untouched.
        if (items != null && items.size() != 0) {
            // The batch's first element is taken as the sync reference: its created date formatted
            // in UTC and its cached vote score.
            lastSyncMessageDetail.setData(DateUtils.formatToUTC(items.get(0).getCreatedDate()),
                    items.get(0).getCached_votes_score());

            // localMsgs is reused between calls, so it is cleared before collecting this batch's
            // unseen messages.
            localMsgs.clear();

            for (int i = 0; i < items.size(); i++) {
                // Each candidate is checked only against mObjects, not against earlier entries of
                // the same batch; for example a batch of three in which one id is already listed
                // adds two.
                if (!alreadyContains(items.get(i)))
                    localMsgs.add(items.get(i));
            }
            synchronized (mLock) {
                // The unseen messages go in front of the existing ones in batch order; unlike
                // addItem, this path leaves LikeAndCommentTracker untouched.
                this.mObjects.addAll(0, localMsgs);
            }
            notifyDataSetChanged();

        }
    }

    public String addLocalMessage(String text,Bitmap bitmap, boolean isVerifiedUser , boolean isValidatedUser){
        return addLocalMessage(text,bitmap,isVerifiedUser,isValidatedUser,null);
    }

    /**
     * Builds a placeholder for a message the local user just sent and appends it through addItem;
     * the returned temporary id is what updateItemId needs once the server copy arrives.
     */
    public String addLocalMessage(String text,Bitmap bitmap, boolean isVerifiedUser , boolean isValidatedUser,List<DiscussionMessage> itemtoDimTheImage){
        AppDelegate appDelegate = AppDelegate.getInstance();
        User localUser = appDelegate.getDataContext().getLocalUser();

        DiscussionMessage chatMsg = new DiscussionMessage();

        // cachedCount++ yields the value before the increment, so the ids run local_0, local_1 and
        // so on.
        String tempId = String.format("local_%d", cachedCount++);
        chatMsg.setObjectId(tempId);
        chatMsg.setCreatedById(localUser.getObjectId());
        chatMsg.setCreatedByUsername(localUser.getUsername());
        chatMsg.setGroupId(to.getObjectId());
        chatMsg.setHasRead(true);

        Date currDate = new Date();
        chatMsg.setCreatedDate(ConversionHelper.formatAffinityDate(currDate));
        chatMsg.setText(text);
        // The flags are stored as the strings true or false, the form these setters take.
        chatMsg.setIsVerified(isVerifiedUser ? "true":"false");
        chatMsg.setIs_validated(isValidatedUser?"true":"false");
        chatMsg.setTagged(localUser.getTagged());

        if(bitmap!=null) {
            // An immutable copy is stored, so later changes to the caller's bitmap do not reach
            // the message.
            chatMsg.setBitmap(bitmap.copy(bitmap.getConfig(), false));
        }

        MainUser mainUser = AppDelegate.getInstance().getMainUser();
        // Avatar URLs come from the main user when one exists; without it the placeholder carries
        // no image URLs.
        if (mainUser != null) {
            chatMsg.setUserImage(mainUser.getImgUrl());
            chatMsg.setUserImageThumb(mainUser.getThumbImgUrl());
        }

        addItem(chatMsg);

        return tempId;
    }
    @Override
    public void addItems(List<DiscussionMessage> items) {

    }

    /**
     * Appends the message and counts one comment in the tracker only if it is not already present;
     * the change notice is sent even when nothing was added.
     */
    public void addItem(DiscussionMessage item) {
        synchronized (mLock) {
           if(!alreadyContains(item)) {
                mObjects.add(item);
             updateCommentCountInTracker();
            }

        }
        notifyDataSetChanged();

    }

    /**
     * Matches on object id against every listed message; a message whose text is the end key
     * counts as present, exactly when the list is empty and case-insensitively otherwise, so such
     * a message is never added.
     */
    public boolean alreadyContains(DiscussionMessage discussionMessage) {
        if (mObjects.size() == 0 && discussionMessage.getText().equals("kMessage#End$#Chat$=Key"))
            return true;
        for (int i = 0; i < mObjects.size(); i++) {
            DiscussionMessage item = mObjects.get(i);
            if (item.getObjectId().equals(discussionMessage.getObjectId()) || discussionMessage.getText().equalsIgnoreCase("kMessage#End$#Chat$=Key")) {
                return true; // object id already there
            }
        }

        return false;
    }

    /**
     * Removes only the first message with the given id and stops; an unknown id changes nothing
     * and sends no notice.
     */
    public void removeItem(String objectId){
        for(int i=0; i<getCount(); i++){
            DiscussionMessage discussionMessage = getItem(i);
            if(discussionMessage.getObjectId().equals(objectId)){
                remove(discussionMessage);
                notifyDataSetChanged();
                break;
            }
        }
    }
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if(fragment!=null){
            fragment.notifyDataSetChanged();
        }
    }

    /**
     * Turns animation on for this and later rows before appending; it stays on until
     * stopAnimation.
     */
    public void addItemWithAnimation(DiscussionMessage item) {
        doShowAnimation = true;
        addItem(item);
    }


    /**
     * Neither locks nor notifies, so callers send the change notice themselves.
     */
    public void remove(DiscussionMessage message) {
        mObjects.remove(message);
    }

    public void stopAnimation() {
        this.doShowAnimation = false;
    }

    /**
     * Puts the server id on a local placeholder. If the server copy is already in the list, for
     * example because a sync delivered it first, the placeholder is removed instead, so the
     * message is not shown twice.
     */
    public void updateItemId(String oldId, DiscussionMessage discussionMessage) {
        synchronized (mLock) {

            // Every entry carrying oldId is handled, not only the first one.
            for (int i = 0; i < getCount(); i++) {
                DiscussionMessage item = getItem(i);
                if (item.getObjectId().equals(oldId)) {
                    if (alreadyContains(discussionMessage)) {
                        remove(item);
                    } else item.setObjectId(discussionMessage.getObjectId());
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Handles taps on mention spans: when profile access requires VIP and the main user is not
     * VIP, a VIP dialog is shown instead of the profile.
     */
    private ClickableSpanListener clickableSpanListener = new ClickableSpanListener() {
        @Override
        public void onMentionNameClicked(String clickedString) {
            if (getContext() != null) {
                if(AppUtils.isAccessToUserProfileToVip() && !AppSession.getInstance().getMainUser().isObvoMexVip()) {

                    // The new popup fragment is used when new subscriptions are enabled, otherwise
                    // BecomeVIPFragment; the dialog dims the background and has a close button.
                    DialogActivity.Builder builder = new DialogActivity.Builder(getContext())
                            .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class: BecomeVIPFragment.class)
                            .dimBackground(true)
                            .enableCloseButton(true);

                    builder.show();

                } else {
                    // The clicked mention text is passed on as the profile key.
                    ApplicationPager.openUserProfile(getContext(), clickedString);
                }
            }
        }
    };

    /**
     * The view with id tvUserName gets Roboto Medium and every other non-null view gets Roboto
     * Light; null entries are skipped.
     */
    private void applyFontNewCard(TextView... views) {
        for (TextView view : views) {
            if (view != null) {
                if (view.getId() == R.id.tvUserName) {
                    FontManager.setFont(getContext(), "Roboto-Medium.ttf", view);
                } else {
                    FontManager.setFont(getContext(), "Roboto-Light.ttf", view);
                }
            }
        }
    }

    private void populateTheme(ViewHolder holder) {
        try {
            if(newsFeedThemeInfo != null){
                LayerDrawable ld = (LayerDrawable) mContext.getResources().getDrawable(R.drawable.bg_received_message);
                GradientDrawable outlineShape = (GradientDrawable) ld.findDrawableByLayerId(R.id.bg_received_message_shadow);
                outlineShape.setColor(Color.parseColor(newsFeedThemeInfo.getMessage_bubble_color()));

                GradientDrawable solidShape = (GradientDrawable) ld.findDrawableByLayerId(R.id.bg_received_message_body);
                solidShape.setColor(Color.parseColor(newsFeedThemeInfo.getMessage_bubble_color()));

                holder.chatBubbleLayout.setBackgroundResource(R.drawable.bg_rounded_corner_white);
                holder.messageText.setTextColor(Color.BLACK);

                holder.timeText.setTextColor(Color.parseColor(newsFeedThemeInfo.getCard_title_color()));
                holder.username.setTextColor(Color.parseColor(newsFeedThemeInfo.getCard_title_color()));

            }

        }catch (Exception ex) {
            LayerDrawable ld = (LayerDrawable) mContext.getResources().getDrawable(R.drawable.bg_received_message);
            holder.chatBubbleLayout.setBackgroundResource(R.drawable.bg_rounded_corner_white);
        }
    }
    /**
     * Adds one comment to the tracker entry whose id matches the fragment's news feed item,
     * comparing ids case-insensitively, and creates an entry when none matches. Any exception,
     * such as one from a missing fragment or item, is printed and swallowed, so addItem still
     * completes.
     */
    private void updateCommentCountInTracker(){
        try {
            LikeAndCommentTracker instance = LikeAndCommentTracker.getInstance();
            NewsFeedItem item = fragment.getNewsFeedItem();
            boolean isFound = false;
            ArrayList<LikeAndCommentTracker.LikeAndComments> localList = instance.getTrackerArrayList();
            for (LikeAndCommentTracker.LikeAndComments it :localList) {
                if(it.id.equalsIgnoreCase(item.getId())) {
                    it.comments++;
                    isFound = true;
                    break;
                }

            }
            if(!isFound) {
                // Example: an item with 7 total comments and no tracker entry is recorded with 8.
                instance.addItem(item.getId(), item.getLikes_count(), item.getTotalComments()+1, item.getHas_liked(), item.is_favorite());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
