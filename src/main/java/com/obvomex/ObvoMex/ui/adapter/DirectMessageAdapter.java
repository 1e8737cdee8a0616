/*
 * Adapter for a direct-message thread between the users to and from. Server pages come in through
 * addOrUpdateItems, which merges them, sorts by created date and records a sync id.
 * addLocalMessage builds a placeholder message with a "local_N" id before the server copy exists.
 * addOrUpdateRemoteItem later swaps that placeholder for the remote data. getView binds each
 * message to a recycled ViewHolder: avatar, verified label, text, bubble style, attachment, badge
 * and lock icon.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.Badge;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.loader.BaseSubListAdapter;
import com.obvomex.ObvoMex.data.loader.OnItemSwapListener;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.widget.socialview.ClickableSpanListener;
import com.obvomex.ObvoMex.ui.widget.socialview.MentionTextView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DirectMessageAdapter extends BaseSubListAdapter<DirectMessage>
{

	/**
	 * Placeholder messages made by addLocalMessage, waiting to be matched by tag in
	 * addOrUpdateRemoteItem or cleared on the next addOrUpdateItems.
	 */
	private List<DirectMessage> localCache = new ArrayList<DirectMessage>();
	/**
	 * Counter for local ids; it only grows, so each placeholder in this adapter gets a distinct
	 * "local_N" id.
	 */
	private int cachedCount = 0;

	private User to;
	private User from;
	private String lastMessageSync;
	private String avtar_self_user="";
	private String avtar_other_user="";

	private final ClickableSpanListener clickableSpanListener = new ClickableSpanListener() {
		@Override
		public void onMentionNameClicked(String screenName) {
			if (DirectMessageAdapter.this.getContext() != null) {
				if (AppUtils.isAccessToUserProfileToVip() && !AppSession.getInstance().getMainUser().isObvoMexVip()) {
					new DialogActivity.Builder(DirectMessageAdapter.this.getContext()).fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class).dimBackground(true).enableCloseButton(true).show();
				} else {
					ApplicationPager.openUserProfile(DirectMessageAdapter.this.getContext(), screenName);
				}
			}
		}
	};

	public DirectMessageAdapter(Context context, User to, User from) {
		super(context);
		this.to = to;
		this.from = from;
		// dataSwapListener is already set by its field initializer here, because instance
		// initializers run before the rest of the constructor body.
		setOnItemSwapListener(dataSwapListener);
	}
	/**
	 * Optional avatar URL overrides, returned fluently for chaining; a blank value leaves the
	 * user's own thumbnail in use in getView.
	 */
	public DirectMessageAdapter setAvtar_other_user(String avtar_other_user) {
		this.avtar_other_user = avtar_other_user;
		return this;
	}

	public DirectMessageAdapter setAvtar_self_user(String avtar_self_user) {
		this.avtar_self_user = avtar_self_user;
		return this;
	}

	@Override
	public void addOrUpdateItems(List<DirectMessage> objects)
	{
		// A null or empty page changes nothing, so the current list and lastMessageSync stay as
		// they are.
		if(objects == null || objects.isEmpty()) {
			return;
		}
		// Placeholders are removed from the list and the cache before merging, so server copies of
		// those messages are not shown twice.
		removeAll(localCache);
		localCache.clear();
		super.addOrUpdateItems(objects);
		// Messages are sorted by created date, oldest first, after the merge, so the new items
		// fall into place among the old ones.
		sort(new Comparator<DirectMessage>() {
			@Override
			public int compare(DirectMessage lhs, DirectMessage rhs) {
				return lhs.getCreatedDate().compareTo(rhs.getCreatedDate());
			}
		});
		// The sync id comes from the first element of the incoming list as given, not from the
		// sorted adapter order.
		lastMessageSync = objects.get(0).getObjectId();
	}

	public String getLastSyncedId() {
		return lastMessageSync;
	}

	/**
	 * Fills sender fields from from and recipient fields from to, and uses the recipient's id as
	 * the conversation id. It marks the message read and dates it now. The returned id is the tag
	 * that addOrUpdateRemoteItem matches against.
	 */
	public String addLocalMessage(String text, Bitmap bitmap) {
		DirectMessage message = new DirectMessage();
		String localId = String.format("local_%d", cachedCount++);
		message.setObjectId(localId);
		message.setCreatedById(from.getObjectId());
		message.setCreatedByUsername(from.getUsername());
		message.setVarified(from.getIsVerified());
		message.setTagged(from.getTagged());
		message.getCreatedByUser().setBadge(from.getBadge());
		message.setFirstName(from.getFirst_name());
		message.setLastName(from.getLast_name());
		message.setUserImageThumb(from.getUserImageThumb());
		message.setUserImage(from.getUserImage());
		message.setVerified_user_label(from.getVerified_user_label());
		message.setVerified_user_icon(from.getVerified_user_icon());
		message.setRecipientId(to.getObjectId());
		message.setRecipientUsername(to.getUsername());
		message.setRecipientFirstName(to.getFirst_name());
		message.setRecipientLastName(to.getLast_name());
		message.setRecipientUserImage(to.getUserImage());
		message.setRecipientUserImageThumb(to.getUserImageThumb());
		message.setRecipientUserVarified(to.getIsVerified());
		message.setRecipientUserTagged(to.getTagged());
		message.setConversationId(to.getObjectId());
		message.setHasRead(true);
		message.setCreatedDate(new Date());
		message.setText(text);
		if (bitmap != null)
		{
			
			// Keeps an immutable copy of the bitmap, because copy is called with isMutable false.
			message.setBitmap(bitmap.copy(bitmap.getConfig(), false));
		}
		localCache.add(message);
		return localId;
	}

	/**
	 * With a tag, localCache is scanned for the placeholder that has that id. If one is found, it
	 * leaves the cache, takes the server's fields through copyFrom, and is added, so that object's
	 * identity is kept. With no tag or no match, the remote message is added as is.
	 */
	public void addOrUpdateRemoteItem(DirectMessage message, String tag) {
		if (!TextUtils.isEmpty(tag)) {
			DirectMessage local = null;
			for (DirectMessage existing : localCache) {
				if (existing.getObjectId().equals(tag)) {
					local = existing;
					break;
				}
			}
			if (local != null) {
				localCache.remove(local);
				local.copyFrom(message);
				addOrUpdateItem(local);
			} else {
				addOrUpdateItem(message);
			}
		} else {
			addOrUpdateItem(message);
		}
	}

	/**
	 * When the base adapter replaces an existing item, the new values are copied into the old
	 * object, so the instance already in the list and any holder bound to it stay valid.
	 */
	private final OnItemSwapListener<DirectMessage> dataSwapListener = new OnItemSwapListener<DirectMessage>() {

		@Override
		public void swap(DirectMessage oldItem, DirectMessage newItem) {
			oldItem.copyFrom(newItem);
		}
	};

	private static class ViewHolder {
		public ImageView image;
		public MentionTextView text;
		public TextView username;
		public TextView time;
		public ImageView attach;
		private ImageView badge;
		private View chatBubbleLayout;
		public TextView tvVerified;
		public ImageView ivVerified;
		private FrameLayout flLocked;
		private ImageView ivLocked;
		/**
		 * The message this holder last bound; the delayed photo load checks it so an image never
		 * lands in a view that was recycled for another message.
		 */
		private DirectMessage boundMessage;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		final ViewHolder holder;
		// Views are looked up and mention settings applied only when a row is inflated; recycled
		// rows reuse the holder stored in the tag.
		if (view == null)
		{
			view = View.inflate(getContext(), R.layout.item_chat_message, null);
			holder = new ViewHolder();

			holder.image = (ImageView) view.findViewById(com.obvomex.GoodIsTheNewCool.R.id.user_avatar);
			holder.text = view.findViewById(com.obvomex.GoodIsTheNewCool.R.id.message_text);
			holder.username = view.findViewById(R.id.tvUserName);
			holder.time = view.findViewById(com.obvomex.GoodIsTheNewCool.R.id.message_time);
			holder.attach = view.findViewById(R.id.attachment);
			holder.badge = view.findViewById(R.id.user_badge);
			holder.chatBubbleLayout=view.findViewById(R.id.chatBubbleLayout);
			holder.tvVerified = view.findViewById(com.obvomex.GoodIsTheNewCool.R.id.tvVerified);
			holder.ivVerified = view.findViewById(R.id.ivVerified);
			holder.flLocked = view.findViewById(com.obvomex.GoodIsTheNewCool.R.id.fl_locked);
			holder.ivLocked = view.findViewById(com.obvomex.GoodIsTheNewCool.R.id.iv_locked);
			holder.text.setLinksClickable(true);
			holder.text.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
			holder.text.setMentionTagEnabled(true);
			holder.text.setHashTagEnabled(false);
			holder.text.setOnMentionNameClickListener(clickableSpanListener);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}
		final DirectMessage directMessage = getItem(position);
		holder.boundMessage = directMessage;
		User user =directMessage.getCreatedByUser();
		String avtar = user.getPhotoThumbUrl();
		// The creator is matched against the user manager's user to pick the self avatar override,
		// otherwise the other-user override; a blank override keeps the creator's thumbnail.
		if (user!=null && user.getObjectId().equals(AppDelegate.getUserManager().getUser().getId())){
			if (!StringUtils.isBlank(avtar_self_user)){
				avtar = avtar_self_user;
			}
		}else {
			if (!StringUtils.isBlank(avtar_other_user)){
				avtar = avtar_other_user;
			}
		}

		// The verified label and icon show for verified or tagged users and take the CMS primary
		// color.
		if(user!=null && (user.isVarifieduser() || user.getTagged())){
			holder.tvVerified.setText(user.getVerified_user_label(getContext()));
			AppUtils.setVerifiedDrawable(getContext(),user.getVerified_user_icon(),holder.ivVerified);
			holder.ivVerified.setVisibility(View.VISIBLE);
			holder.tvVerified.setVisibility(View.VISIBLE);
			holder.ivVerified.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
			holder.tvVerified.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
		}else {
			holder.ivVerified.setVisibility(View.GONE);
			holder.tvVerified.setVisibility(View.GONE);
		}
		ImageHelper.displayAvatarImage(avtar, holder.image);

		if (MakeMojiProxy.isEnabled()) {
			try {
				MakeMojiProxy.setText(MakeMojiProxy.fromPlainText(directMessage.getText()), holder.text);
			} catch (Exception ignored) {
				holder.text.setText(directMessage.getText());
			}
		} else {
			holder.text.setText(directMessage.getText());
		}
		try {
			// Collapses long text to 6 lines, keeping the message's own expanded state. A failure
			// here is only printed, so the row still shows the text set above.
			AppUtils.makeTextViewResizable(directMessage.getText(), getContext(), holder.text, directMessage.getIsViewMoreExpanded(), 6, "", null, null);
			holder.text.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.time.setText(DateUtils.timeDiffBetweenNow(directMessage.getCreatedDate(), getContext()));
		holder.username.setText(user.getDisplayName());

		// The bubble style comes from the session main user's id, not the user manager check used
		// for the avatar above.
		if(directMessage.getCreatedById().equals(AppSession.getInstance().getMainUser().getId())) {
			holder.chatBubbleLayout.setBackgroundResource(R.drawable.bg_sent_message);
			holder.text.setTextColor(getContext().getResources().getColor(R.color.sent_message_color));
			holder.username.setTextColor(getContext().getResources().getColor(R.color.sent_message_color));
		} else {
			holder.chatBubbleLayout.setBackgroundResource(R.drawable.bg_received_message);
			holder.text.setTextColor(getContext().getResources().getColor(R.color.received_message_color));
			holder.username.setTextColor(getContext().getResources().getColor(R.color.received_message_color));
		}

		if (directMessage.hasPhoto()) {
			holder.attach.setVisibility(View.VISIBLE);
			// The photo thumbnail loads after a 3000 ms delay, and only if this holder is still
			// bound to the same message object.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (holder.boundMessage == directMessage) {
						ImageHelper.displayPhotoImage(directMessage.getPhotoThumbUrl(), holder.attach);
					}
				}
			},3000);
		}  else {
			// Without a photo, a YouTube preview is shown at once if present; otherwise the
			// attachment view is hidden.
			String ytPreview = directMessage.getYoutubePreview();
			if (ytPreview != null) {
				holder.attach.setVisibility(View.VISIBLE);
				ImageHelper.displayPhotoImage(ytPreview, holder.attach);
			} else {
				holder.attach.setVisibility(View.GONE);
			}
		}
		Badge badge;
		// When the creator is the adapter's from user, the badge is read from from rather than
		// from the message's creator.
		if (user.getObjectId().equals(from.getObjectId()))
		{
			badge = from.getBadge();
		}
		else
		{
			badge = user.getBadge();
		}
		if (badge != null)
		{
			holder.badge.setVisibility(View.VISIBLE);
			ImageHelper.displayDefaultImage(badge.getImageThumbUrl(), holder.badge);
		}
		else
		{
			holder.badge.setVisibility(View.GONE);
		}
		GuestUser model = GuestUser.from(user);
		// Same lock rule as ConversationItem.handleLockIcon, applied to a GuestUser built from the
		// message creator.
		if(AppSession.getInstance().getObvoMexClient().isShowUserFtRedirectionLockIcon()&&
				model.isNavigateToFeedTopic()&&
				model.getNavigationFeedTopicId()!=0&&AppSession.getInstance().getFeaturedFeedByID(model.getNavigationFeedTopicId())!=null&&
				AppSession.getInstance().getFeaturedFeedByID(model.getNavigationFeedTopicId()).getUnlockType()!=0){
			holder.flLocked.setVisibility(View.VISIBLE);
			AppUtils.changeImageViewTintColor(getContext(),holder.ivLocked);
			Glide.with(getContext()).load(AppSession.getInstance().getObvoMexClient().getSubscription_controls().getVip_access_icon()).error(R.drawable.ic_locked).into(holder.ivLocked);
		}else {
			holder.flLocked.setVisibility(View.GONE);
		}

		// Taps on the avatar and the attachment go to the base adapter's sub-item handler with
		// this message and position.
		holder.image.setOnClickListener(v -> redirectToSubItemClick(v,directMessage,position));
		holder.attach.setOnClickListener(v -> redirectToSubItemClick(v,directMessage,position));
		return view;
	}
}
